/*
 * Backtests three betting rules on a league's older matches, each with its own bankroll. The first
 * (prevBank) bets home or away from recent win, draw and loss counts alone. The second (bank)
 * first shifts those percentages by recent goal difference. The third (xBank) bets the draw when
 * the two sides' goal figures are close. runTest loads the matches once through getTrainMatches
 * and works through them match by match. For each one it derives figures from earlier matches in
 * the same list, stakes a share of each bankroll against that match's odds, and settles the bets
 * at once from its final score; totals are only printed.
 */
package tests;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import objects.League;
import objects.SoccerMatch;
import objects.Team;

public class AddedScoringTest extends TestClass {

    /**
     * Newest-first list from getTrainMatches; the per-match lookback filters in runTest depend on
     * that order.
     */
    private List<SoccerMatch> trainMatches;

    @Override
    public void runTest() {
        trainMatches = getTrainMatches();
        League leagueInfo = getLeagueInfoById();

        int betMarginHome = leagueInfo.getBetMarginHome();
        int betMarginDraw = leagueInfo.getBetMarginDraw();
        int betMarginAway = leagueInfo.getBetMarginAway();
        int lookbackHome = leagueInfo.getLookbackHome();
        int lookbackDraw = leagueInfo.getLookbackDraw();
        int lookbackAway = leagueInfo.getLookbackAway();
        int lookback = leagueInfo.getLookback();
        int betMargin = leagueInfo.getBetMargin();

        // bettingLevel is a percentage of the current bank to stake, so 5 gives 0.05.
        float betLevel = ((float)bettingLevel / 100);

        // The three bankrolls evolve independently: prevBank ignores goals, bank adds the goal
        // adjustment, and xBank only takes draw bets.
        float bank = startingBank;
        float prevBank = startingBank;
        float prevBetAmount = startingBank * betLevel;
        int betOnGameCount = 0;
        int prevBetOnGameCount = 0;
        float betAmount = startingBank * betLevel;
        int wins = 0;
        int prevWins = 0;

        // A margin of 10 becomes 1.10; a bet is placed only when the bookmaker's odds reach the
        // fair odds times this factor.
        float betMarginDecimalHome = 1 + (float)betMarginHome / 100;
        float betMarginDecimalAway = 1 + (float)betMarginAway / 100;
        float betMarginDecimalDraw = 1 + (float)betMarginDraw / 100;

        int betOnX = 0;
        int correctX = 0;
        float xBank = startingBank;

        for(SoccerMatch soccerMatch: trainMatches) {
            Team homeTeam = soccerMatch.getHomeTeam();
            Team awayTeam = soccerMatch.getAwayTeam();
            // Because trainMatches is newest first, limit keeps the most recent lookbackHome
            // earlier games the home team played at home; awayMatches likewise keeps the away
            // team's most recent away games.
            List<SoccerMatch> homeMatches = trainMatches.stream().filter(p -> p.getGameDate().isBefore(soccerMatch.getGameDate()) && p.getHomeTeam().getTeamId() == homeTeam.getTeamId()).limit(lookbackHome).toList();
            List<SoccerMatch> awayMatches = trainMatches.stream().filter(p -> p.getGameDate().isBefore(soccerMatch.getGameDate()) && p.getAwayTeam().getTeamId() == awayTeam.getTeamId()).limit(lookbackAway).toList();

            long hemmaVinster = homeMatches.stream().filter(p -> p.getHomeScore() > p.getAwayScore()).count();
            long hemmaLika = homeMatches.stream().filter(p -> p.getHomeScore() == p.getAwayScore()).count();
            long hemmaForluster = homeMatches.stream().filter(p -> p.getHomeScore() < p.getAwayScore()).count();

            long bortaVinster = awayMatches.stream().filter(p -> p.getAwayScore() > p.getHomeScore()).count();
            long bortaLika = awayMatches.stream().filter(p -> p.getAwayScore() == p.getHomeScore()).count();
            long bortaForluster = awayMatches.stream().filter(p -> p.getAwayScore() < p.getHomeScore()).count();

            // Net goal difference from the team's own side, summed over those games: home results
            // 2-0 and 1-1 give 2.
            int homeGoals = 0;
            for (SoccerMatch hm: homeMatches) {
                homeGoals = homeGoals + (hm.getHomeScore() - hm.getAwayScore());
            }
            int awayGoals = 0;
            for (SoccerMatch am: awayMatches) {
                awayGoals = awayGoals + (am.getAwayScore() - am.getHomeScore());
            }

            // Home strength pools the home team's home wins with the away team's away losses over
            // all looked-back games: 3 wins in 5 plus 2 losses in 5 gives 50. With no earlier
            // games the division is 0/0, the percentages are NaN and none of the comparisons below
            // pass.
            float homeWinPercent = ((float) (hemmaVinster + bortaForluster) / Float.valueOf(homeMatches.size() + awayMatches.size())) * 100;
            float awayWinPercent = ((float) (hemmaForluster + bortaVinster) / Float.valueOf(homeMatches.size() + awayMatches.size())) * 100;
            float drawWinPercent = ((float) (hemmaLika + bortaLika) / Float.valueOf(homeMatches.size() + awayMatches.size())) * 100;

            // jämför utan mål tillagda
            prevBetAmount = prevBank * betLevel;
                    // Fair odds are 100 over the percent: 50 gives 2.0, times 1.10 is 2.2, so the
                    // home bet is placed when odds1 is 2.2 or more. A percent of 0 gives infinite
                    // odds and no bet. The stake leaves the bank first and the full return is
                    // added only on a win.
                    if((100 / homeWinPercent) * betMarginDecimalHome <= soccerMatch.getOdds1()) {
                        prevBetOnGameCount++;
                        prevBank = prevBank - prevBetAmount;
                        if(soccerMatch.getHomeScore() > soccerMatch.getAwayScore()) {
                            prevWins++;
                            prevBank = prevBank + prevBetAmount * soccerMatch.getOdds1();
                        }
                    }
                    // Home and away are tested separately, so both sides can be backed on the same
                    // match with the same stake.
                    if((100 / awayWinPercent) * betMarginDecimalAway <= soccerMatch.getOdds2()) {
                        prevBetOnGameCount++;
                        prevBank = prevBank - prevBetAmount;
                        if(soccerMatch.getAwayScore() > soccerMatch.getHomeScore()) {
                            prevWins++;
                            prevBank = prevBank + prevBetAmount * soccerMatch.getOdds2();
                        }
                    }

            int goalDiff = homeGoals - awayGoals;
            // Each goal of net difference moves the percent by 5 points: homeGoals 4 turns 50 into
            // 70, and homeGoals -4 turns it into 30.
            float homeWinPercentGoals = homeWinPercent + (((float)homeGoals / 2) * 10);
            float awayWinPercentGoals = awayWinPercent + (((float)awayGoals / 2) * 10);

            // Clamping keeps the odds below finite and positive; 0.01 gives odds of 10000, which
            // the bookmaker's odds will hardly reach.
            if(homeWinPercentGoals <= 0) {
                homeWinPercentGoals = 0.01f;
            }
            if(awayWinPercentGoals <= 0) {
                awayWinPercentGoals = 0.01f;
            }

            float homeOdds = 100 / homeWinPercentGoals;
            float awayOdds = 100 / awayWinPercentGoals;

            // The stake is fixed from bank before either bet on this match, so a home win does not
            // change the away stake.
            betAmount = bank * betLevel;
            if(homeOdds * betMarginDecimalHome <= soccerMatch.getOdds1()) {
                betOnGameCount++;
                bank = bank - betAmount;
                if(soccerMatch.getHomeScore() > soccerMatch.getAwayScore()) {
                    wins++;
                    bank = bank + betAmount * soccerMatch.getOdds1();
                }
            }
            if(awayOdds * betMarginDecimalAway <= soccerMatch.getOdds2()) {
                betOnGameCount++;
                bank = bank - betAmount;
                if(soccerMatch.getAwayScore() > soccerMatch.getHomeScore()) {
                    wins++;
                    bank = bank + betAmount * soccerMatch.getOdds2();
                }
            }

            // bet on x
            if(goalDiff >= -1 && goalDiff <= 1) {
                // A draw is backed when the two goal figures differ by at most one, e.g. homeGoals
                // 3 and awayGoals 2; the stake is a share of xBank alone.
                System.out.println("Test betting on X odds " + soccerMatch.getOddsX() + " Actual result " + soccerMatch.getHomeScore() + " - " + soccerMatch.getAwayScore());
                betOnX++;
                float xBetAmount = xBank * betLevel;
                xBank = xBank - xBetAmount;
                if(soccerMatch.getHomeScore() == soccerMatch.getAwayScore()) {
                    correctX++;
                    xBank = xBank + xBetAmount * soccerMatch.getOddsX();
                }
            }
        }
        System.out.println("Test ended with a bank of with score added " + bank + " and with no score added it was " + prevBank);
        System.out.println("Betted on " + betOnGameCount + " won " + wins + " out of " + trainMatches.size() + " prev bets " + prevBetOnGameCount + " and prev wins " + prevWins);
        // The hit rate printed here is NaN when no draw bet was placed.
        System.out.println("Test with draw ended with betting on " + betOnX + " matches and " + correctX + " correct " + (float)correctX / betOnX + " bank " + xBank);

    }

