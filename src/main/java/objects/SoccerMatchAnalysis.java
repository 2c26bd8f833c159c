/*
 * Computes form statistics for one match from earlier results in the SoccerResults table and turns
 * them into win percentages. Each query method binds the home or away team's id and league id and
 * keeps only games before this match's date. It takes the most recent N rows, newest first, and
 * tallies goals or results in Java. calculateWinPercentages computes home-minus-away differences
 * of these tallies, using lookbacks from the league's settings, and passes them to GuiMysql
 * statistics calls that all receive one Percentages object. The league table is loaded lazily and
 * reused while the game date stays the same.
 */
package objects;

import data.GuiMysql;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Optional;

public class SoccerMatchAnalysis extends SoccerMatch implements Serializable {
    /**
     * Taken from GuiMysql.getInstance() in the constructor; every query method here gets its
     * connection from it.
     */
    GuiMysql database;
    /**
     * Standings for the league on this match's date; a team's position is its index in this list.
     */
    private List<TeamStanding> leagueTable;
    /**
     * Date for which leagueTable was loaded; null until the first load, so the first table lookup
     * always queries.
     */
    private LocalDate leagueTableUpdated;
    /**
     * Also overwritten by getScoringDiffLastGames, not only by the setter.
     */
    private int scoringDiffValue;
    private int scoringTotal;
    private int winCount;
    private int winLossRatio;
    private String percentages;
    /**
     * Set by calculateWinPercentages and returned lazily by getCalculatedPercentages; null until
     * then.
     */
    Percentages calculatedPercentages;
    private int scoringTotalValue;

    public SoccerMatchAnalysis(SoccerMatch match) {
        // Copies the given match into the inherited fields, then attaches the database handle used
        // by every query below.
        this.setMatchData(match);
        this.database = GuiMysql.getInstance();
    }

    public int getWinLossRatio() {
        return winLossRatio;
    }

    public String getPercentages(){
        return percentages;
    }
    public void setPercentages(String value){
        percentages = value;
    }


    public void setWinLossRatio(int winLossRatio) {
        this.winLossRatio = winLossRatio;
    }

    public int getWinCount() {
        return winCount;
    }

    public void setWinCount(int winCount) {
        this.winCount = winCount;
    }

    public int getScoringTotal() {
        return scoringTotal;
    }

    public void setScoringTotal(int scoringTotal) {
        this.scoringTotal = scoringTotal;
    }

    public int getScoringDiffValue() {
        return scoringDiffValue;
    }

    public void setScoringDiffValue(int scoringDiffValue) {
        this.scoringDiffValue = scoringDiffValue;
    }

    /**
     * Retrieves the scoring difference between the home team and the away team at the last games.
     *
     * @param gamesLookback The number of games to consider for the scoring difference calculation.
     * @return The scoring difference.
     */
    public int getScoringDiffLastGames(int gamesLookback) {
        int scoringDiff = 0;
        // Two subqueries: the home team's last N home games and the away team's last N away games,
        // both before this match's day. UNION merges them and drops identical rows, so a meeting
        // of the two teams that both subqueries find is read once.
        String sql = "SELECT * FROM (SELECT * FROM SoccerResults WHERE homeTeamId = ? AND leagueId = ? AND DATE(gameDate) < ? ORDER BY gameDate DESC LIMIT ?) ht " +
                "UNION " +
                "(SELECT * FROM SoccerResults WHERE awayTeamId = ? AND leagueId = ? AND DATE(gameDate) < ? ORDER BY gameDate DESC LIMIT ?);";
        int homeRes = 0;
        int awayRes = 0;
        try (PreparedStatement stat = database.getDbConnection().prepareStatement(sql);) {
            stat.setInt(1, this.getHomeTeam().getTeamId());
            stat.setInt(2, this.getHomeTeam().getTeamLeagueId());
            stat.setString(3, this.getGameDate().format(DateTimeFormatter.ISO_LOCAL_DATE));
            stat.setInt(4, gamesLookback);
            stat.setInt(5, this.getAwayTeam().getTeamId());
            stat.setInt(6, this.getAwayTeam().getTeamLeagueId());
            stat.setString(7, this.getGameDate().format(DateTimeFormatter.ISO_LOCAL_DATE));
            stat.setInt(8, gamesLookback);

            ResultSet rs = stat.executeQuery();
            while (rs.next())
            {
                // Both checks run on every row, so a past meeting of these two teams can add to
                // both totals. Example with N=3: home goals at home of 2, 1 and 3 give 6, away
                // goals away of 1, 0 and 2 give 3, result 3.
                if (this.getHomeTeam().getTeamId() == rs.getInt("homeTeamId"))
                    homeRes = homeRes + rs.getInt("homeScore");
                if (this.getAwayTeam().getTeamId() == rs.getInt("awayTeamId"))
                    awayRes = awayRes + rs.getInt("awayScore");
            }
        } catch (SQLException e) {
            // On a SQL error the partial sums are kept, and their difference is still stored and
            // returned.
            e.printStackTrace();
        }
        // Stored as a side effect, so getScoringDiffValue reflects the last call.
        this.scoringDiffValue = homeRes - awayRes;
        return this.scoringDiffValue;
    }

