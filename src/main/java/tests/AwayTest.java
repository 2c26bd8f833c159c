/*
 * Searches for the lookback window (4 to 24) and bet margin (1 to 34 percent) that would have made
 * the most money betting on away wins in one league, by replaying every match in date order with a
 * fresh simulated bank for each pair. For each match it gets the home team's recent results with
 * the true flag and the away team's with the false flag from GuiMysql, up to the match date. From
 * those it estimates fair away odds and bets only when the bookmaker's away odds beat that
 * estimate times the margin. setup must run before runTest, because runTest reads the fields that
 * setup fills.
 */
package tests;

import data.GuiMysql;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import objects.League;
import objects.SoccerMatch;
import objects.TeamResults;

public class AwayTest extends TestClass {
    private League leagueInfo;

    @Override
    public void setup(String date, float startingBank, float bettingLevel, Float betMargin, int lookBack, int sportId, Integer countryId, Integer leagueId) {
        super.setup(date, startingBank, bettingLevel, betMargin, lookBack, sportId, countryId, leagueId);
        leagueInfo = getLeagueInfoById();
    }

    @Override
    public void runTest() {
        // Matches arrive sorted by gameDate ascending, and the next lines read index 0, so the
        // league must have at least one match.
        ArrayList<SoccerMatch> matches = getMatches();

        // bettingLevel is a percentage: 2 becomes 0.02, so a bank of 1000 stakes 20 per bet.
        float betLevel = bettingLevel / 100;
        LocalDateTime currentDate = matches.get(0).getGameDate();
        LocalDate localDate = currentDate.toLocalDate();
        float betAmount = startingBank * betLevel;
        int betOnGameCount = 0;
        int wins = 0;

        float bestBankResult = startingBank;
        int bestBetMargin = 0;
        int bestLookBack = 0;
        for (int lookBack = 4; lookBack < 25; lookBack++) {
            for (int betMargin = 1; betMargin < 35; betMargin++ ) {
                // A margin of 5 becomes the multiplier 1.05.
                float betMarginDecimal = 1 + (((float) betMargin) / 100);

                float bank = startingBank;
                // Bank, day and counters are reset for each pair so every combination starts from
                // the same state.
                localDate = currentDate.toLocalDate();
                betAmount = bank * betLevel;
                betOnGameCount = 0;
                wins = 0;
                for (SoccerMatch match : matches) {
                    // Matches with a negative score are left out of the simulation.
                    if (match.getHomeScore() >= 0 && match.getAwayScore() >= 0) {

                        TeamResults homeTeamResults = GuiMysql.getInstance().getTeamResultsTest(match.getHomeTeam().getTeamId(), lookBack, true, match.getGameDate().format(DateTimeFormatter.ISO_DATE));
                        TeamResults awayTeamResults = GuiMysql.getInstance().getTeamResultsTest(match.getAwayTeam().getTeamId(), lookBack, false, match.getGameDate().format(DateTimeFormatter.ISO_DATE));

                        // Away win rate is the home team's losses plus the away team's wins, over
                        // all their games: 3 losses and 4 wins out of 8 plus 8 games give 43.75%,
                        // so fair odds of 100 / 43.75, about 2.29. With no games at all this is
                        // 0/0, which is NaN, so the comparison below is false and no bet is made.
                        float awayWinPercent = ((float) ((homeTeamResults.getLosses() + awayTeamResults.getWins())) / (Float.valueOf(homeTeamResults.getCount() + awayTeamResults.getCount()))) * 100;
                        float awayOdds = 100 / awayWinPercent;

                        // The stake changes only on the first match of a later day, so every bet
                        // on one day uses the same amount.
                        if (localDate.isBefore(match.getGameDate().toLocalDate())) {
                            // New day, recalculate the bet amount from the current bank
                            betAmount = bank * betLevel;

                            localDate = match.getGameDate().toLocalDate();
                        }

                        // With fair odds of 2.29 and margin 1.05 the bar is about 2.40, so a bet
                        // is placed only if odds2 is at least that. The stake is taken first and
                        // odds times stake is paid back on an away win, for a net gain of (odds -
                        // 1) times the stake.
                        if ((awayOdds * betMarginDecimal) <= match.getOdds2()) {
                            betOnGameCount++;

                            bank -= betAmount;

                            if (match.getAwayScore() > match.getHomeScore()) {
                                wins++;
                                bank += match.getOdds2() * betAmount;
                            }
                        }
                    }
                }
                // A strict comparison means a later pair that ties the best bank does not replace
                // it.
                if (bestBankResult < bank) {
                    System.out.println(
                            "New best bank " + bank + " with lookback " + lookBack + " and betMargin " + betMargin +
                            " Bet on " + betOnGameCount + " of " + matches.size() + "(" + ((float)betOnGameCount/matches.size()) + ")" +
                            " wins " + wins + "(" + ((float)wins/Float.valueOf(betOnGameCount)) + ")" +
                            " Win / game " + ((bank - startingBank) / Float.valueOf(wins)) + " kr");

                    bestBetMargin = betMargin;
                    bestLookBack = lookBack;
                    bestBankResult = bank;
                } else {
                    System.out.println(
                            "NOT BEST bank " + bank + " with lookback " + lookBack + " and betMargin " + betMargin +
                                    " Bet on " + betOnGameCount + " of " + matches.size() + "(" + ((float)betOnGameCount/matches.size()) + ")" +
                                    " wins " + wins + "(" + ((float)wins/Float.valueOf(betOnGameCount)) + ")" +
                                    " Win / game " + ((bank - startingBank) / Float.valueOf(wins)) + " kr");
                }
            }
        }

    }

    /**
     * Loads every match of leagueId through the inherited getMatches(PreparedStatement). On
     * SQLException the trace is printed and an empty list is returned.
     */
    public ArrayList<SoccerMatch> getMatches() {
        ArrayList<SoccerMatch> result = new ArrayList<>();
        String sql = "SELECT res.*, hTeam.name as homeTeamName, aTeam.name as awayTeamName FROM SoccerResults as res "
                + "Join Team as hTeam ON res.homeTeamId = hTeam.id " + "Join Team as aTeam ON res.awayTeamId = aTeam.id "
                + "WHERE res.leagueId = ? ORDER BY gameDate ASC";

        try {
            PreparedStatement stat = getConnection().prepareStatement(sql);
            stat.setInt(1, leagueId);
            result.addAll(getMatches(stat));

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }
}
