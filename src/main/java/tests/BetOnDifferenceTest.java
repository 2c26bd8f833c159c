/*
 * Simulates Asian handicap bets with a zero handicap in one league, on matches where the expected
 * goal difference from season-to-date averages is at least 0.5. runTest splits matches by season,
 * skips the first season, analyzes only the second and then stops. analyze walks matches in date
 * order and queues qualifying ones in betsToPlace; when the date moves on, placeBets stakes them
 * and checkBetResults settles them. Lost bets go into betSeries, and the largest lost stake is
 * later added to a new bet, scaled by its odds, to win it back. bank, wins and losses are shared
 * fields updated across these methods.
 */
package tests;

import data.TestDatabase;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import objects.SoccerMatch;
import objects.bets.AsianHandicap;
import objects.bets.Bet;

import tests.objects.LeagueDTO;

public class BetOnDifferenceTest extends TestClass {
    /**
     * Compared against the absolute difference between expected home goals and expected away
     * goals.
     */
    private static final float MIN_DIFF_IN_GOALS = 0.5f; // min diff in avg Goals
    private static final float LOWER_LIMIT_COVER_BET = 1.3f;
    private static final float HIGHER_LIMIT_COVER_BET = 2;
    TestDatabase database;
    /**
     * Matches queued for the date being collected; placeBets empties it after staking them.
     */
    List<SoccerMatch> betsToPlace = new ArrayList<>();
    float betAmount;
    /**
     * Every bet placed in the run; the resolved flag keeps checkBetResults from settling a bet
     * twice.
     */
    List<DifferenceAsianBetDTO> bets = new ArrayList<>();
    int wins = 0;
    int losses = 0;
    float bank;

    /**
     * Lost bets still waiting to be won back, largest stake taken first.
     */
    private List<DifferenceAsianBetDTO> betSeries = new ArrayList<>();

    @Override
    public void runTest() {
        bank = startingBank;
        this.database = TestDatabase.getInstance();
        LeagueDTO leagueDTO = database.getLeagueDTO(leagueId);

        LinkedHashMap<String, List<SoccerMatch>> matches = getMatchesOrderedBySeason(leagueDTO);

        // The base stake is set once from the starting bank and stays fixed for the whole run.
        this.betAmount = startingBank * (bettingLevel / 100);
        // The first season in the map is skipped and the second is analyzed, then the break ends
        // the loop, so any later seasons are ignored.
        boolean skipFirst = (true);
        for (Map.Entry<String, List<SoccerMatch>> seasonMatches : matches.entrySet()) {
            if (!skipFirst) {
                analyze(seasonMatches.getValue());

                System.out.println(
                        String.format("Wins %s Losses %s %s total bank: %s", wins, losses, (float) wins / (wins + losses) + "%", bank));
                break;
            }

            skipFirst = false;
        }
    }

    private void analyze(List<SoccerMatch> seasonMatches) {
        // Assumes the season is non-empty and its matches are in date order.
        LocalDate currentMatchDate = seasonMatches.get(0).getGameDate().toLocalDate();
        int skipFirstXMatchDates = 10;

        for (SoccerMatch match : seasonMatches) {
            List<Float> avgHomeScoreThisSeason = database.getAvgHomeScoreThisSeason(
                    match.getHomeTeam().getTeamId(), this.countryId, this.leagueId, match.getGameDate().format(DateTimeFormatter.ISO_LOCAL_DATE));

            List<Float> avgAwayScoreThisSeason = database.getAvgAwayScoreThisSeason(
                    match.getAwayTeam().getTeamId(), this.countryId, this.leagueId, match.getGameDate().format(DateTimeFormatter.ISO_LOCAL_DATE));

            // The queue holds the previous date's matches, so it is staked and settled before this
            // match is judged. In the skip branch, continue also skips updating currentMatchDate,
            // so each of the next ten later-dated matches counts down once and is dropped along
            // with any queued bets.
            if (currentMatchDate.isBefore(match.getGameDate().toLocalDate())) {
                if (skipFirstXMatchDates > 0) {
                    bets.clear();
                    betsToPlace.clear();
                    skipFirstXMatchDates--;
                    continue;
                } else {
                    placeBets();

                    checkBetResults();
                }
            }

            // Index 0 of one list is multiplied by index 1 of the other. Home [1.8, 1.2] and away
            // [1.0, 1.5] give 1.8 × 1.5 = 2.7 and 1.2 × 1.0 = 1.2, a diff of 1.5, so the match is
            // queued.
            match.setAvgScoreHome(avgHomeScoreThisSeason.get(0) * avgAwayScoreThisSeason.get(1));
            match.setAvgScoreAway(avgHomeScoreThisSeason.get(1) * avgAwayScoreThisSeason.get(0));
            match.setGoalsDiff(BigDecimal.valueOf((avgHomeScoreThisSeason.get(0) * avgAwayScoreThisSeason.get(1))
                    - (avgHomeScoreThisSeason.get(1) * avgAwayScoreThisSeason.get(0))));
            float diff = Math.abs((avgHomeScoreThisSeason.get(0) * avgAwayScoreThisSeason.get(1))
                    - (avgHomeScoreThisSeason.get(1) * avgAwayScoreThisSeason.get(0)));

            if (diff >= MIN_DIFF_IN_GOALS) {
                betsToPlace.add(match);
            }

            currentMatchDate = match.getGameDate().toLocalDate();
        }
    }