    /**
     * Retrieves the total scoring of a team for the given number of games.
     *
     * @param gamesLookback Number of previous games to consider.
     * @param homeTeam      True if the home team's score is to be considered, false for the away team's score.
     * @return The total scoring of the team.
     */
    public int scoringTotal(int gamesLookback, boolean homeTeam) {
        int result = 0;
        // Selects the team's last N league games on either side, newest first, with gameDate
        // before this match's date.
        String sql = "SELECT * FROM ( " +
                "SELECT * " +
                "FROM SoccerResults " +
                "WHERE (homeTeamId = ? OR awayTeamId = ?) " +
                "AND leagueId = ? " +
                "AND gameDate < ? " +
                ") AS CombinedResults " +
                "ORDER BY gameDate DESC " +
                "LIMIT ?";
        try (PreparedStatement stat = database.getDbConnection().prepareStatement(sql);) {
            Team team;
            if(homeTeam)
                team = this.getHomeTeam();
            else
                team = this.getAwayTeam();
            stat.setInt(1, team.getTeamId());
            stat.setInt(2, team.getTeamId());
            stat.setInt(3, team.getTeamLeagueId());
            stat.setString(4, this.getGameDate().format(DateTimeFormatter.ISO_LOCAL_DATE));
            stat.setInt(5, gamesLookback);
            ResultSet rs = stat.executeQuery();
            while (rs.next())
            {
                // Adds whichever score belongs to the team in each row; a 2-1 home win and a 0-3
                // away loss sum to 2.
                if(rs.getInt("homeTeamId") == team.getTeamId())
                    result += rs.getInt("homeScore");
                else if (rs.getInt("awayTeamId") == team.getTeamId())
                    result += rs.getInt("awayScore");
            }
        } catch (SQLException e) {
            // On error the goals summed so far are returned.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Retrieves the position of a team in the league table.
     *
     * @param homeTeam true if the home team is being queried, false if the away team is being queried
     * @return the position of the specified team in the league table
     */
    public int getTablePosition(boolean homeTeam) {
        int result = 0;
        // Refreshes the cached table first if the game date changed.
        updateLeagueTable();
        // Teams are matched by name, not id, and the first equal name is taken.
        Optional<TeamStanding> standingOptional = this.leagueTable.stream()
                .filter(p -> p.getTeamName().equals(homeTeam ? this.getHomeTeam().getTeamName() : this.getAwayTeam().getTeamName()))
                .findFirst();

        if (standingOptional.isPresent()) {
            TeamStanding standing =
                    standingOptional.get();
            // Zero-based index in the list; a team that is not found leaves the result at 0.
            result = this.leagueTable.indexOf(standing);
        }
        return result;
    }

    private void updateLeagueTable() {
        // Reloads only when no table is cached or the cached one was for a different date, so
        // repeated lookups for one match query once.
        if(leagueTableUpdated == null || !leagueTableUpdated.isEqual(this.getGameDate().toLocalDate())) {
            // The home team's league and country id select the table, together with the season and
            // the match date.
            leagueTable = database.getLeagueTable(this.getHomeTeam().getTeamLeagueId(), this.getSeason(), this.getHomeTeam().getCountryId(),  this.getGameDate().format(DateTimeFormatter.ISO_LOCAL_DATE));
            leagueTableUpdated = this.getGameDate().toLocalDate();
        }
    }

    /**
     * Difference between the home team's and the away team's index in the league table,
     * or 0 if either team is missing from the table.
     */
    public int diffInStanding(){
        int result = 0;
        updateLeagueTable();
        Optional<TeamStanding> homeTeamStandingOptional = this.leagueTable.stream()
                .filter(p -> p.getTeamName().equals(this.getHomeTeam()
                        .getTeamName())).findFirst();
        Optional<TeamStanding> awayTeamStandingOptional = this.leagueTable.stream()
                .filter(p -> p.getTeamName().equals(this.getAwayTeam().getTeamName())).findFirst();
        if (homeTeamStandingOptional.isPresent() && awayTeamStandingOptional.isPresent()) {
            TeamStanding homeStanding =
                    homeTeamStandingOptional.get();
            TeamStanding awayStanding =
                    awayTeamStandingOptional.get();

            // Example: home team at index 2 and away team at index 7 give -5; a negative value
            // means the home team is listed above the away team.
            result = this.leagueTable.indexOf(homeStanding) - this.leagueTable.indexOf(awayStanding);
        }
        return result;
    }

    public int winLossRatio(int gamesLookback, boolean homeTeam) {
        int result = 0;
        Team team = homeTeam ? this.getHomeTeam() : this.getAwayTeam();
        // Picks the id column, so only games the team played on the same side as in this match are
        // counted.
        String teamSql = homeTeam ? "homeTeamId = ? " : "awayTeamId = ? ";
        String sql = "SELECT * FROM SoccerResults " +
                "WHERE " + teamSql +
                "AND leagueId = ? " +
                "AND DATE(gameDate) < ? " +
                "ORDER BY gameDate DESC " +
                "LIMIT ?";

        try (PreparedStatement stat = database.getDbConnection().prepareStatement(sql);) {
            stat.setInt(1, team.getTeamId());
            stat.setInt(2, team.getTeamLeagueId());
            stat.setString(3, this.getGameDate().format(DateTimeFormatter.ISO_LOCAL_DATE));
            stat.setInt(4, gamesLookback);
            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                int homeScore = rs.getInt("homeScore");
                int awayScore = rs.getInt("awayScore");
                // Each win adds 1, each loss subtracts 1 and a draw leaves the total unchanged;
                // results W, D, L, W give 1.
                if (homeTeam) {
                    // Home team logic
                    if (homeScore > awayScore)
                        result++;
                    else if (homeScore < awayScore)
                        result--;
                } else {
                    // Away team logic
                    if (homeScore > awayScore)
                        result--;
                    else if (homeScore < awayScore)
                        result++;
                }
            }
        } catch (SQLException e) {
            // On error the tally so far is returned.
            e.printStackTrace();
        }
        return result;
    }

    public int winLossRatioHomeAndAway(int gamesLookback, boolean homeTeam) {
        int result = 0;
        String sql = "SELECT * FROM SoccerResults "+
                "WHERE (homeTeamId = ? OR awayTeamId = ?) "+
                "AND leagueId = ? "+
                "AND DATE(gameDate) < ? "+
                "ORDER BY gameDate DESC "+
                "LIMIT ?";
        Team team = homeTeam ? this.getHomeTeam() : this.getAwayTeam();

        try (PreparedStatement stat = database.getDbConnection().prepareStatement(sql)) {
            stat.setInt(1, team.getTeamId());
            stat.setInt(2, team.getTeamId());
            stat.setInt(3, team.getTeamLeagueId());
            stat.setString(4, this.getGameDate().format(DateTimeFormatter.ISO_LOCAL_DATE));
            stat.setInt(5, gamesLookback);
            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                // Counts the team's games on either side. A win adds 1 and anything else, draws
                // included, subtracts 1, so W, D, L, W gives 0.
                if (rs.getInt("homeTeamId") == team.getTeamId()) {
                    if (rs.getInt("homeScore") > rs.getInt("awayScore"))
                        result++;
                    else
                        result--;
                } else if (rs.getInt("awayTeamId") == team.getTeamId()) {
                    if (rs.getInt("awayScore") > rs.getInt("homeScore"))
                        result++;
                    else
                        result--;
                }
                else
                    result--;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public float goalsScoredHomeAndAway(boolean homeTeam, int gameLookback){
        int result = 0;
        Team team = homeTeam? this.getHomeTeam() : this.getAwayTeam();
        String sql = "SELECT * " +
                "FROM SoccerResults " +
                "WHERE (" + (homeTeam? "home" : "away") + "TeamId = ?) " +
                "  AND leagueId = ? " +
                "  AND DATE(gameDate) < ? " +
                "ORDER BY gameDate DESC " +
                "LIMIT ?";
        try (PreparedStatement stat = database.getDbConnection().prepareStatement(sql);) {
            stat.setInt(1, team.getTeamId());
            stat.setInt(2, team.getTeamLeagueId());
            stat.setString(3, this.getGameDate().format(DateTimeFormatter.ISO_LOCAL_DATE));
            stat.setInt(4, gameLookback);
            ResultSet rs = stat.executeQuery();
            while (rs.next())
            {
                if(rs.getInt("homeTeamId") == team.getTeamId())
                    result += rs.getInt("homeScore");
                if (rs.getInt("awayTeamId") == team.getTeamId())
                    result += rs.getInt("awayScore");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Divides by the requested lookback, not by the number of rows found, then doubles, rounds
        // to one decimal and halves, giving steps of 0.05. Example: 8 goals over 6 games gives
        // 1.333, doubled 2.667, rounded 2.7, halved 1.35.
        BigDecimal res = BigDecimal.valueOf(((float)result / gameLookback) * 2);
        res = res.setScale(1, RoundingMode.HALF_UP);
        DecimalFormat df = new DecimalFormat("#.00");
        // The output of the two-decimal format depends on the locale; replacing a decimal comma
        // with a dot lets Float.valueOf parse it.
        return Float.valueOf(df.format(res.floatValue() / 2).replaceAll(",", "."));
    }
    public int goalsScoredHomeOrAway(boolean homeTeam, int gameLookback){
        int result = 0;
        Team team = homeTeam ? this.getHomeTeam() : this.getAwayTeam();
        // Used both to build the column names and to read the result, so the SELECT returns only
        // that side's score.
        String homeOrAway = homeTeam? "home" : "away";
        String sql = "SELECT " + homeOrAway + "Score " +
                "FROM SoccerResults " +
                "WHERE " + homeOrAway + "TeamId = ? " +
                "AND leagueId = ? " +
                "AND DATE(gameDate) < ? " +
                "ORDER BY gameDate DESC " +
                "LIMIT ?";
        try (PreparedStatement stat = database.getDbConnection().prepareStatement(sql)) {
            stat.setInt(1, team.getTeamId());
            stat.setInt(2, team.getTeamLeagueId());
            stat.setString(3, this.getGameDate().format(DateTimeFormatter.ISO_LOCAL_DATE));
            stat.setInt(4, gameLookback);
            ResultSet rs = stat.executeQuery();
            while (rs.next())
            {
                // Sums raw goals without averaging; scores of 1, 0 and 2 give 3.
                result += rs.getInt(homeOrAway + "Score");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getScoringTotalValue() {
        return scoringTotalValue;
    }

    public void setScoringTotalValue(int value) {
        this.scoringTotalValue = value;
    }

    public Percentages calculateWinPercentages() {
        // Assigned to the field at once, so getCalculatedPercentages returns this object
        // afterwards.
        calculatedPercentages = new Percentages();
        // The league settings supply the lookback for each statistic.
        League leagueInfo = database.getLeagueInfo(this.getHomeTeam().getTeamLeagueId());

        // Home and away goal totals over the same lookback; their difference is passed to the goal
        // statistic.
        int homeScore = scoringTotal(leagueInfo.getScoringTotal(), true);
        int awayScore = scoringTotal(leagueInfo.getScoringTotal(), false);
        // Each database call receives calculatedPercentages, the league id, the lookback used and
        // the home-minus-away difference computed with it.
        database.getTotalGoalStat(calculatedPercentages, leagueInfo.getLeagueId(), leagueInfo.getScoringTotal(), (homeScore - awayScore));
        // This call to getScoringDiffLastGames also overwrites scoringDiffValue.
        database.getScoringDiffLastGames(calculatedPercentages, leagueInfo.getLeagueId(), leagueInfo.getScoringDiffLastGame(), getScoringDiffLastGames(leagueInfo.getScoringDiffLastGame()));
        int winLossHAHome = this.winLossRatioHomeAndAway(leagueInfo.getWinLossRatioHomeAndAway(), true);
        int winLossHAAway = this.winLossRatioHomeAndAway(leagueInfo.getWinLossRatioHomeAndAway(), false);
        database.getWinLossRatioHomeAndAwayStatistics(calculatedPercentages, leagueInfo.getLeagueId(), leagueInfo.getWinLossRatioHomeAndAway(), (winLossHAHome - winLossHAAway));
        int winLossHome = this.winLossRatio(leagueInfo.getWinLossRatio(), true);
        int winLossAway = this.winLossRatio(leagueInfo.getWinLossRatio(), false);
        this.winLossRatio(leagueInfo.getWinLossRatio(), false);
        database.getWinLossRatioStatisticsGames(calculatedPercentages, leagueInfo.getLeagueId(), leagueInfo.getWinLossRatio(), (winLossHome - winLossAway));
        // Runs last, after all four statistic calls have received the object.
        calculatedPercentages.calculatePercentages();
        return calculatedPercentages;
    }

    public Percentages getCalculatedPercentages() {
        // Computes once on first access; later calls return the stored object until
        // setCalculatedPercentages replaces it.
        if(calculatedPercentages == null){
            calculatedPercentages = calculateWinPercentages();
        }
        return calculatedPercentages;
    }

    public void setCalculatedPercentages(Percentages calculatedPercentages) {
        this.calculatedPercentages = calculatedPercentages;
    }


}
