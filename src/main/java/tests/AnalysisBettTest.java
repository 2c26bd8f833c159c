/*
 * Back-tests a betting rule on one league. It skips the first season in map order and replays only
 * the second, day by day. For each match, four home-minus-away differences come from
 * SoccerMatchAnalysis measured against the league's settings, and when all four share a sign the
 * match is queued for the side they favour. Queued bets are staked when a later date starts and
 * are settled straight away. Each lost bet is kept in betSeries and won back through an extra
 * stake on a later bet, while bank, wins and losses are shared across these steps and printed
 * after the season.
 */
package tests;

import data.TestDatabase;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import objects.League;
import objects.SoccerMatch;
import objects.SoccerMatchAnalysis;
import objects.bets.AsianHandicap;
import objects.bets.Bet;

import tests.objects.LeagueDTO;

public class AnalysisBettTest extends TestClass {
    TestDatabase database;
    /**
     * Holds matches chosen on the current date; placeBets stakes them when the next date begins
     * and then empties the list.
     */
    List<SoccerMatch> betsToPlace = new ArrayList<>();
    float betAmount;
    /**
     * Holds every bet placed, settled or not; the resolved flag keeps checkBetResults from
     * counting any bet twice.
     */
    List<DifferenceBetDTO> bets = new ArrayList<>();
    int wins = 0;
    int losses = 0;
    float bank;
    /**
     * Lost bets waiting to be recovered, oldest first; placeBets takes one per queued match and
     * removes it.
     */
    private List<DifferenceBetDTO> betSeries = new ArrayList<>();
    private League leagueInfo;

    @Override
    public void runTest() {
        bank = startingBank;
        database = TestDatabase.getInstance();
        leagueInfo = database.getLeagueInfo(leagueId);
        LeagueDTO leagueDTO = database.getLeagueDTO(leagueId);

        LinkedHashMap<String, List<SoccerMatch>> matches = getMatchesOrderedBySeason(leagueDTO);

        // The first stake is a fixed share of the starting bank, e.g. a bank of 1000 at a level of
        // 2 gives 20; analyze later recomputes it from the current bank.
        betAmount = startingBank * (bettingLevel / 100F);

        // Only the second season is analyzed: the first entry just clears this flag, and the break
        // ends the loop right after the second.
        boolean skipFirst = true;
        for (Map.Entry<String, List<SoccerMatch>> seasonMatches : matches.entrySet()) {
            if (!skipFirst) {
                analyze(seasonMatches.getValue());
                // With no resolved bets, wins + losses is 0, so the percentage is 0/0 and prints NaN.
                System.out.println(String.format("Wins %s Losses %s %s total bank: %s", wins, losses, (float) wins / (wins + losses) * 100 + "%", bank));
                break;
            } else {
                skipFirst = false;
            }
        }
    }


