/*
 * Backtests draw bets season by season: a match is backed on X when two of four home-minus-away
 * indicators from SoccerMatchAnalysis are both zero. runTest loads league thresholds and
 * season-grouped matches, then analyze walks each season in date order and queues candidates with
 * addBet. Each time the date advances, placeBets stakes the queue and checkBetResults settles
 * every open bet. A stake is a share of the running bank plus the largest earlier loss still
 * waiting in betSeries. Per-decider totals and each season's wins, losses and bank are printed.
 */
package tests;

import data.TestDatabase;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import objects.League;
import objects.SoccerMatch;
import objects.SoccerMatchAnalysis;
import objects.bets.AsianHandicap;
import objects.bets.Bet;

import tests.objects.LeagueDTO;

// när två eller flera indicatorer pekar mot draw
public class AnalysisBettDrawTest extends TestClass {

    /**
     * Asian handicap bet where the chosen side sets both the "1"/"2" selection and whether odds1
     * or odds2 is used.
     */
    public class DifferenceAsianBetDTO extends AsianHandicap {

        boolean resolved = false;

        public DifferenceAsianBetDTO(SoccerMatch match, float betAmount, boolean betOnHomeTeam, float handicap) {
            super(match, (betOnHomeTeam?"1":"2"), betAmount, (betOnHomeTeam?match.getOdds1():match.getOdds2()), handicap);
        }
        @Override
        public String toString() {
            return String.format("%s \t%s - %s \t\tbet amount %s \todds %s \twinner %s \t result %s-%s \tdiff %s with results %s", getMatch().getGameDate().toLocalDate(), getMatch().getHomeTeamName(), getMatch().getAwayTeamName(), getBetAmount(), super.getBetOdds(), (super.isBetOnHomeTeam()?"1":"2"), getMatch().getHomeScore(), getMatch().getAwayScore(), getMatch().getGoalsDiff(), getResult());
        }
    }

    /**
     * Plain bet with id 0, using the same side-to-odds mapping as DifferenceAsianBetDTO.
     */
    public class DifferenceBetDTO extends Bet {

        boolean resolved = false;

        public DifferenceBetDTO(SoccerMatch match, float betAmount, boolean betOnHomeTeam) {
            super(0, match, (betOnHomeTeam?"1":"2"), betAmount, (betOnHomeTeam?match.getOdds1():match.getOdds2()));
        }

        @Override
        public String toString() {
            return String.format("%s \t%s - %s \t\tbet amount %s \todds %s \twinner %s \t result %s-%s \tdiff %s", getMatch().getGameDate().toLocalDate(), getMatch().getHomeTeamName(), getMatch().getAwayTeamName(), getBetAmount(), super.getBetOdds(), (super.isBetOnHomeTeam()?"1":"2"), getMatch().getHomeScore(), getMatch().getAwayScore(), getMatch().getGoalsDiff());
        }
    }

    /**
     * Pairs a queued match with the decider text that chose it; later code reads only the match
     * and decider fields, which the constructor sets.
     */
    class LocalSoccerMatch extends SoccerMatch {
        String decider;
        SoccerMatch match;

        public LocalSoccerMatch(SoccerMatch match, String decider) {
            this.decider = decider;
            this.match = match;
        }
    }

    /**
     * Bets grouped by the decider pair that produced them; cleared each season and read by
     * checkBetResults and printResults.
     */
    Map<String, List<Bet>> placedBets = new HashMap<>();

    TestDatabase database;
    /**
     * Matches chosen on the current date, staked only once a match on a later date is reached.
     */
    List<LocalSoccerMatch> betsToPlace = new ArrayList<>();
    float betAmount;
    List<Bet> bets = new ArrayList<>();
    int wins = 0;
    int losses = 0;
    float bank;
    /**
     * Lost bets whose stakes are still to be won back; runTest does not clear this between
     * seasons, so losses carry over.
     */
    private List<Bet> betSeries = new ArrayList<>();
    private League leagueInfo;
    private int betsLost = 0;

