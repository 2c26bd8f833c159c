/*
 * Tunes away-betting settings per team. For each away team in the last year's matches whose stored
 * away lookback or margin is not positive, it replays older training matches over a grid of
 * lookbacks and margins. The replay bets the away side when fair away odds, taken from the home
 * team's home losses and the away team's away wins and raised by the margin, are at most the
 * offered away odds. The pair with the best final bank is written into that team's TeamSettings
 * object and printed. The recent and training matches are split at one year before the current
 * time.
 */
package tests;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import objects.League;
import objects.SoccerMatch;
import objects.TeamSettings;

public class AwayTeamWinTest extends TestClass {

    ArrayList<Integer> recalcTeamsList = new ArrayList<>();
    private League leagueInfo;
    /**
     * Matches within the last year, oldest first; they only decide which away teams get tuned.
     */
    private ArrayList<SoccerMatch> matches;
    /**
     * Older matches, newest first; the replays and their lookback lists all draw from this list.
     */
    private ArrayList<SoccerMatch> trainMatches;

    @Override
    public void runTest() {
        matches = getMatches();
        trainMatches = getTrainMatches();
        leagueInfo = this.getLeagueInfoById();

        for (SoccerMatch soccerMatch : matches) {
            int homeTeamId = soccerMatch.getHomeTeam().getTeamId();
            int awayTeamId = soccerMatch.getAwayTeam().getTeamId();

            // Read again from the Team table for every match, so a team is read once for each of
            // its away matches.
            TeamSettings awayTeamValues = this.getTeamValues(awayTeamId);

            // A team that already holds a positive away lookback and margin keeps its stored
            // values.
            if (awayTeamValues.getLookbackAway() > 0 && awayTeamValues.getMarginAway() > 0) {
                continue;
            }

            // Passing false selects the team's away matches from the training set.
            awayTeamValues = calculateTeamValues(awayTeamValues, false);
        }

        System.out.println("Done with Away Team TEST");
    }

    /**
     * Replays the team's training matches on one side for each lookback and margin and keeps the
     * pair with the best final bank above the starting bank. bestLookBack stays 0 when no pair
     * beats it, and the settings are then returned unchanged.
     */
    private TeamSettings calculateTeamValues(TeamSettings teamSettings, boolean isHomeTeam) {
        ArrayList<SoccerMatch> teamMatches;
        if (isHomeTeam) {
            teamMatches = (ArrayList<SoccerMatch>) trainMatches.stream().filter(p -> p.getHomeTeam().getTeamId() == teamSettings.getTeamId()).collect(Collectors.toList());
        } else {
            teamMatches = (ArrayList<SoccerMatch>) trainMatches.stream().filter(p -> p.getAwayTeam().getTeamId() == teamSettings.getTeamId()).collect(Collectors.toList());
        }

        float bestBankResult = this.startingBank;
        int bestBetMargin = 0;
        int bestLookBack = 0;

        float betLevel = (this.bettingLevel / 100f);
        float betAmount = this.startingBank * betLevel;

        // Try every lookback and margin combination and keep the one ending with the best bank
        for (int lookback = 4; lookback < 25; lookback++) {
            // 21 lookbacks times 24 margins gives 504 replays per team.
            for (int margin = 1; margin < 25; margin++) {
                float betMarginDecimal = 1 + margin / 100f;
                float bank = startingBank;
                int betOnGameCount = 0;
                int wins = 0;

                // teamMatches keep the newest-first order of trainMatches, so each replay runs
                // from the most recent match backwards in time.
                for (SoccerMatch soccerMatch : teamMatches) {
                    // Filtering keeps the newest-first order, so limit(lookback) below takes the
                    // latest games before the match.
                    List<SoccerMatch> aktuellaMatcher = trainMatches.stream().filter(p -> p.getGameDate().isBefore(soccerMatch.getGameDate())).collect(Collectors.toList());

                    if (soccerMatch.getHomeScore() >= 0 && soccerMatch.getAwayScore() >= 0) {
                        // Hämta x minst från dagen
                        List<SoccerMatch> hemmaMatcher = aktuellaMatcher.stream().filter(p -> p.getHomeTeam().getTeamId() == soccerMatch.getHomeTeam().getTeamId())
                                .limit(lookback)
                                .collect(Collectors.toList());
                        // A home loss by the home team and an away win by the away team both count
                        // toward an away win; draws count only in the list sizes.
                        long hemmaForluster = hemmaMatcher.stream().filter(p -> p.getHomeScore() < p.getAwayScore()).count();
                        List<SoccerMatch> bortaMatcher = aktuellaMatcher.stream().filter(p -> p.getAwayTeam().getTeamId() == soccerMatch.getAwayTeam().getTeamId())
                                .limit(lookback)
                                .collect(Collectors.toList());
                        long bortaVinster = bortaMatcher.stream().filter(p -> p.getHomeScore() < p.getAwayScore()).count();

                        float awayWinPercent = ((bortaVinster + hemmaForluster) / Float.valueOf(hemmaMatcher.size() + bortaMatcher.size())) * 100;
                        // 2 home losses plus 3 away wins over 4 + 4 games is 62.5%, giving fair
                        // odds of 1.6, so margin 10 needs offered odds of at least 1.76. No
                        // earlier games give NaN and no wins give infinite odds; neither passes
                        // the test below.
                        float awayOdds = 100 / awayWinPercent;

                        // The stake is recomputed before every match: a bank of 1000 at level 2
                        // stakes 20, and after that loss 980 stakes 19.6.
                        betAmount = bank * betLevel;

                        if (awayOdds * betMarginDecimal <= soccerMatch.getOdds2()) {
                            betOnGameCount++;
                            bank = bank - betAmount;

                            if (soccerMatch.getAwayScore() > soccerMatch.getHomeScore()) {
                                wins++;
                                bank = bank + (betAmount * soccerMatch.getOdds2());
                            }
                        }
                    }
                }
                // The final bank of the run is compared. On a tie the later combination replaces
                // the earlier one.
                if (bank != startingBank) {
                    if (bestBankResult < bank) {
                        bestBetMargin = margin;
                        bestLookBack = lookback;
                        bestBankResult = bank;
                    } else if (bestBankResult == bank) {
                        bestBetMargin = margin;
                        bestLookBack = lookback;
                        bestBankResult = bank;
                    }
                }
            }
        }

        // Only a changed lookback triggers the update, and the margin is set along with it.
        if (bestLookBack > 0) {
            if (teamSettings.getLookbackAway() != bestLookBack) {
                System.out.println("Setting lookbackAway " + bestLookBack + " and margin " + bestBetMargin +
                        " for team " + teamSettings.getTeamName() + " with a bank of " + bestBankResult);
                teamSettings.setLookbackAway(bestLookBack);
                teamSettings.setMarginAway(bestBetMargin);
            }
        }

        return teamSettings;
    }