    /**
     * Walks one season's matches, which must be non-empty and in date order because the first
     * match's date seeds the day tracker.
     */
    private void analyze(List<SoccerMatch> seasonMatches) {
        LocalDate currentMatchDate = seasonMatches.get(0).getGameDate().toLocalDate();

        for (SoccerMatch match : seasonMatches) {
            // bet placeing
            if (currentMatchDate.isBefore(match.getGameDate().toLocalDate())) {
                // Bets are staked only once a later date is reached, so every match of one day is
                // queued before any of them is staked.
                placeBets();

                // Read the results on one date, and place bets on the next
                checkBetResults();
                // The stake follows the bank after settling: a bank of 1200 at level 2 gives 24.
                betAmount = bank * (bettingLevel / 100F);
            }

            // Calc
            SoccerMatchAnalysis analysis = new SoccerMatchAnalysis(match);
            // Each count pairs a home and an away value taken from the same league setting; only
            // their differences below decide a bet.
            int homeWinsCount = analysis.winLossRatio(leagueInfo.getWinLossRatio(), true);
            int awayWinsCount = analysis.winLossRatio(leagueInfo.getWinLossRatio(), false);
            int homeWinLossRatioCount = analysis.winLossRatioHomeAndAway(leagueInfo.getWinLossRatioHomeAndAway(), true);
            int awayWinLossRatioCount = analysis.winLossRatioHomeAndAway(leagueInfo.getWinLossRatioHomeAndAway(), false);
            int homeScoringTotal = analysis.scoringTotal(leagueInfo.getScoringTotal(), true);
            int awayScoringTotal = analysis.scoringTotal(leagueInfo.getScoringTotal(), false);
            int scoringDiffLastGames = analysis.getScoringDiffLastGames(leagueInfo.getScoringDiffLastGame());

            int winsCountDiff = homeWinsCount - awayWinsCount;
            int winLossRatioDiff = homeWinLossRatioCount - awayWinLossRatioCount;
            int scoringTotalDiff = homeScoringTotal - awayScoringTotal;

            int testValue = 0;

            // AWAY TEAM bets
            if (scoringDiffLastGames < 0 && winsCountDiff < 0 && winLossRatioDiff < 0 && scoringTotalDiff < 0) {
                // All four differences negative means addBet's average is at most -1, which
                // placeBets reads as an away bet.
                addBet(match, scoringDiffLastGames, winsCountDiff, winLossRatioDiff, scoringTotalDiff);

            } else if (scoringDiffLastGames > 0 && winsCountDiff > 0 && winLossRatioDiff > 0 && scoringTotalDiff > 0) {
                // All four positive gives an average of at least 1, read later as a home bet;
                // mixed signs or any zero difference queue nothing.
                addBet(match, scoringDiffLastGames, winsCountDiff, winLossRatioDiff, scoringTotalDiff);
            }

            currentMatchDate = match.getGameDate().toLocalDate();
        }
        // Bets queued on the last date are placed and settled too.
        placeBets();
        checkBetResults();
    }

    /**
     * Stores the truncated average of the four differences on the match itself as its goals diff,
     * which placeBets uses to pick the side and toString prints. Integer division truncates toward
     * zero, e.g. 1+2+1+1 = 5 gives 1 and -5 gives -1; since each difference is at least 1 in size,
     * the stored value is never 0.
     */
    private void addBet(SoccerMatch match, int scoringDiffLastGames, int winsCountDiff, int winLossRatioDiff, int scoringTotalDiff) {
        int testValue;
        testValue = (scoringDiffLastGames + winsCountDiff + winLossRatioDiff + scoringTotalDiff) / 4;
        match.setGoalsDiff(BigDecimal.valueOf(testValue));
        betsToPlace.add(match);
    }

    /**
     * For each queued match the stake is the base amount plus, if a lost bet is waiting, a
     * recovery part sized so its profit equals the lost stake: a lost 20 at odds 2.5 gives 20 /
     * (2.5 - 1) = 13.33, and winning returns 13.33 × 1.5 = 20 profit. Both parts leave the bank at
     * once.
     */
    private void placeBets() {
        for (SoccerMatch soccerMatch : betsToPlace) {
            float currentBetAmount = 0;
            if (!betSeries.isEmpty()) {
                if (!betsToPlace.isEmpty()) {
                    currentBetAmount += betSeries.get(0).getBetAmount();
                    betSeries.remove(0);
                }
            }

            // A positive diff is a home bet at odds1 and a negative one an away bet at odds2.
            if (soccerMatch.getGoalsDiff().floatValue() > 0) {
                if (currentBetAmount > 0) {
                    currentBetAmount = (float) (currentBetAmount / (soccerMatch.getOdds1() - 1));
                }
                bets.add(new DifferenceBetDTO(soccerMatch, currentBetAmount + betAmount, true));


            } else if (soccerMatch.getGoalsDiff().floatValue() < 0) {

                if (currentBetAmount > 0) {
                    currentBetAmount = (float) (currentBetAmount / (soccerMatch.getOdds2() - 1));
                }

                bets.add(new DifferenceBetDTO(soccerMatch, currentBetAmount + betAmount, false));
            }

            // The stake is deducted at placement; checkBetResults adds back only a positive
            // result.
            bank -= (currentBetAmount + betAmount);
        }
        // Cleared so that no match is staked twice.
        betsToPlace.clear();
    }