    @Override
    public void runTest() {
        bank = startingBank;
        database = TestDatabase.getInstance();
        leagueInfo = database.getLeagueInfo(leagueId);
        LeagueDTO leagueDTO = database.getLeagueDTO(leagueId);
        LinkedHashMap<String, List<SoccerMatch>> matches = getMatchesOrderedBySeason(leagueDTO);
        // bettingLevel is a percentage, so 5 with a starting bank of 1000 stakes 50 on the first
        // day.
        betAmount = startingBank * ((float)bettingLevel / 100);

        boolean skipFirst = false;
        // LinkedHashMap keeps seasons in the order getMatchesOrderedBySeason returned; each season
        // restarts wins, losses, bank and placedBets.
        for(Map.Entry<String, List<SoccerMatch>> seasonMatches: matches.entrySet()) {
            wins = 0;
            losses = 0;
            bank = startingBank;
            placedBets.clear();

            if(skipFirst) { skipFirst = false; continue; }

            analyze(seasonMatches.getValue());
            printResults();
            // The percentage is NaN when no bet was settled.
            System.out.println(String.format(seasonMatches.getKey() + " Wins %s Losses %s %s total bank: %s", wins, losses, ((float)wins / (wins+losses) * 100) + "%", bank));
        }
    }

    private void addBet(SoccerMatch match, String deciders) {
        betsToPlace.add(new LocalSoccerMatch(match, deciders));
    }

    private void analyze(List<SoccerMatch> seasonMatches) {
        // Requires a nonempty, date-ordered season list, since the first match sets the starting
        // date.
        LocalDate currentMatchDate = seasonMatches.get(0).getGameDate().toLocalDate();
        for(SoccerMatch match : seasonMatches) {
            // A day's bets are placed and settled only when a later date appears, so no stake
            // depends on a same-day result; the stake is then refreshed from the updated bank.
            if(currentMatchDate.isBefore(match.getGameDate().toLocalDate())) {
                placeBets();
                checkBetResults();
                betAmount = bank * ((float)bettingLevel / 100);
            }
            SoccerMatchAnalysis analysis = new SoccerMatchAnalysis(match);
            int homeTotalGoals = analysis.scoringTotal(leagueInfo.getDrawTotalGoals(), true);
            int awayTotalGoals = analysis.scoringTotal(leagueInfo.getDrawTotalGoals(), false);
            // Each decider is the home figure minus the away figure, so zero means that indicator
            // sees the sides as level.
            int totalGoalsDecider = homeTotalGoals - awayTotalGoals;

            float homeTotalGoalsHomeAway = analysis.goalsScoredHomeAndAway(true, leagueInfo.getDrawDiffHomeAway());
            float awayTotalGoalsHomeAway = analysis.goalsScoredHomeAndAway(false, leagueInfo.getDrawDiffHomeAway());
            float totalGoalsHomeAwayDecider = homeTotalGoalsHomeAway - awayTotalGoalsHomeAway;

            int homeFormHomeAndAway = analysis.winLossRatioHomeAndAway(leagueInfo.getDrawWinningFormHomeAway(), true);
            int awayFormHomeAndAway = analysis.winLossRatioHomeAndAway(leagueInfo.getDrawWinningFormHomeAway(), false);
            int formHomeAwayDecider = homeFormHomeAndAway - awayFormHomeAndAway;

            int homeWiningForm = analysis.winLossRatio(leagueInfo.getDrawWinningForm(), true);
            int awayWiningForm = analysis.winLossRatio(leagueInfo.getDrawWinningForm(), false);
            int winningFormDecider = homeWiningForm - awayWiningForm;

            // The first qualifying pair in this fixed order names the bet, so a match is queued at
            // most once even when three or four deciders are zero.
            if(totalGoalsDecider == 0 && totalGoalsHomeAwayDecider == 0) {
                addBet(match, "totalGoalsDecider, totalGoalsHomeAwayDecider");
            } else if (totalGoalsDecider == 0 && formHomeAwayDecider == 0) {
                addBet(match, "totalGoalsDecider, formHomeAwayDecider");
            } else if (totalGoalsDecider == 0 && winningFormDecider == 0) {
                addBet(match, "totalGoalsDecider, winningFormDecider");
            } else  if(totalGoalsHomeAwayDecider == 0 && formHomeAwayDecider == 0) {
                addBet(match, "totalGoalsHomeAwayDecider, formHomeAwayDecider");
            } else if (totalGoalsHomeAwayDecider == 0 && winningFormDecider == 0) {
                addBet(match, "totalGoalsHomeAwayDecider, winningFormDecider");
            } else if (formHomeAwayDecider == 0 && winningFormDecider == 0) {
                addBet(match, "formHomeAwayDecider, winningFormDecider");
            }

            currentMatchDate = match.getGameDate().toLocalDate();
        }
    }