    private ArrayList<SoccerMatch> getMatches(){
        ArrayList<SoccerMatch> result = new ArrayList<>();
        // Selects this league's matches from the past year, oldest first, with both team names
        // joined in.
        String sql = "SELECT res.*, hTeam.name as homeTeamName, aTeam.name as awayTeamName FROM SoccerResults as res "
                + "Join Team as hTeam ON res.homeTeamId = hTeam.id Join Team as aTeam ON res.awayTeamId = aTeam.id "
                + "WHERE DATE(gameDate) > DATE_SUB(NOW(), INTERVAL 1 YEAR) AND res.leagueId = ? ORDER BY gameDate ASC";
        // On SQLException the stack trace is printed and the caller gets whatever rows were added,
        // possibly none.
        try(PreparedStatement stat = super.getConnection().prepareStatement(sql)) {
            stat.setInt(1, leagueId);
            result.addAll(super.getMatches(stat));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    private List<SoccerMatch> getTrainMatches(){
        ArrayList<SoccerMatch> result = new ArrayList<>();
        // Matches older than one year, newest first; runTest's lookback filters take the first
        // entries as the most recent games.
        String sql = "SELECT res.*, hTeam.name as homeTeamName, aTeam.name as awayTeamName FROM SoccerResults as res "
                + "Join Team as hTeam ON res.homeTeamId = hTeam.id Join Team as aTeam ON res.awayTeamId = aTeam.id "
                + "WHERE DATE(gameDate) < DATE_SUB(NOW(), INTERVAL 1 YEAR) AND res.leagueId = ? ORDER BY gameDate DESC";
        try(PreparedStatement stat = super.getConnection().prepareStatement(sql)) {
            stat.setInt(1, leagueId);
            result.addAll(super.getMatches(stat));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
}
