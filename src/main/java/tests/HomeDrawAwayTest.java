/*
 * Replays a day-by-day betting simulation over priority leagues, backing home, draw or away
 * whenever form-based odds clear that league's own margin. getMatches loads the leagues flagged
 * prio through getPrioLeagues, then loads their matches with non-negative scores after a fixed
 * cutoff, oldest first. runTest walks the matches one date at a time and asks checkWhatBet which
 * outcomes to back. It updates one combined bank plus a separate bank per outcome, and prints
 * every match, every day and the final banks. runTest relies on getMatches having filled
 * prioLeagues before it looks up leagues.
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

public class HomeDrawAwayTest extends TestClass{

    /**
     * Filled by getMatches and searched by runTest to find each match's league settings.
     */
    private ArrayList<League> prioLeagues;
    /**
     * These hold the last threshold odds (estimate times margin) from checkWhatBet and are used
     * only in the per-match log. When a league's lookback for an outcome is zero, the value left
     * by an earlier match is printed.
     */
    private float activeOdds1;
    private float activeOddsX;
    private float activeOdds2;

    public ArrayList<SoccerMatch> getMatches() {
        ArrayList<SoccerMatch> matches = new ArrayList<>();

        prioLeagues = getPrioLeagues();
        ArrayList<String> leagueIds = Lists.newArrayList();
        // League ids are turned into text and joined into the IN list. With no priority leagues
        // the list is empty, SQL rejects IN (), and the exception is printed with an empty result.
        prioLeagues.forEach(p -> leagueIds.add(String.valueOf(p.getLeagueId())));

        // Ascending date order is what lets runTest treat all games of one day as a contiguous
        // block.
        String sql = "SELECT res.*, hTeam.name as homeTeamName, aTeam.name as awayTeamName FROM SoccerResults as res Join Team as hTeam ON res.homeTeamId = hTeam.id Join Team as aTeam ON res.awayTeamId = aTeam.id WHERE DATE(gameDate) > '2021-07-01' AND homeScore >= 0 AND awayScore >= 0 AND res.leagueId IN ("+String.join(",",leagueIds)+") ORDER BY gameDate ASC";

        try {
            PreparedStatement stmt = getConnection().prepareStatement(sql);

            matches.addAll(super.getMatches(stmt));
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return matches;
    }

    @Override
    public void runTest() {
        float bank = startingBank;

        float betLevel = bettingLevel / 100f; // Convert percentage to fraction (5% -> 0.05)

        float homeBank = startingBank;
        float drawBank = startingBank;
        float awayBank = startingBank;

        ArrayList<SoccerMatch> matches = getMatches();

        for (int i = 0; i < matches.size();) {
            SoccerMatch soccerMatch = matches.get(i);
            // Finds every game sharing this game's calendar date; comparing ISO date strings
            // ignores the time of day.
            List<SoccerMatch> matchesThisDate = matches.stream().filter(p -> p.getGameDate().format(DateTimeFormatter.ISO_DATE).equals(soccerMatch.getGameDate().format(DateTimeFormatter.ISO_DATE))).collect(Collectors.toList());
            int matchesThisDateCount = matchesThisDate.size();
            // The combined stake is fixed for the whole day from the bank at its start, e.g. bank
            // 1000 at bettingLevel 5 gives 50 per bet.
            float betAmount = bank * betLevel;

            // Number of games to bet on
            int gamesBettedOnToday = 0;
            int winsThisDay = 0;


            // The day's bank at its start, kept so the daily summary can print the net change.
            float startBank = bank;
            for(SoccerMatch sm : matchesThisDate) {
                int leagueId = sm.getHomeTeam().getTeamLeagueId();
                // The league is looked up by the home team's league id; get() throws
                // NoSuchElementException if that id is not among prioLeagues.
                League activeLeague = prioLeagues.stream().filter(p -> p.getLeagueId() == leagueId).findFirst().get();
                String betOnThisMatch = checkWhatBet(sm, activeLeague);
                // A result such as "1X" places two bets on one game, each taking a full stake from
                // bank, so at most one of them can win.
                if(!"NoBet".equals(betOnThisMatch)) {
                    if(betOnThisMatch.contains("1")) {
                        gamesBettedOnToday++;
                        bank = bank - betAmount;
                        // The per-outcome banks compound per bet rather than per day: each stake
                        // is a share of that bank as it stands just before the bet.
                        float homeBetAmount = homeBank * betLevel;
                        homeBank = homeBank - homeBetAmount;
                        if (sm.getHomeScore() > sm.getAwayScore()) {
                            bank = bank + (betAmount * sm.getOdds1());
                            homeBank = homeBank + (homeBetAmount * sm.getOdds1());
                            winsThisDay++;
                        }
                    }

                    if(betOnThisMatch.contains("2")) {
                        gamesBettedOnToday++;
                        bank = bank - betAmount;
                        float awayBetAmount = awayBank * betLevel;
                        awayBank = awayBank - awayBetAmount;
                        if(sm.getAwayScore() > sm.getHomeScore()) {
                            bank = bank + (betAmount * sm.getOdds2());
                            awayBank = awayBank + (awayBetAmount * sm.getOdds2());
                            winsThisDay++;
                        }
                    }

                    if(betOnThisMatch.contains("X")) {
                        gamesBettedOnToday++;
                        bank = bank - betAmount;
                        float drawBetAmount = drawBank * betLevel;
                        drawBank = drawBank - drawBetAmount;
                        if(sm.getHomeScore() == sm.getAwayScore()) {
                            bank = bank + (betAmount * sm.getOddsX());
                            drawBank = drawBank + (drawBetAmount * sm.getOddsX());
                            winsThisDay++;
                        }
                    }
                }
                System.out.println("Match between "+sm.getHomeTeam().getTeamName()+" - "+sm.getAwayTeam().getTeamName()+" result "+sm.getHomeScore()+" - "+sm.getAwayScore()+" Betted on "+betOnThisMatch+" at odds "+sm.getOdds1()+", "+sm.getOddsX()+", "+sm.getOdds2()+ " Bet Amount: "+betAmount +" calc odds: "+activeOdds1+", "+activeOddsX+", "+activeOdds2);
            }

            System.out.println(matchesThisDate.get(0).getGameDate()+" result "+(bank - startBank)+" current bank: "+bank+" bet on "+gamesBettedOnToday+"/"+matchesThisDateCount+" wins "+winsThisDay);

            // Matches are sorted by date, so the next date starts right after this date's matches
            i = i + matchesThisDateCount;
        }

        System.out.println("Final bank "+bank+" homeBank "+homeBank+" drawBank "+drawBank+" awayBank "+awayBank);
        return;
    }

    /**
     * Builds a string of the outcomes to back, in the order 1, X, 2, or returns NoBet. For each
     * outcome with a positive lookback, it fetches the recent results of the home team (flag true)
     * and the away team (flag false) up to the match date. It turns them into a share and fair
     * odds, multiplies by the league margin, and backs the outcome if the margin is positive and
     * the result is at or below the bookmaker's odds.
     */
    private String checkWhatBet(SoccerMatch sm, League activeLeague) {
        String result = "NoBet";
        float betMarginHomeDecimal = 1f + (activeLeague.getBetMarginHome()/100f);
        float betMarginDrawDecimal = 1f + (activeLeague.getBetMarginDraw()/100f);
        float betMarginAwayDecimal = 1f + (activeLeague.getBetMarginAway()/100f);

        int lookbackHome = activeLeague.getLookbackHome();
        int lookbackDraw = activeLeague.getLookbackDraw();
        int lookbackAway = activeLeague.getLookbackAway();

        if(lookbackHome > 0) {
            TeamResults homeTeamResults = GuiMysql.getInstance().getTeamResultsTest(sm.getHomeTeam().getTeamId(), activeLeague.getLookbackHome(), true, sm.getGameDate().format(DateTimeFormatter.ISO_DATE));
            TeamResults awayTeamResults = GuiMysql.getInstance().getTeamResultsTest(sm.getAwayTeam().getTeamId(), activeLeague.getLookbackHome(), false, sm.getGameDate().format(DateTimeFormatter.ISO_DATE));
            // Home wins plus away-team losses over both teams' games, e.g. 4 plus 2 out of 12 give
            // 50 and fair odds 2.0. Zero games gives NaN and zero wins gives Infinity, and neither
            // passes the check.
            float homeWinPercent = (homeTeamResults.getWins() + awayTeamResults.getLosses()) / Float.valueOf(homeTeamResults.getCount() + awayTeamResults.getCount()) * 100;
            float homeOdds = 100 / homeWinPercent;
            activeOdds1 = homeOdds * betMarginHomeDecimal;
            if (activeLeague.getBetMarginHome() > 0 && homeOdds * betMarginHomeDecimal <= sm.getOdds1()) {
                if (result.equals("NoBet")) {
                    result = "1";
                } else {
                    result = result + "1";
                }
            }
        }

        if(lookbackDraw > 0) {
            TeamResults homeTeamResults = GuiMysql.getInstance().getTeamResultsTest(sm.getHomeTeam().getTeamId(), activeLeague.getLookbackDraw(), true, sm.getGameDate().format(DateTimeFormatter.ISO_DATE));
            TeamResults awayTeamResults = GuiMysql.getInstance().getTeamResultsTest(sm.getAwayTeam().getTeamId(), activeLeague.getLookbackDraw(), false, sm.getGameDate().format(DateTimeFormatter.ISO_DATE));
            // Both teams' draws over their games, e.g. 3 of 12 give 25 and fair odds 4.0, which
            // with a 10 percent margin needs oddsX of at least 4.4.
            float drawWinPercent = (homeTeamResults.getDraws() + awayTeamResults.getDraws()) / Float.valueOf(homeTeamResults.getCount() + awayTeamResults.getCount()) * 100;
            float drawOdds = 100 / drawWinPercent;
            activeOddsX = drawOdds * betMarginDrawDecimal;
            if(activeLeague.getBetMarginDraw() > 0 && drawOdds * betMarginDrawDecimal <= sm.getOddsX()) {
                if(result.equals("NoBet")) {
                    result = "X";
                }else {
                    result = result + "X";
                }
            }
        }

        if(lookbackAway > 0) {
            TeamResults homeTeamResults = GuiMysql.getInstance().getTeamResultsTest(sm.getHomeTeam().getTeamId(), activeLeague.getLookbackAway(), true, sm.getGameDate().format(DateTimeFormatter.ISO_DATE));
            TeamResults awayTeamResults = GuiMysql.getInstance().getTeamResultsTest(sm.getAwayTeam().getTeamId(), activeLeague.getLookbackAway(), false, sm.getGameDate().format(DateTimeFormatter.ISO_DATE));
            // Mirrors the home case: away-team wins plus home-team losses.
            float awayWinPercent = (awayTeamResults.getWins() + homeTeamResults.getLosses()) / Float.valueOf(awayTeamResults.getCount() + homeTeamResults.getCount()) * 100;
            float awayOdds = 100 / awayWinPercent;
            activeOdds2 = awayOdds * betMarginAwayDecimal;
            if(activeLeague.getBetMarginAway() > 0 && awayOdds * betMarginAwayDecimal <= sm.getOdds2()) {
                if(result.equals("NoBet")) {
                    result = "2";
                }else {
                    result = result + "2";
                }
            }
        }

        return result;
    }

    private ArrayList<League> getPrioLeagues() {
        // Each League is built from the row's columns, then withBetSettings receives the same row.
        // Try-with-resources closes the result set and statement, and on failure the leagues read
        // so far are returned.
        String sql = "SELECT * FROM League WHERE prio = 1";
        ArrayList<League> result = Lists.newArrayList();
        try (PreparedStatement stat = getConnection().prepareStatement(sql);
             ResultSet rs = stat.executeQuery()) {
            while (rs.next()) {
                result.add(new League(rs.getInt("id"), rs.getString("name"), rs.getInt("scoringDiffLastGame"), rs.getInt("scoringTotal"), rs.getInt("winLossRatioHomeAndAway"), rs.getInt("winLossRatio"), rs.getInt("drawDiffHomeAway"), rs.getInt("drawDiffTotalGoals"), rs.getInt("drawWinningForm"), rs.getInt("drawWinningFormHomeAway")).withBetSettings(rs));
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
}