    private void checkBetResults() {
        // Only unresolved bets are settled. The stake already left the bank in placeBets, so when
        // the bet's home and away scores are equal the whole return is added: 50 at 3.2 adds 160.
        // A loss only records the bet in betSeries.
        placedBets.forEach((decider, betList) -> {
            var activeBets = betList.stream().filter(b -> !b.resolved).toList();
            for(Bet bet: activeBets) {
                if((bet.getHomeScore() == bet.getAwayScore())) {
                    bank += bet.getBetAmount() * bet.getBetOdds();
                    wins++;
                } else {
                    losses++;
                    betSeries.add(bet);
                }
                bet.setResolved(true);
            }
        });
    }

    private void placeBets() {
        for (LocalSoccerMatch soccerMatch : betsToPlace) {
            Bet bet = new Bet(-1, soccerMatch.match, "X", betAmount, soccerMatch.match.getOddsX());
            if(!betSeries.isEmpty()) {
                // Sorting by amount, descending, puts the largest unrecovered loss first; it is
                // added to this stake and removed. A base of 50 with losses 80 and 50 makes a
                // stake of 130 and leaves 50 queued.
                betSeries.sort((b1, b2) -> Float.compare(b2.getBetAmount(), b1.getBetAmount()));
                bet.setBetAmount(bet.getBetAmount() + betSeries.get(0).getBetAmount());
                betSeries.remove(0);
            }
            bank -= bet.getBetAmount();
            List<Bet> betsList = placedBets.get(soccerMatch.decider);
            // The first bet for a decider creates its list; put stores the list back either way.
            if(betsList == null) {
                betsList = new ArrayList<>();
            }

            betsList.add(bet);
            placedBets.put(soccerMatch.decider, betsList);
        }
        // Clearing the queue keeps the same candidates from being staked again at the next date
        // change.
        betsToPlace.clear();
    }

    private void printResults() {
        placedBets.forEach((decider, bets) ->{
            // Each stored list holds at least one bet, so the percentage is defined. sum is
            // winnings minus all stakes for that decider, counting every bet whether resolved or
            // not.
            List<Bet> correctBets = bets.stream().filter(p ->p.getHomeScore() == p.getAwayScore()).toList();
            Double winnings = correctBets.stream().collect(Collectors.summingDouble(d -> (double) d.getBetAmount() * d.getBetOdds()));
            Double totalBetAmount = bets.stream().collect(Collectors.summingDouble(Bet::getBetAmount));
            System.out.println(decider + " total matches betted " + bets.size() + " correct " + correctBets.size() + " " + (((float)correctBets.size() / bets.size())*100) + "% total cost " + totalBetAmount + " totalWinnings " + winnings + " sum " + (winnings - totalBetAmount) + System.lineSeparator());
        });
    }
}