    /**
     * Settles every unresolved bet. A positive result is added to the bank and counted as a win,
     * labelled by side when the bet was correct and as a half win otherwise. Any other result is a
     * loss, and that bet joins betSeries to be recovered.
     */
    private void checkBetResults() {
        // toList takes a snapshot of the unresolved bets before any flag changes.
        List<DifferenceBetDTO> activeBets = bets.stream().filter(p -> !p.resolved).toList();
        for (DifferenceBetDTO bet : activeBets) {
            if (bet.getResult() > 0) {
                bank += bet.getResult();
                String winText = bet.correctBet() ? (bet.isBetOnHomeTeam() ? "HOME WIN " : "AWAY WIN") : "HALF WIN";
                System.out.println(String.format(winText + "\t%s \t\tnew bank %s", bet, bank));
                wins++;
            } else {
                System.out.println(String.format("LOSS\t\t%s \t\t bank: %s", bet, bank));
                losses++;
                betSeries.add(bet);
            }
            bet.resolved = true;
        }

        if (!betSeries.isEmpty()) {
            System.out.println("Outstanding bets:");
            betSeries.forEach(b -> System.out.println(b));
        }
    }

    /**
     * A bet on side "1" or "2" at that side's odds; the first constructor argument is always 0
     * here.
     */
    public class DifferenceBetDTO extends Bet {
        /**
         * Set by checkBetResults once the bet is settled.
         */
        boolean resolved = false;

        public DifferenceBetDTO(SoccerMatch match, float betAmount, boolean betOnHomeTeam) {
            super(0, match, betOnHomeTeam ? "1" : "2", betAmount, (betOnHomeTeam ? match.getOdds1() : match.getOdds2()));
        }

        @Override
        public String toString() {
            return String.format(
                    "%s \t%s - %s \t\tbet amount %s \todds %s \twinner %s \t result %s-%s \tdiff %s",
                    getMatch().getGameDate().toLocalDate(),
                    getMatch().getHomeTeamName(),
                    getMatch().getAwayTeamName(),
                    getBetAmount(),
                    super.getBetOdds(),
                    super.isBetOnHomeTeam() ? "1" : "2",
                    getMatch().getHomeScore(),
                    getMatch().getAwayScore(),
                    getMatch().getGoalsDiff());
        }

    }

    /**
     * The same bet under an Asian handicap, with the handicap passed through and the result added
     * to its text.
     */
    public class DifferenceAsianBetDTO extends AsianHandicap {
        boolean resolved = false;

        public DifferenceAsianBetDTO(SoccerMatch match, float betAmount, boolean betOnHomeTeam, float handicap) {
            super(match, betOnHomeTeam ? "1" : "2", betAmount, (betOnHomeTeam ? match.getOdds1() : match.getOdds2()), handicap);
        }

        @Override
        public String toString() {
            return String.format(
                    "%s \t%s - %s \t\tbet amount %s \todds %s \twinner %s \t result %s-%s \tdiff %s with results %s",
                    getMatch().getGameDate().toLocalDate(),
                    getMatch().getHomeTeamName(),
                    getMatch().getAwayTeamName(),
                    getBetAmount(),
                    super.getBetOdds(),
                    super.isBetOnHomeTeam() ? "1" : "2",
                    getMatch().getHomeScore(),
                    getMatch().getAwayScore(),
                    getMatch().getGoalsDiff(),
                    getResult());
        }
    }
}