    /**
     * Reads one team row into a fresh TeamSettings; with no matching row or an SQLException, the
     * object comes back as constructed, without the team id set.
     */
    private TeamSettings getTeamValues(int teamId) {
        String sql = "SELECT * FROM Team WHERE id = ?";
        TeamSettings ts = new TeamSettings();

        try {
            PreparedStatement stmt = this.getConnection().prepareStatement(sql);
            stmt.setInt(1, teamId);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                ts.setTeamId(teamId);
                ts.setTeamName(rs.getString("name"));
                ts.setLookbackHome(rs.getInt("lookbackHome"));
                ts.setLookbackDraw(rs.getInt("lookbackDraw"));
                ts.setLookbackAway(rs.getInt("lookbackAway"));
                ts.setMarginHome(rs.getInt("marginHome"));
                ts.setMarginDraw(rs.getInt("marginDraw"));
                ts.setMarginAway(rs.getInt("marginAway"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return ts;
    }

    /**
     * Results dated within the last year by the database's NOW(), oldest first; on an SQLException
     * the trace is printed and an empty list is returned.
     */
    private ArrayList<SoccerMatch> getMatches() {
        ArrayList<SoccerMatch> result = new ArrayList<>();

        String sql = "SELECT res.*, hTeam.name as homeTeamName, aTeam.name as awayTeamName FROM SoccerResults as res "
                + "Join Team as hTeam ON res.homeTeamId = hTeam.id "
                + "Join Team as aTeam ON res.awayTeamId = aTeam.id "
                + "WHERE DATE(gameDate) > DATE_SUB(NOW(), INTERVAL 1 YEAR) AND res.leagueId = ? ORDER BY gameDate ASC";


        try {
            PreparedStatement stmt = this.getConnection().prepareStatement(sql);
            stmt.setInt(1, this.leagueId);
            result.addAll(super.getMatches(stmt));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Results older than a year, newest first; this descending order is what makes limit in the
     * replays take the latest games.
     */
    private ArrayList<SoccerMatch> getTrainMatches() {
        ArrayList<SoccerMatch> result = new ArrayList<>();

        String sql = "SELECT res.*, hTeam.name as homeTeamName, aTeam.name as awayTeamName FROM SoccerResults as res "
                + "Join Team as hTeam ON res.homeTeamId = hTeam.id "
                + "Join Team as aTeam ON res.awayTeamId = aTeam.id "
                + "WHERE DATE(gameDate) < DATE_SUB(NOW(), INTERVAL 1 YEAR) AND res.leagueId = ? ORDER BY gameDate DESC";

        try {
            PreparedStatement stmt = this.getConnection().prepareStatement(sql);
            stmt.setInt(1, this.leagueId);
            result.addAll(super.getMatches(stmt));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
}
