/*
 * Back-tests a value-betting rule on one league's matches, read in date order from the
 * SoccerResults table. runTest walks the matches once, calling the inherited CalculateLookback
 * again every recalcDays. For each match it derives fair odds from the home team's recent home
 * games and the away team's recent away games. It bets a share of the bank on each outcome whose
 * bookmaker odds beat those fair odds by the inherited margin, then settles the bet from the
 * stored score. Bank and tallies are reported and reset for each one-year window.
 */
package tests;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import objects.SoccerMatch;

public class recalcTest extends TestClass {

    public recalcTest() {
    }



    float prevHomeBank = -1;
    float prevDrawBank = -1;
    float prevAwayBank = -1;

    /**
     * leagueId, startingBank and bettingLevel are inherited. The best lookback and margin values
     * used in the loop are inherited state, read after each CalculateLookback call.
     */
    @Override
    public void runTest() {
        // daysInPast is handed to CalculateLookback, and recalcDays is the spacing between
        // recalculations.
        int daysInPast = 360;
        int recalcDays = 14;
        // The list is sorted by ascending game date, so get(0) is the earliest match. An empty
        // list makes get(0) throw.
        ArrayList<SoccerMatch> matches = getMatches();
        LocalDateTime startDate = matches.get(0).getGameDate();
        // A match after endDate closes the current one-year window.
        LocalDateTime endDate = startDate.plusYears(1);

        CalculateLookback(leagueId, startDate, daysInPast);
        LocalDateTime recalcDate = startDate.plusDays(recalcDays);

        float bank = startingBank;
        // bettingLevel is a percentage: a value of 2 gives 0.02, meaning 2% of the bank per bet.
        float betLevel = bettingLevel / 100.0F;
        float betAmount = bank *  betLevel;

        int betHomeCount = 0;
        int betDrawCount = 0;
        int betAwayCount = 0;
        int winHome = 0;
        int winDraw = 0;
        int winAway = 0;
        for (SoccerMatch soccerMatch : matches) {

            // Prints the closing window's bank and win rate per outcome, then restarts the bank
            // and tallies. The new window runs one year from this match rather than from the old
            // end date.
            if (soccerMatch.getGameDate().isAfter(endDate)) {
                System.out.println("End date reached " + endDate.format(DateTimeFormatter.ISO_DATE) + " with bank: " + bank + " Betted on: " + betHomeCount + "," + betDrawCount + "," + betAwayCount + " winPercent " +
                        (betHomeCount > 0 ? winHome/ Float.valueOf(betHomeCount) : 0) + "," +
                        (betDrawCount > 0 ? winDraw/ Float.valueOf(betDrawCount) : 0) + "," +
                        (betAwayCount > 0 ? winAway/ Float.valueOf(betAwayCount) : 0));
                bank = startingBank;
                endDate = soccerMatch.getGameDate().plusYears(1);
                betHomeCount = 0;
                betDrawCount = 0;
                betAwayCount = 0;
                winHome = 0;
                winDraw = 0;
                winAway = 0;
            }

            // Recalculates only once a match is strictly later than recalcDate. Example: a first
            // match on 1 January gives a recalcDate of 15 January; a match on 16 January triggers
            // a recalculation and moves recalcDate to 30 January.
            if (recalcDate.isBefore(soccerMatch.getGameDate())) {
                int prevBestLookbackHome = bestHomeLookback;
                int prevBestLookbackDraw = bestDrawLookback;
                int prevBestLookbackAway = bestAwayLookback;
                int prevBestMarginHome = bestHomeMargin;
                int prevBestMarginDraw = bestDrawMargin;
                int prevBestMarginAway = bestAwayMargin;

                CalculateLookback(leagueId, soccerMatch.getGameDate(), daysInPast);

                recalcDate = soccerMatch.getGameDate().plusDays(recalcDays);
            }

            // Only the home team's earlier home games are used. Sorted newest first, limit keeps
            // the latest bestHomeLookback of them. awayMatches likewise uses the away team's
            // earlier away games.
            List<SoccerMatch> homeMatches = matches.stream().filter(p -> (p.getGameDate().isBefore(soccerMatch.getGameDate())) && p.getHomeTeam().getTeamId() == soccerMatch.getHomeTeam().getTeamId())
                    .sorted((p1, p2) -> p2.getGameDate().compareTo(p1.getGameDate())).limit(bestHomeLookback).collect(Collectors.toList());
            List<SoccerMatch> awayMatches = matches.stream().filter(p -> (p.getGameDate().isBefore(soccerMatch.getGameDate())) && p.getAwayTeam().getTeamId() == soccerMatch.getAwayTeam().getTeamId())
                    .sorted((p1, p2) -> p2.getGameDate().compareTo(p1.getGameDate())).limit(bestAwayLookback).collect(Collectors.toList());

            // awayLosses counts home wins in the away team's away games, which are results that
            // favour today's home side. awayWins likewise favours the away side.
            long homeWins = homeMatches.stream().filter(p -> p.getHomeScore() > p.getAwayScore()).count();
            long homeLosses = homeMatches.stream().filter(p -> p.getHomeScore() < p.getAwayScore()).count();
            long homeDraws = homeMatches.stream().filter(p -> p.getHomeScore() == p.getAwayScore()).count();
            long awayWins = awayMatches.stream().filter(p -> p.getHomeScore() < p.getAwayScore()).count();
            long awayLosses = awayMatches.stream().filter(p -> p.getHomeScore() > p.getAwayScore()).count();
            long awayDraws = awayMatches.stream().filter(p -> p.getHomeScore() == p.getAwayScore()).count();

            // Shares of the pooled games. Example: 3 home wins in 5 home games plus 2 away losses
            // in 5 away games gives (3+2)/10*100 = 50, so homeOdds below is 2.0. With no earlier
            // games the division is 0/0, which yields NaN.
            float hemmaPercent = (homeWins + awayLosses) / Float.valueOf(homeMatches.size() + awayMatches.size()) * 100;
            float bortaPercent = (awayWins + homeLosses) / Float.valueOf(homeMatches.size() + awayMatches.size()) * 100;
            float likaPercent = (homeDraws + awayDraws) / Float.valueOf(homeMatches.size() + awayMatches.size()) * 100;

            // Fair odds are 100 over the percent. A percent of 0 gives Infinity, and NaN stays
            // NaN; both make the comparisons below false, so no bet is placed.
            float homeOdds = 100 / hemmaPercent;
            float drawOdds = 100 / likaPercent;
            float awayOdds = 100 / bortaPercent;

            // The stake is a fixed share of the current bank, so it grows and shrinks with the
            // bank.
            betAmount = bank * (betLevel);

            // A margin of 0 or less disables this outcome. Example: homeOdds of 2.0 with a margin
            // of 10 needs bookmaker odds of at least 2.2. The stake is taken first, and a win
            // returns stake times odds, which includes the stake itself.
            if (bestHomeMargin > 0 && homeOdds * (1 + bestHomeMargin / 100.0F) <= soccerMatch.getOdds1()) {
                bank -= betAmount;
                betHomeCount ++;
                if (soccerMatch.getHomeScore() > soccerMatch.getAwayScore()) {
                    winHome++;
                    bank += betAmount * soccerMatch.getOdds1();
                }
            }
            // Each outcome is checked on its own, so one match can carry up to three bets of the
            // same stake.
            if (bestDrawMargin > 0 && drawOdds * (1+ bestDrawMargin /100.0F) <= soccerMatch.getOddsX()) {
                bank -= betAmount;
                betDrawCount++;
                if (soccerMatch.getHomeScore() == soccerMatch.getAwayScore()) {
                    winDraw++;
                    bank += betAmount * soccerMatch.getOddsX();
                }
            }
            if (bestAwayMargin > 0 && awayOdds * (1 + bestAwayMargin /100.0F) <= soccerMatch.getOdds2() ) {
                bank -= betAmount;
                betAwayCount++;
                if (soccerMatch.getHomeScore() < soccerMatch.getAwayScore()) {
                    winAway++;
                    bank += betAmount * soccerMatch.getOdds2();
                }
            }

        }

        // The tallies were reset at each window change, so this covers only the last, possibly
        // partial, window.
        System.out.println("End of test reached with bank: " + bank + " Betted on: " + betHomeCount + "," + betDrawCount + "," + betAwayCount + " winPercent " +
                (betHomeCount > 0 ? winHome/ Float.valueOf(betHomeCount) : 0) + "," +
                (betDrawCount > 0 ? winDraw/ Float.valueOf(betDrawCount) : 0) + "," +
                (betAwayCount > 0 ? winAway/ Float.valueOf(betAwayCount) : 0));
        System.out.println("Ending Margins " + bestHomeMargin + ", " + bestDrawMargin + ", " + bestAwayMargin + System.lineSeparator() +
                "Best Lookback " + bestHomeLookback + ", " + bestDrawLookback + ", " + bestAwayLookback );
    }

    /**
     * Loads every match of leagueId with both team names joined in, ordered by ascending gameDate.
     * On SQLException the stack trace is printed and an empty list is returned.
     */
    private ArrayList<SoccerMatch> getMatches() {
        ArrayList<SoccerMatch> result = new ArrayList<>();

        String sql = "SELECT res.*, hTeam.name as homeTeamName, aTeam.name as awayTeamName " +
                "FROM SoccerResults as res " +
                "Join Team as hTeam ON res.homeTeamId = hTeam.id " +
                "Join Team as aTeam ON res.awayTeamId = aTeam.id " +
                "WHERE res.leagueId = ? " +
                "ORDER BY gameDate ASC";

        PreparedStatement stmt;
        try {
            stmt = getConnection().prepareStatement(sql);
            stmt.setInt(1, leagueId);
            result.addAll(super.getMatches(stmt));
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }


}
