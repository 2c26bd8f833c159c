/*
 * Runs a betting simulation over every match in the prio leagues. getMatches loads those matches
 * in ascending date order with one SQL query, and runTest then handles them one calendar day at a
 * time, staking 1% of the running bank on each bet. checkIfBet turns each team's recent results,
 * fetched from GuiMysql, into implied odds and chooses the sides where the bookmaker's odds beat
 * them by the league's margin. getMatches must run before any match is checked, because it fills
 * the prioLeagues field that runTest uses to find each match's league.
 */
package tests;

import com.google.common.collect.Lists;

import data.GuiMysql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import objects.League;
import objects.SoccerMatch;
import objects.TeamResults;

public class PrioCountriesAllTest extends TestClass {
    // Run test for each prio country with there own limits

    private ArrayList<League> prioLeagues;

    public PrioCountriesAllTest() {

    }

    /**
     * Builds the IN list from the prio league ids. The matches come back ordered by gameDate,
     * which runTest relies on to group the days.
     */
    public ArrayList<SoccerMatch> getMatches() {
        ArrayList<SoccerMatch> matches = new ArrayList<>();

        prioLeagues = getPrioLeagues();
        ArrayList<String> leagueIds = Lists.newArrayList();
        prioLeagues.forEach(p -> leagueIds.add(String.valueOf(p.getLeagueId())));

        String sql = "SELECT res.*, hTeam.name as homeTeamName, aTeam.name as awayTeamName FROM SoccerResults as res Join Team as hTeam ON res.homeTeamId = hTeam.id Join Team as aTeam ON res.awayTeamId = aTeam.id WHERE res.leagueId IN ("+ String.join(",", leagueIds) + ") ORDER BY gameDate ASC";

        try {
            PreparedStatement stmt = getConnection().prepareStatement(sql);

            // If the query fails, the stack trace is printed and the list returned is empty.
            matches.addAll(super.getMatches(stmt));
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return matches;
    }

    @Override
    public void runTest() {
        float bank = 1000;
        float betAmount = 1f;
        float betLevel = 0.01f; // 1%

        ArrayList<SoccerMatch> matches = getMatches();
        List<SoccerMatch> matchesThisDate;

        // The index jumps past every match on the current date. This works only because the list
        // is sorted by date, so each day's matches sit next to each other.
        for (int i=0;i<matches.size();i+=matchesThisDate.size()) {
            SoccerMatch soccerMatch = matches.get(i);

            matchesThisDate = matches.stream().filter(p -> p.getGameDate().format(DateTimeFormatter.ISO_DATE).equals(soccerMatch.getGameDate().format(DateTimeFormatter.ISO_DATE))).collect(Collectors.toList());

            int matchesThisDateCount = matchesThisDate.size();

            // The stake is reset once a day to 1% of the bank at the start of that day. For
            // example, a bank of 1000 gives a stake of 10 for every bet that day.
            betAmount = bank * 0.01f;

            int  gamesBettedOn = 0, winsThisDay = 0;
            float startBank = bank;

            for (SoccerMatch sm : matchesThisDate) {
                int leagueId = sm.getHomeTeam().getTeamLeagueId();
                // The league is found through the home team's league id. If that id is not among
                // the prio leagues, get() throws NoSuchElementException.
                League activeLeague = prioLeagues.stream().filter(p -> p.getLeagueId() == leagueId).findFirst().get();

                // The result is a bit set: 1 means bet the home win, 2 means bet the away win, and
                // 3 means bet both.
                int betOnThisMatch = checkIfBet(sm, activeLeague);

                if (betOnThisMatch > 0) {
                    gamesBettedOn++;

                    // 1
                    if (betOnThisMatch == 1) {
                        bank -= betAmount;
                        if (sm.getHomeScore() > sm.getAwayScore()) {
                            // A winning bet returns the stake times the odds. For example, a stake
                            // of 10 at odds of 2.5 takes the bank from 1000 to 990 and then to
                            // 1015.
                            bank += betAmount * sm.getOdds1();
                            winsThisDay++;
                        }
                    // 2
                    } else if (betOnThisMatch == 2) {
                        bank -= betAmount;

                        if (sm.getAwayScore() > sm.getHomeScore()) {
                            bank += betAmount * sm.getOdds2();
                            winsThisDay++;
                        }
                    // Both
                    } else if (betOnThisMatch == 3) {
                        // Both stakes are placed. Only one side can win, and a draw loses both
                        // stakes.
                        bank -= (betAmount * 2);

                        if (sm.getHomeScore() > sm.getAwayScore()) {
                            bank += betAmount * sm.getOdds1();
                            winsThisDay++;
                        }
                        if (sm.getAwayScore() > sm.getHomeScore()) {
                            bank += betAmount * sm.getOdds2();
                            winsThisDay++;
                        }
                    }

                }
            }

            // Prints the day's net change, the bank after the day, how many matches were bet on,
            // and how many bets won.
            System.out.println(matchesThisDate.get(0).getGameDate() + " result " + (bank - startBank) + " current bank: " + bank + " bet on " + gamesBettedOn + "/" + matchesThisDateCount + " wins " + winsThisDay);
        }
    }

    private int checkIfBet(SoccerMatch sm, League league) {
        int returnValue = 0;
        float betMarginDecimal = (1+ (league.getBetMargin() / 100f));

        TeamResults homeTeamResults = GuiMysql.getInstance().getTeamResultsTest(sm.getHomeTeam().getTeamId(), league.getLookback(), true, sm.getGameDate().format(DateTimeFormatter.ISO_DATE));
        TeamResults awayTeamResults = GuiMysql.getInstance().getTeamResultsTest(sm.getAwayTeam().getTeamId(), league.getLookback(), false, sm.getGameDate().format(DateTimeFormatter.ISO_DATE));

        //combine results
        float homeWinPercent = (float) (homeTeamResults.getWins() + awayTeamResults.getLosses()) / Float.valueOf(homeTeamResults.getCount() + awayTeamResults.getCount()) * 100;
        float drawPercent = (float) (homeTeamResults.getDraws() + awayTeamResults.getDraws()) / Float.valueOf(homeTeamResults.getCount() + awayTeamResults.getCount()) * 100;
        float awayWinPercent = (float) (homeTeamResults.getLosses() + awayTeamResults.getWins()) /  Float.valueOf(homeTeamResults.getCount() + awayTeamResults.getCount()) * 100;

        // The percentage is turned into fair odds. For example, 40% gives 2.5.
        float homeOdds = 100 / homeWinPercent;
        float drawOdds = 100 / drawPercent;
        float awayOdds = 100 / awayWinPercent;

        // Bets when the fair odds, raised by the margin, are still at or below the bookmaker's
        // odds. For example, 2.5 with a 10% margin gives 2.75, so it bets only if odds1 is at
        // least 2.75.
        if ((homeOdds * betMarginDecimal) <= sm.getOdds1()) {
            returnValue += 1;
        }

        if ((awayOdds * betMarginDecimal) <= sm.getOdds2()) {
            returnValue += 2;
        }

        return returnValue;
    }

    /**
     * Reads every League row marked prio = 1. The same row is also passed to withBetSettings, and
     * if a SQLException occurs, the leagues read so far are returned.
     */
    private ArrayList<League> getPrioLeagues() {
        String sql = "SELECT * FROM League WHERE prio = 1";

        ArrayList<League> result = Lists.newArrayList();

        try (PreparedStatement stat = getConnection().prepareStatement("SELECT * FROM League WHERE prio = 1");
             ResultSet rs = stat.executeQuery()) {
            while (rs.next()) {
                result.add(new League(rs.getInt("id"),rs.getString("name"), rs.getInt("scoringDiffLastGame"), rs.getInt("scoringTotal"),rs.getInt("winLossRatioHomeAndAway"),rs.getInt("winLossRatio"),rs.getInt("drawDiffHomeAway"),rs.getInt("drawDiffTotalGoals"),rs.getInt("drawWinningForm"),rs.getInt("drawWinningFormHomeAway")).withBetSettings(rs));
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }


        return result;
    }
}