    /**
     * Queued matches are sorted by largest absolute goal difference first, so recovery stakes go
     * to the strongest picks.
     */
    private void placeBets() {
        betsToPlace.sort((b1, b2) -> Float.compare(
                Math.abs(b2.getGoalsDiff().floatValue()),
                Math.abs(b1.getGoalsDiff().floatValue())));

        for (SoccerMatch soccerMatch : betsToPlace) {
            float currentBetAmount = 0;

            // try to get the best bet if we have losing streaks
            betSeries.sort((b1, b2) -> Float.compare(b2.getBetAmount(), b1.getBetAmount()));

            if (!betSeries.isEmpty() && !betsToPlace.isEmpty()) {
                currentBetAmount += betSeries.get(0).getBetAmount();
                betSeries.remove(0);
            }

            if (soccerMatch.getAvgScoreHome() > soccerMatch.getAvgScoreAway()) {
                if (currentBetAmount > 0) {
                    // The lost stake is divided by the net odds so a win returns it: 20 lost at
                    // odds 3.0 adds 10 to the stake, since winning 10 at 3.0 nets 20.
                    currentBetAmount = (float) (currentBetAmount / (soccerMatch.getOdds1() - 1.0));
                }
                // The side is the one with higher expected goals; a tie goes to the away team.
                bets.add(new DifferenceAsianBetDTO(soccerMatch, "1", currentBetAmount + betAmount, true, 0));
            } else {
                if (currentBetAmount > 0) {
                    currentBetAmount = (float) (currentBetAmount / (soccerMatch.getOdds2() - 1.0));
                }
                bets.add(new DifferenceAsianBetDTO(soccerMatch, "2", currentBetAmount + betAmount, false, 0));
            }
            // The full stake leaves the bank now; winnings are added back when checkBetResults
            // settles the bet.
            bank -= (currentBetAmount + betAmount);
        }

        betsToPlace.clear();
    }

    private void checkBetResults() {
        // Settles only bets not yet resolved, working on a snapshot list.
        List<DifferenceAsianBetDTO> activeBets = bets.stream().filter(p -> !p.resolved).toList();
        for (DifferenceAsianBetDTO bet : activeBets) {
            // A positive result counts as a win and is added to the bank. Zero or less counts as a
            // loss and sends the bet to betSeries. A positive result on a wrong pick is labelled a
            // half win.
            if (bet.getResult() > 0) {
                bank += bet.getResult();
                String winText = bet.correctBet() ? bet.isBetOnHomeTeam() ? "HOME WIN " : "AWAY WIN" : "HALF WIN";
                System.out.println(String.format(winText + "\t%s \t\tnew bank %s", bet, bank));
                wins ++;
            } else {
                System.out.println(String.format("LOSS\t\t%s \t\t bank: %s", bet, bank));
                losses ++;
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
     * Fixed-odds bet on the chosen side. Its toString prints the test's base stake rather than
     * this bet's own amount.
     */
    public class DifferenceBetDTO extends Bet {
        boolean resolved = false;

        public DifferenceBetDTO(SoccerMatch match, String bet, float betAmount, boolean betOnHomeTeam) {
            super(0, match, bet, betAmount, betOnHomeTeam ? match.getOdds1() : match.getOdds2());
        }

        @Override
        public String toString() {
            return String.format("%s \t%s - %s \t\tbet amount %s \todds %s \twinner %s \t result %s-%s \tdiff %s",
                    getMatch().getGameDate().toLocalDate(), getMatch().getHomeTeamName(), getMatch().getAwayTeamName(), BetOnDifferenceTest.this.betAmount,
                    getBetOdds(), isBetOnHomeTeam() ? "1" : "2",
                    getMatch().getHomeScore(), getMatch().getAwayScore(), getMatch().getGoalsDiff());
        }
    }

    /**
     * Bet built on AsianHandicap, using the odds of the chosen side and the handicap given;
     * resolved is set by checkBetResults.
     */
    public class DifferenceAsianBetDTO extends AsianHandicap {
        boolean resolved = false;

        public DifferenceAsianBetDTO(SoccerMatch match, String bet, float betAmount, boolean betOnHomeTeam, float handicap) {
            super(match, bet, betAmount, betOnHomeTeam ? match.getOdds1() : match.getOdds2(), handicap);
        }

        @Override
        public String toString() {
            return String.format("%s \t%s - %s \t\tbet amount %s \todds %s \twinner %s \t result %s-%s \tdiff %s with results %s",
                    getMatch().getGameDate().toLocalDate(), getMatch().getHomeTeamName(), getMatch().getAwayTeamName(), BetOnDifferenceTest.this.betAmount,
                    getBetOdds(), isBetOnHomeTeam() ? "1" : "2",
                    getMatch().getHomeScore(), getMatch().getAwayScore(), getMatch().getGoalsDiff(),
                    getResult());
        }
    }
}
