package data;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import mysql.Mysql;

import objects.BetDTO;
import objects.League;
import objects.OverUnder;
import objects.Percentages;
import objects.SoccerMatch;
import objects.SoccerMatchAnalysis;
import objects.SoccerMatchCalcBestValue;
import objects.Team;
import objects.TeamResults;
import objects.TeamStanding;
import objects.bets.Bet;

import org.eclipse.jetty.util.log.Log;

/**
 * The SQL below uses MySQL/MariaDB features such as backtick identifiers, ON DUPLICATE KEY UPDATE,
 * DATE(), CTEs and window functions, so the connection from Mysql must reach such a server.
 */
public class GuiMysql extends Mysql {
    /**
     * Column names shared by the SQL builders and the ResultSet readers; one constant feeds both
     * the generated SQL and the label read back, so it must match the real column or alias in
     * every query that uses it.
     */
    private static final String SEASON = "season";
    private static final String AWAY_SCORE = "awayScore";
    private static final String HOME_SCORE = "homeScore";
    private static final String COUNTRY_NAME = "countryName";
    private static final String ODDS_1 = "odds1";
    private static final String ODDS_X = "oddsX";
    private static final String ODDS_2 = "odds2";
    private static final String DRAWS = "draws";
    /**
     * Pattern used to format today's date when a caller passes no date; the resulting text is
     * compared with DATE(gameDate) in SQL, so callers' own date strings should follow the same
     * yyyy-MM-dd form.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String AWAY_TEAM_ID = "awayTeamId";
    private static final String HOME_TEAM_ID = "homeTeamId";
    private static final String LEAGUE_NAME = "leagueName";


    /**
     * Bucket width for round(): getStatsOverUnder snaps each expected-goals product to a multiple
     * of 0.2, and getIncrement hands the same value out so callers can build keys that line up
     * with these buckets.
     */
    private static final BigDecimal INCREMENT = BigDecimal.valueOf(0.2);
    /**
     * Created during class initialisation, so the constructor and its getConnection() call run
     * once before any caller can reach getInstance(); since the constructor catches nothing, an
     * unchecked exception from getConnection() surfaces as a class initialisation error.
     */
    private static final GuiMysql instance = new GuiMysql();
    /**
     * Public so code outside this class can read match rows with the same gameDate column label.
     */
    public static final String GAME_DATE = "gameDate";
    /**
     * Connection used by most methods; statements are opened per call in try-with-resources and
     * closed on exit, while no method here closes the connection itself.
     */
    private final Connection conn;

    /**
     * Protected rather than private, so a subclass can build its own instance; each construction
     * calls getConnection() once and keeps the result in conn.
     */
    protected GuiMysql() {
        conn = getConnection();
    }

    public static GuiMysql getInstance(){
        return instance;
    }

    /**
     * Inserts a bet linked to its match id and returns the key the database generated for it, or
     * -1 when the insert fails or no key comes back. The status is stored as the enum constant's
     * name, the same form getAnalysisBet and getAnalysisBets turn back into Bet.Status with
     * valueOf.
     */
    public int addAnalysisBet(Bet bet) {
        int newId = -1;
        String sql = "INSERT INTO AnalysisBetTable (matchId, bet, betAmount, betOdds, status) VALUES (?,?,?,?,?)";
        try (PreparedStatement stat = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            stat.setInt(1, bet.getMatch().getMatchId());
            stat.setString(2, bet.getBet());
            stat.setFloat(3, bet.getBetAmount());
            stat.setFloat(4, bet.getBetOdds());
            stat.setString(5, bet.getStatus().name());

            stat.execute();

            // A single-row insert yields one generated key; the loop keeps the last one read, and
            // newId stays -1 when the driver returns none.
            ResultSet generatedKeys = stat.getGeneratedKeys();
            while (generatedKeys.next()) {
                newId = generatedKeys.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return newId;
    }

    /**
     * Records one bet of a series as not done. The game is found by team names, date, country and
     * league through getGameId, so when that lookup finds nothing, or fails and prints its error,
     * this row is still inserted with gameId -1.
     */
    public void addBetSeries(BetDTO bet) {
        String sql = "INSERT INTO ActiveBets (series, gameId, betType, bet, odds, done) VALUES (?, ?, ?, ?, ?, ?)";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, bet.getBetSeries());
            stat.setInt(2, getGameId(bet.getHomeTeam(), bet.getAwayTeam(), bet.getGameDate(), bet.getCountryId(),
                    bet.getLeagueId()));
            stat.setString(3, bet.getBetType());
            stat.setFloat(4, bet.getBet());
            stat.setFloat(5, bet.getOdds());
            // New series entries always start with done false, which is the state
            // getBetSeries(false) lists.
            stat.setBoolean(6, false);

            stat.execute();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one stored bet with its match, resolving both teams through getTeam (two extra
     * queries) and copying league and country names from the home team. Returns null when no bet
     * has that id or the query fails; Bet.Status.valueOf throws IllegalArgumentException, which
     * this catch block does not handle, if the stored status is not an enum constant name.
     */
    public Bet getAnalysisBet(int betId) {
        Bet result = null;
        String sql = "SELECT * FROM AnalysisBetTable abt INNER JOIN SoccerResults sr ON abt.matchId = sr.id WHERE abt" +
                ".id = ?";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, betId);

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                Team homeTeam = getTeam(rs.getInt(HOME_TEAM_ID));
                Team awayTeam = getTeam(rs.getInt(AWAY_TEAM_ID));

                // The match id is taken from the bet's matchId column because SELECT * over the
                // join returns an id column from both tables. LocalDateTime.parse accepts only
                // ISO-8601 text with a T between date and time; any other text throws
                // DateTimeParseException, which is not caught here.
                SoccerMatch match = new SoccerMatch(rs.getInt("matchId"),
                                                    homeTeam, awayTeam,
                                                    rs.getFloat(ODDS_1),
                                                    rs.getFloat(ODDS_X),
                                                    rs.getFloat(ODDS_2),
                                                    rs.getInt(HOME_SCORE),
                                                    rs.getInt(AWAY_SCORE),
                                                    LocalDateTime.parse(rs.getString(GAME_DATE)),
                                                    rs.getString(SEASON));
                // getTeam returns null for an id without a Team, Country or League row, and these
                // two calls then throw NullPointerException out of the method.
                match.setLeagueName(homeTeam.getTeamLeague());
                match.setCountryName(homeTeam.getCountryName());

                result = new Bet(rs.getInt("id"), match, rs.getString("bet"), rs.getFloat("betAmount"),
                        rs.getFloat("betOdds"), Bet.Status.valueOf(rs.getString("status")), rs.getInt("coveredBetId"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Lists bets whose status is LOST, OPEN or COVERED, each with its match rebuilt as in
     * getAnalysisBet; other statuses are left out. Every row costs two getTeam queries, so n bets
     * take 1 + 2n queries.
     */
    public List<Bet> getAnalysisBets() {
        List<Bet> result = new ArrayList<>();
        String sql = "SELECT * FROM AnalysisBetTable abt INNER JOIN SoccerResults sr ON abt.matchId = sr.id WHERE " +
                "status IN ('LOST', 'OPEN', 'COVERED')";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            ResultSet rs = stat.executeQuery();

            while (rs.next()) {
                Team homeTeam = getTeam(rs.getInt(HOME_TEAM_ID));
                Team awayTeam = getTeam(rs.getInt(AWAY_TEAM_ID));

                SoccerMatch match = new SoccerMatch(rs.getInt("matchId"),
                                                    homeTeam, awayTeam,
                                                    rs.getFloat(ODDS_1),
                                                    rs.getFloat(ODDS_X),
                                                    rs.getFloat(ODDS_2),
                                                    rs.getInt(HOME_SCORE),
                                                    rs.getInt(AWAY_SCORE),
                                                    LocalDateTime.parse(rs.getString(GAME_DATE)),
                                                    rs.getString(SEASON));
                match.setLeagueName(homeTeam.getTeamLeague());
                match.setCountryName(homeTeam.getCountryName());

                result.add(new Bet(rs.getInt("id"), match, rs.getString("bet"), rs.getFloat("betAmount"),
                        rs.getFloat("betOdds"), Bet.Status.valueOf(rs.getString("status")), rs.getInt("coveredBetId")));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lists every bet whose status is not OPEN, using explicit aliases (soccerMatchId, betId) so
     * the match id and bet id cannot collide as they do under SELECT *. The league name comes from
     * the League join rather than from the team, no country name is set, and each Bet is built
     * without status or covered id.
     */
    public List<Bet> getAnalysisBetStatistics() {
        List<Bet> result = new ArrayList<>();
        String sql = "SELECT sr.id as soccerMatchId, ht.id as homeTeamId, awt.id as awayTeamId, sr.odds1, sr.oddsX, " +
                "sr.odds2, " +
                "sr.homeScore, sr.awayScore, sr.gameDate, sr.season, l" +
                ".name as leagueName, abt.id as betId, abt.bet, " +
                "abt.betAmount, abt.betOdds " +
                "FROM AnalysisBetTable abt " +
                "INNER JOIN SoccerResults sr ON abt.matchId = sr.id " +
                "INNER JOIN Team ht ON ht.id = sr.homeTeamId " +
                "INNER JOIN Team awt ON awt.id = sr.awayTeamId " +
                "INNER JOIN League l ON l.id = sr.leagueId " +
                "WHERE abt.status != 'OPEN'";

        try (PreparedStatement stat = getConnection().prepareStatement(sql)) {
            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                Team homeTeam = getTeam(rs.getInt(HOME_TEAM_ID));
                Team awayTeam = getTeam(rs.getInt(AWAY_TEAM_ID));
                SoccerMatch match = new SoccerMatch(rs.getInt("soccerMatchId"),
                                                    homeTeam,
                                                    awayTeam,
                                                    rs.getFloat(ODDS_1),
                                                    rs.getFloat(ODDS_X),
                                                    rs.getFloat(ODDS_2),
                                                    rs.getInt(HOME_SCORE),
                                                    rs.getInt(AWAY_SCORE),
                                                    LocalDateTime.parse(rs.getString(GAME_DATE)),
                                                    rs.getString(SEASON));
                match.setLeagueName(rs.getString(LEAGUE_NAME));

                Bet bet = new Bet(rs.getInt("betId"), match, rs.getString("bet"), rs.getFloat("betAmount"),
                        rs.getFloat("betOdds"));
                result.add(bet);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Averages over all seasons of the team's away matches that have an away score: index 0 is
     * goals scored (awayScore), index 1 goals conceded (homeScore). An aggregate without GROUP BY
     * yields exactly one row, so with no matches the list still holds two entries, both 0 because
     * getFloat reads SQL NULL as 0; only a failed query gives an empty list.
     */
    public List<Float> getAvgAwayScore(int teamId) {
        ArrayList<Float> returnValue = Lists.newArrayList();
        String sql = "SELECT AVG(" + HOME_SCORE + ") as avgConceded, AVG(" + AWAY_SCORE + ") as avgScored FROM " +
                     "SoccerResults WHERE "+ AWAY_SCORE + " != -1 AND " + AWAY_TEAM_ID +" = ?";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, teamId);

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                returnValue.add(rs.getFloat("avgScored"));
                returnValue.add(rs.getFloat("avgConceded"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * An empty date selects the league's latest season and counts matches before today.
     */
    public List<Float> getAvgAwayScoreThisSeason(int teamId, int countryId, int leagueId) {
        return getAvgAwayScoreThisSeason(teamId, countryId, leagueId, "");
    }

    /**
     * Away goals scored and conceded in one season, counting only away matches on days strictly
     * before gameDate. The season is the one the league played on gameDate, unless gameDate is
     * empty or that season equals getLastSeason, when the latest season is used. When no league
     * match falls on gameDate, getSeasonFromDate gives an empty string, which differs from the
     * latest season and is bound as is; no row then matches and both averages read as 0.
     */
    public List<Float> getAvgAwayScoreThisSeason(int teamId, int countryId, int leagueId, String gameDate) {
        ArrayList<Float> returnValue = Lists.newArrayList();
        String sql = "SELECT AVG(" + HOME_SCORE + ") as avgConcededSeason, AVG(" + AWAY_SCORE + ") as avgScoredSeason FROM " +
                     "SoccerResults WHERE "+ AWAY_SCORE + " != -1 AND " + AWAY_TEAM_ID + " = ? AND " + SEASON + " = ? AND DATE(" + GAME_DATE + ") < ? ORDER BY " + GAME_DATE + " ASC";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, teamId);
            // getSeasonFromDate runs a query on every call, so this test plus the branch below
            // query it twice and getLastSeason once or twice per call.
            if (!Strings.isNullOrEmpty(gameDate)
                && !getSeasonFromDate(countryId, leagueId, gameDate).equals(getLastSeason(countryId, leagueId))) {
                String seasonFromDate = getSeasonFromDate(countryId, leagueId, gameDate);
                stat.setString(2, seasonFromDate);
            } else {
                stat.setString(2, getLastSeason(countryId, leagueId));
            }
            // With no date the cut-off is today in yyyy-MM-dd in the JVM's default time zone, and
            // the strict < leaves today's own matches out.
            if (Strings.isNullOrEmpty(gameDate)) {
                stat.setString(3, new SimpleDateFormat(DATE_FORMAT).format(new Date()));
            } else {
                stat.setString(3, gameDate);
            }
            ResultSet rs = stat.executeQuery();
            // Index 0 is goals scored (awayScore) and index 1 goals conceded (homeScore), the same
            // order as getAvgAwayScore.
            while (rs.next()) {
                returnValue.add(rs.getFloat("avgScoredSeason"));
                returnValue.add(rs.getFloat("avgConcededSeason"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return returnValue;
    }


    /**
     * Home counterpart of getAvgAwayScore: over all seasons of the team's home matches with a home
     * score, index 0 is average homeScore (scored) and index 1 average awayScore (conceded), both
     * 0 when there are no matches.
     */
    public List<Float> getAvgHomeScore(int teamId) {
        ArrayList<Float> returnValue = Lists.newArrayList();
        String sql = "SELECT AVG(" + HOME_SCORE + ") as avgScored, AVG(" + AWAY_SCORE + ") as avgConceded FROM " +
                     "SoccerResults WHERE " + HOME_SCORE + " != -1 AND " + HOME_TEAM_ID + " = ?";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, teamId);

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                returnValue.add(rs.getFloat("avgScored"));
                returnValue.add(rs.getFloat("avgConceded"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * An empty date selects the league's latest season and counts matches before today.
     */
    public List<Float> getAvgHomeScoreThisSeason(int teamId, int countryId, int leagueId) {
        return getAvgHomeScoreThisSeason(teamId, countryId, leagueId, "");
    }

    /**
     * Home counterpart of the dated away-season query, with the same season choice and date
     * cut-off, averaging the team's home matches and returning [scored, conceded].
     */
    public List<Float> getAvgHomeScoreThisSeason(int teamId, int countryId, int leagueId, String gameDate) {
        ArrayList<Float> returnValue = Lists.newArrayList();
        String sql = "SELECT AVG(" + HOME_SCORE + ") as avgScoredSeason, AVG(" + AWAY_SCORE + ") as avgConcededSeason FROM " +
                     "SoccerResults WHERE " + HOME_SCORE + " != -1 AND " + HOME_TEAM_ID + " = ? AND " + SEASON + " = ? AND DATE(" + GAME_DATE + ") < ? ORDER BY " + GAME_DATE + " ASC";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, teamId);

            if (!Strings.isNullOrEmpty(gameDate)
                && !getSeasonFromDate(countryId, leagueId, gameDate).equals(getLastSeason(countryId, leagueId))) {
                String seasonFromDate = getSeasonFromDate(countryId, leagueId, gameDate);
                stat.setString(2, seasonFromDate);
            } else {
                stat.setString(2, getLastSeason(countryId, leagueId));
            }
            if (Strings.isNullOrEmpty(gameDate)) {
                stat.setString(3, new SimpleDateFormat(DATE_FORMAT).format(new Date()));
            } else {
                stat.setString(3, gameDate);
            }
            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                returnValue.add(rs.getFloat("avgScoredSeason"));
                returnValue.add(rs.getFloat("avgConcededSeason"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return returnValue;
    }


    /**
     * Reads the BetBaseAmount row from the Settings name/value table as text; the result is an
     * empty string when the row is missing or the query fails, so a caller parsing it as a number
     * must handle that case.
     */
    public String getBetBaseAmount() {
        String sql = "SELECT value FROM Settings WHERE name = ?";
        String result = "";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setString(1, "BetBaseAmount");

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                result = rs.getString("value");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lists series bets whose done flag equals the argument, joined to their match and both team
     * names, ordered by series number and, inside one series, newest game first. Team names fill
     * both the team fields and the match label.
     */
    public List<BetDTO> getBetSeries(boolean includeInactive) {
        List<BetDTO> result = new ArrayList<>();
        String sql = "SELECT ab.*, sr." + GAME_DATE + " as " + GAME_DATE + ", sr.id as gameId, sr" +
                     ".homeScore as homeScore, sr.awayScore as awayScore, ht.name as homeTeam, aw.name as awayTeam "
                     + "FROM ActiveBets ab INNER JOIN SoccerResults sr ON ab.gameId = sr.id INNER JOIN Team ht ON sr" +
                     ".homeTeamId = ht.id INNER JOIN Team aw ON sr.awayTeamId = aw.id WHERE done = ? ORDER BY series " +
                     "ASC, sr.gameDate DESC";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            // done is compared with the argument, so false lists open series entries and true
            // lists finished ones.
            stat.setBoolean(1, includeInactive);

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                BetDTO dto = new BetDTO();
                dto.setHomeTeam(rs.getString("homeTeam"));
                dto.setAwayTeam(rs.getString("awayTeam"));
                dto.setBet(rs.getFloat("bet"));
                dto.setBetType(rs.getString("betType"));
                dto.setBetSeries(rs.getInt("series"));
                dto.setGameId(rs.getInt("gameId"));
                dto.setMatch(rs.getString("homeTeam"), rs.getString("awayTeam"));
                dto.setOdds(rs.getFloat("odds"));
                // The label AwayScore differs in case from the awayScore alias; JDBC getters match
                // column labels without regard to case.
                dto.setResult(rs.getInt("homeScore"), rs.getInt("AwayScore"));
                dto.setGameDate(rs.getString(GAME_DATE));
                // Win amount is odds times stake in float arithmetic, for example odds 2.5 on a
                // stake of 10 gives 25.0.
                dto.setWinAmount(rs.getFloat("odds") * rs.getFloat("bet"));

                result.add(dto);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the highest series number in ActiveBets. MAX over an empty table gives one NULL row,
     * which getInt reads as 0, so an empty table returns 0 and -1 appears only when the query
     * fails.
     */
    public int getBetSeriesEndNumber() {
        int result = -1;
        String sql = "SELECT MAX(series) FROM ActiveBets";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                result = rs.getInt(1);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Every country as an (id, name) pair; with no ORDER BY the order is whatever the database
     * returns.
     */
    public List<SimpleEntry<Integer, String>> getCountries() {
        ArrayList<SimpleEntry<Integer, String>> countries = Lists.newArrayList();
        String sql = "SELECT id, name FROM Country";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                SimpleEntry<Integer, String> entry = new SimpleEntry<Integer, String>(rs.getInt("id"), rs.getString("name"));
                countries.add(entry);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return countries;
    }

    /**
     * Countries with at least one match on the given day, high-priority countries first and then
     * by name. An empty date means today in yyyy-MM-dd; a null date throws NullPointerException at
     * date.equals, which the SQLException handler does not catch.
     */
    public List<SimpleEntry<Integer, String>> getCountriesBySport(int sportId, String date) {
        String sql = "SELECT * FROM Country WHERE id IN (SELECT DISTINCT(countryId) FROM SoccerResults WHERE DATE" +
                     "("+GAME_DATE+") = ?) ORDER BY prio DESC, name ASC";
        ArrayList<SimpleEntry<Integer, String>> result = new ArrayList<>();

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            if (date.equals("")) {
                stat.setString(1, new SimpleDateFormat(DATE_FORMAT).format(new Date()));
            } else {
                stat.setString(1, date);
            }

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                result.add(new SimpleEntry<>(rs.getInt("id"), rs.getString("name")));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Finds a match id from team names: each name is resolved to a team inside the given country
     * and league, and the match must fall on the same calendar day as gameDate, since DATE() drops
     * any time part. Returns -1 when nothing matches or the query fails, and the last id read when
     * several matches qualify. If two teams share a name in that country and league, the scalar
     * subquery makes the database raise an error, which also ends in -1.
     */
    public int getGameId(String homeTeam, String awayTeam, String gameDate, int countryId, int leagueId) {
        int result = -1;
        String sql = "SELECT id FROM SoccerResults WHERE " + HOME_TEAM_ID + " = (SELECT id FROM Team WHERE name = ? AND countryId = ? AND leagueId = ?) AND " +
                     AWAY_TEAM_ID + " = (SELECT id FROM Team WHERE name = ? AND countryId = ? AND leagueId = ?) AND DATE("+GAME_DATE+") = DATE(?)";


        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setString(1, homeTeam);
            stat.setInt(2, countryId);
            stat.setInt(3, leagueId);
            stat.setString(4, awayTeam);
            stat.setInt(5, countryId);
            stat.setInt(6, leagueId);
            stat.setString(7, gameDate);

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                result = rs.getInt("id");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a histogram of goals per match for the league's latest season, keyed by homeScore +
     * awayScore with the number of matches as value; for example 12 matches ending 2-1, 3-0 or 0-3
     * give key 3 with value 12. Returns an empty map on failure.
     */
    public Map<Integer, Integer> getGoalAvgThisSeason(int leagueId, int countryId) {
        Map<Integer, Integer> returnValue = new HashMap<>();
        String goalsSql = "SELECT (" + HOME_SCORE + " + " + AWAY_SCORE + ") as totalGoals, count(*) as count FROM " +
                          "SoccerResults " +
                          " " +
                          "WHERE leagueId = ? AND countryId = ? AND " + SEASON + " = ? GROUP BY totalGoals ORDER BY totalGoals asc";
        try (PreparedStatement goalStmt = conn.prepareStatement(goalsSql)) {
            goalStmt.setInt(1, leagueId);
            goalStmt.setInt(2, countryId);
            // The season comes from getLastSeason, one extra query; if that returns an empty
            // string no rows match and the map stays empty.
            goalStmt.setString(3, getLastSeason(countryId, leagueId));

            ResultSet goalRs = goalStmt.executeQuery();
            while (goalRs.next()) {
                int tg = goalRs.getInt("totalGoals");
                // A negative total can only come from a -1 placeholder score, so skipping it keeps
                // matches without a result out of the histogram.
                if (tg < 0){
                    continue;
                }
                int numGoals = goalRs.getInt("count");
                returnValue.put(tg, numGoals);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    public BigDecimal getIncrement() {
        return INCREMENT;
    }

    /**
     * Returns the greatest season value recorded for the league and country under the column's
     * sort order, or an empty string when there are no matches or the query fails; callers that
     * bind this empty string as a season then match no rows.
     */
    public String getLastSeason(Integer countryId, Integer leagueId) {

        String season = "";

        String sql = "SELECT " + SEASON + " FROM SoccerResults WHERE leagueId = ? AND countryId = ? ORDER BY " + SEASON + " DESC limit 1";

        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setInt(1, leagueId);
            stmt.setInt(2, countryId);

            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                season = rs.getString(SEASON);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return season;
    }

    /**
     * Average home goals and away goals per league match across all seasons on days before
     * gameDate, returned as [home, away]. As with the other single-row aggregates, no qualifying
     * matches still give one row, read as [0.0, 0.0].
     */
    public List<Float> getLeagueAvarages(int leagueId, int countryId, String gameDate) {
        ArrayList<Float> returnValue = Lists.newArrayList();
        String sql = "SELECT AVG(" + HOME_SCORE + ") avgHomeScore, AVG(" + AWAY_SCORE + ") as avgAwayScore FROM SoccerResults " +
                "WHERE leagueId = ? AND countryId = ? AND DATE(" + GAME_DATE + ") < DATE(?)";


        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, leagueId);
            stat.setInt(2, countryId);
            stat.setString(3, gameDate);

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                returnValue.add(rs.getFloat("avgHomeScore"));
                returnValue.add(rs.getFloat("avgAwayScore"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return returnValue;
    }

    /**
     * Loads one league's tuning values: the eight integer settings read by name, then
     * withBetSettings reads further columns from the same row while the cursor is still on it.
     * Returns null when no league has that id or the query fails.
     */
    public League getLeagueInfo(int leagueId) {
        String sql = "SELECT * FROM League WHERE id = ?";
        League result = null;

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, leagueId);
            ResultSet rs = stat.executeQuery();

            while (rs.next()) {
                result = new League(rs.getInt("id"),
                        rs.getString("name"),
                        rs.getInt("scoringDiffLastGame"),
                        rs.getInt("scoringTotal"),
                        rs.getInt("winLossRatioHomeAndAway"),
                        rs.getInt("winLossRatio"),
                        rs.getInt("drawDiffHomeAway"),
                        rs.getInt("drawDiffTotalGoals"),
                        rs.getInt("drawWinningForm"),
                        rs.getInt("drawWinningFormHomeAway")
                        ).withBetSettings(rs);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Looks a league up by exact name; if several leagues share the name, the last row read is
     * returned. It builds the League from the eight settings only, without the withBetSettings
     * step of the id overload.
     */
    public League getLeagueInfo(String teamLeague) {
        String sql = "SELECT * FROM League WHERE name = ?";
        League result = null;

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setString(1, teamLeague);
            ResultSet rs = stat.executeQuery();

            while (rs.next()) {
                result = new League(rs.getInt("id"),
                        rs.getString("name"),
                        rs.getInt("scoringDiffLastGame"),
                        rs.getInt("scoringTotal"),
                        rs.getInt("winLossRatioHomeAndAway"),
                        rs.getInt("winLossRatio"),
                        rs.getInt("drawDiffHomeAway"),
                        rs.getInt("drawDiffTotalGoals"),
                        rs.getInt("drawWinningForm"),
                        rs.getInt("drawWinningFormHomeAway")
                );
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Leagues of one sport in one country as (id, name) pairs sorted by name.
     */
    public List<SimpleEntry<Integer, String>> getLeagues(int sportId, int countryId) {
        ArrayList<SimpleEntry<Integer, String>> leagues = Lists.newArrayList();
        String sql = "SELECT id, name FROM League WHERE sportId = ? AND countryId = ? ORDER BY name ASC";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, sportId);
            stat.setInt(2, countryId);

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                SimpleEntry<Integer, String> entry = new SimpleEntry<Integer, String>(rs.getInt("id"), rs.getString("name"));
                leagues.add(entry);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return leagues;
    }

    /**
     * Every league whose country has prio = 1, with the country name from the Country join
     * (aliased cName) and the prio flag copied onto each League. On failure the generated SQL text
     * is printed before the stack trace so the statement can be inspected.
     */
    public List<League> getLeagues(int sportId) {
        List<League> result = new ArrayList<>();
        String sql = "SELECT l.*, c.name as cName FROM League l JOIN Country c ON l.countryId = c.id WHERE l.countryId IN (SELECT id FROM Country WHERE prio = 1) " +
                "ORDER BY prio DESC, name ASC";
        try (PreparedStatement stat = getConnection().prepareStatement(sql)) {

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                League l = new League(rs.getInt("id"),
                        rs.getString("name"),
                        rs.getInt("scoringDiffLastGame"),
                        rs.getInt("scoringTotal"),
                        rs.getInt("winLossRatioHomeAndAway"),
                        rs.getInt("winLossRatio"),
                        rs.getInt("drawDiffHomeAway"),
                        rs.getInt("drawDiffTotalGoals"),
                        rs.getInt("drawWinningForm"),
                        rs.getInt("drawWinningFormHomeAway"));
                l.setCountryName(rs.getString("cName"));
                l.setPrio(rs.getBoolean("prio"));
                result.add(l);
            }

        } catch (SQLException e) {
            System.out.println("Someting wrong with sql " + sql);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Leagues of one country that have at least one match on the given day, as (id, name) pairs in
     * no particular order; the date is compared with DATE(gameDate), so the yyyy-MM-dd form is
     * expected.
     */
    public List<SimpleEntry<Integer, String>> getLeaguesByDate(int sportId, int countryId, String date) {

        ArrayList<SimpleEntry<Integer, String>> leagues = Lists.newArrayList();
        String sql = "SELECT id, name FROM League WHERE id IN (SELECT leagueId FROM SoccerResults WHERE countryId = ? AND DATE("+GAME_DATE+") = ?)";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {

            stat.setInt(1, countryId);
            stat.setString(2, date);

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                SimpleEntry<Integer, String> entry = new SimpleEntry<Integer, String>(rs.getInt("id"), rs.getString("name"));
                leagues.add(entry);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return leagues;
    }

    /**
     * Computes a league table for one season from results on days before date. The inner UNION ALL
     * lists every match twice, once per team, with that team's goals always in the homeScore
     * column and the opponent's in awayScore, so one set of counters covers home and away games: a
     * win is own > other, 3 points per win and 1 per draw. For example a 2-1 home win and a 0-0
     * away draw give played 2, wins 1, draws 1, score 4, homeScore 2, awayScore 1, goal_diff 1.
     */
    public List<TeamStanding> getLeagueTable(int leagueId, String season, int countryId, String date) {
        ArrayList<TeamStanding> result = Lists.newArrayList();
        String sql = "SELECT teamName.name as teamName, count(*) played, count(case when "+HOME_SCORE+" > "+
                AWAY_SCORE+" then 1 end) wins, "
                    + "count(case when "+AWAY_SCORE+"> "+HOME_SCORE+" then 1 end) lost, "
                    + "count(case when "+HOME_SCORE+" = "+AWAY_SCORE+" then 1 end) draws, "
                    + "sum("+HOME_SCORE+") homeScore, sum("+AWAY_SCORE+") awayScore, sum("+HOME_SCORE+") - sum(" +
                              AWAY_SCORE+") goal_diff, "
                    + "sum(case when "
                    + HOME_SCORE + " > " + AWAY_SCORE + " then 3 else 0 end + case WHEN " + HOME_SCORE + " = " + AWAY_SCORE
                    + " then 1 else 0 end) score, season "
                    + "FROM (select " + HOME_TEAM_ID + " team, " + HOME_SCORE + ", " + AWAY_SCORE
                    + ", season, " + GAME_DATE + ", leagueId as league, countryId as country FROM SoccerResults union all "
                    + "SELECT " + AWAY_TEAM_ID + ", " + AWAY_SCORE + ", " + HOME_SCORE
                    + ", season, " + GAME_DATE + ", leagueId as league, countryId as country FROM SoccerResults) a "
                    + "INNER JOIN Team teamName ON team = teamName.id WHERE " + SEASON + " = ? AND league = ? "
                    + "AND country = ? AND " + HOME_SCORE + " != -1 AND " + AWAY_SCORE + " != -1 AND DATE(" + GAME_DATE
                    + ") < DATE(?) group by team "
                    + "order by score desc, goal_diff desc";



        try (PreparedStatement stat = conn.prepareStatement(sql)) {

            // Bind order follows the placeholders: season, league, country, then the cut-off day;
            // rows tied on points and goal difference keep the database's order.
            stat.setString(1, season);
            stat.setInt(2, leagueId);
            stat.setInt(3, countryId);
            stat.setString(4, date);

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                // homeScore and awayScore passed here are goals for and against across all the
                // team's matches, not home and away goals; the played column is not read.
                TeamStanding ts = new TeamStanding(rs.getString("teamName"),
                        rs.getInt("wins"), rs.getInt("lost"), rs.getInt("draws"), rs.getInt("score"),
                        rs.getFloat("homeScore"), rs.getFloat("awayScore"), rs.getFloat("goal_diff"));
                result.add(ts);
            }
        } catch (SQLException e) {
            Log.getLog().info("Sql vid fel: %s", sql);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a filtered match list, assembling the optional parts of the WHERE clause as strings.
     * An empty date means today's matches through DATE(NOW()) with no parameter; otherwise
     * exactDate chooses matches on that day or on and before it. A null countryId or leagueId
     * drops that filter and onlyPrio keeps prio leagues only. Team objects are filled from the
     * joined columns, so no getTeam queries run per row.
     */
    public List<SoccerMatch> getMatches(int sportId, Integer countryId, Integer leagueId, String date, String order,
                                        boolean exactDate, boolean onlyPrio) {

        ArrayList<SoccerMatch> matches = Lists.newArrayList();
        // Only the word DESC, in any case and with surrounding spaces trimmed, gives a descending
        // sort; every other value including null falls back to ASC, so the caller's text never
        // reaches the SQL.
        String sortDirection = order != null && "DESC".equalsIgnoreCase(order.trim()) ? "DESC" : "ASC";
        String orderSql = " ORDER BY "+ GAME_DATE +" " + sortDirection;
        String dateSql;
        // date must not be null: this equals call runs before the statement is prepared and would
        // throw NullPointerException.
        if (date.equals("")) {
            dateSql = "DATE("+GAME_DATE+") = DATE(NOW()) ";
        } else {
            if (exactDate) {
                dateSql = "DATE(" + GAME_DATE + ") = ? ";
            } else {
                dateSql = "DATE(" + GAME_DATE + ") <= ? ";
            }
        }

        String countrySql;
        if (countryId != null) {
            countrySql = "AND res.countryId = ? ";
        } else {
            countrySql = "";
        }

        String leagueSql;
        if (leagueId != null) {
            leagueSql = "AND res.leagueId = ? ";
        } else {
            leagueSql = "";
        }

        String onlyPrioSql;
        if (onlyPrio) {
            onlyPrioSql = "AND l.prio = 1 ";
        } else {
            onlyPrioSql = "";
        }

        // The WHERE fragments appear in the order date, league, country, prio, and the binding
        // below must follow that order; adding a fragment with a placeholder means binding its
        // value at the matching position.
        String sql = "SELECT res.*, c.name as "+ COUNTRY_NAME +", l.name as "+ LEAGUE_NAME +", hTeam.name as " +
                     "homeTeamName, aTeam.name as awayTeamName FROM "
                     + "SoccerResults as res "
                     + "INNER Join Team as hTeam ON res."+ HOME_TEAM_ID +" = hTeam.id AND res.leagueId = hTeam" +
                     ".leagueId "
                     + "INNER Join Team as aTeam ON res."+ AWAY_TEAM_ID +" = aTeam.id AND res.leagueId = hTeam" +
                     ".leagueId "
                     + "INNER JOIN League l ON res.leagueId = l.id "
                     + "INNER JOIN Country c ON res.countryId = c.id "
                     + "WHERE " + dateSql + leagueSql + countrySql + onlyPrioSql + orderSql;

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            int j = 1;

            // The date is bound only when dateSql contains a placeholder, which is exactly when a
            // non-empty date was given.
            if (!date.equals("")) {
                stat.setString(j++, date);
            }

            // League is bound before country because leagueSql precedes countrySql in the
            // statement; with both null nothing further is bound.
            if (leagueId != null && countryId != null) {
                stat.setInt(j++, leagueId);
                stat.setInt(j++, countryId);
            } else if (leagueId != null && countryId == null) {
                stat.setInt(j++, leagueId);
            } else if (leagueId == null && countryId != null) {
                stat.setInt(j++, countryId);
            }

            ResultSet rs = stat.executeQuery();

            while (rs.next()) {
                SoccerMatch sm = new SoccerMatch();
                Team homeTeam = new Team();
                Team awayTeam = new Team();

                homeTeam.setTeamId(rs.getInt(HOME_TEAM_ID));
                awayTeam.setTeamId(rs.getInt(AWAY_TEAM_ID));

                homeTeam.setTeamName(rs.getString("homeTeamName"));
                awayTeam.setTeamName(rs.getString("awayTeamName"));

                homeTeam.setTeamLeagueId(rs.getInt("leagueId"));
                awayTeam.setTeamLeagueId(rs.getInt("leagueId"));

                homeTeam.setTeamLeague(rs.getString(LEAGUE_NAME));
                awayTeam.setTeamLeague(rs.getString(LEAGUE_NAME));

                homeTeam.setCountryId(rs.getInt("countryId"));
                awayTeam.setCountryId(rs.getInt("countryId"));

                homeTeam.setCountryName(rs.getString(COUNTRY_NAME));
                awayTeam.setCountryName(rs.getString(COUNTRY_NAME));

                sm.setLeagueName(rs.getString(LEAGUE_NAME));
                sm.setCountryName(rs.getString(COUNTRY_NAME));
                sm.setAwayScore(rs.getInt(AWAY_SCORE));
                sm.setHomeScore(rs.getInt(HOME_SCORE));

                sm.setHomeTeam(homeTeam);
                sm.setAwayTeam(awayTeam);

                sm.setMatchId(rs.getInt("id"));
                sm.setOdds1(rs.getFloat(ODDS_1));
                sm.setOddsX(rs.getFloat(ODDS_X));
                sm.setOdds2(rs.getFloat(ODDS_2));

                sm.setGameDate(LocalDateTime.parse(rs.getString(GAME_DATE)));
                sm.setSeason(rs.getString(SEASON));

                sm.setHomeTeamName(homeTeam.getTeamName());
                sm.setAwayTeamName(awayTeam.getTeamName());

                matches.add(sm);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return matches;
    }

    /**
     * Shortcut over all countries and leagues, restricted to prio leagues.
     */
    public List<SoccerMatch> getMatches(int sportId, String dateString, String sortOrder, boolean exactDate) {
        return getMatches(sportId, null, null, dateString, sortOrder, exactDate, true);
    }

    /**
     * True when the league row in that country has a non-empty parsedYear; false when the value is
     * null or empty, the league is not found, or the query fails.
     */
    public boolean getParsingStarted(int countryId, int leagueId) {
        boolean returnValue = false;

        String sql = "SELECT parsedYear FROM League WHERE id = ? AND countryId = ?";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, leagueId);
            stat.setInt(2, countryId);

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {

                String parsedYear = rs.getString("parsedYear");
                if (!Strings.isNullOrEmpty(parsedYear)) {
                    returnValue = true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Collects recent results before a date in the league as comma-separated score strings under
     * four keys: PrevHomeTeam (the home team's last home matches), PrevAwayTeam (the away team's
     * last away matches), PrevCombined (earlier meetings with the same host) and
     * PrevReversedCombined (meetings with the sides swapped). Each list holds at most
     * numberOfMatches scores, newest first, and teams are matched by name within leagueId. Since
     * all puts happen after every query has been read, a failure leaves the map empty.
     */
    public Map<String, String> getPreviousMatches(int numberOfMatches, String homeTeamName, String awayTeamName, String date, int countryId, int leagueId) {
        Map<String, String> result = new HashMap<>();
        String homeTeamSql = "SELECT * FROM SoccerResults sr INNER JOIN Team t ON sr.homeTeamId = t.id WHERE t.name" +
                             " = ? AND sr.leagueId = ? AND DATE("+GAME_DATE+") < ? ORDER BY "+GAME_DATE+" DESC limit ?";
        String awayTeamSql = "SELECT * FROM SoccerResults sr INNER JOIN Team t ON sr.awayTeamId = t.id WHERE t.name" +
                             " = ? AND sr.leagueId = ? AND DATE("+GAME_DATE+") < ? ORDER BY "+GAME_DATE+" DESC limit ?";

        String combinedSql = "SELECT * FROM SoccerResults sr INNER JOIN Team homeTeam ON homeTeamId = homeTeam.id INNER JOIN Team awayTeam ON sr.awayTeamId = awayTeam.id " +
                "WHERE homeTeam.name = ? AND awayTeam.name = ? AND sr.leagueId = ? AND DATE("+GAME_DATE+") < ? ORDER BY "+GAME_DATE+" DESC LIMIT ?";
        // This text is identical to combinedSql; the reversal comes from binding the away team's
        // name first below.
        String combinedReverseSql = "SELECT * FROM SoccerResults sr INNER JOIN Team homeTeam ON homeTeamId = homeTeam.id INNER JOIN Team awayTeam ON sr.awayTeamId = awayTeam.id " +
                "WHERE homeTeam.name = ? AND awayTeam.name = ? AND sr.leagueId = ? AND DATE("+GAME_DATE+") < ? ORDER BY "+GAME_DATE+" DESC LIMIT ?";

        try (PreparedStatement homeTeamStat = conn.prepareStatement(homeTeamSql);
             PreparedStatement awayTeamStat = conn.prepareStatement(awayTeamSql);
             PreparedStatement combinedStat = conn.prepareStatement(combinedSql);
             PreparedStatement combinedReversedStat = conn.prepareStatement(combinedReverseSql)) {

            homeTeamStat.setString(1, homeTeamName);
            homeTeamStat.setInt(2, leagueId);
            homeTeamStat.setString(3, date);
            homeTeamStat.setInt(4, numberOfMatches);

            awayTeamStat.setString(1, awayTeamName);
            awayTeamStat.setInt(2, leagueId);
            awayTeamStat.setString(3, date);
            awayTeamStat.setInt(4, numberOfMatches);

            combinedStat.setString(1, homeTeamName);
            combinedStat.setString(2, awayTeamName);
            combinedStat.setInt(3, leagueId);
            combinedStat.setString(4, date);
            combinedStat.setInt(5, numberOfMatches);

            combinedReversedStat.setString(1, awayTeamName);
            combinedReversedStat.setString(2, homeTeamName);
            combinedReversedStat.setInt(3, leagueId);
            combinedReversedStat.setString(4, date);
            combinedReversedStat.setInt(5, numberOfMatches);

            // Four result sets are open at once on the same connection; each closes with its
            // statement when the try block ends.
            ResultSet homeTeamRs = homeTeamStat.executeQuery();
            ResultSet awayTeamRs = awayTeamStat.executeQuery();
            ResultSet combinedTeamRs = combinedStat.executeQuery();
            ResultSet combinedReversedTeamRs = combinedReversedStat.executeQuery();

            String homeTeamMeets = "";
            // Scores are written home-away as stored, so in PrevAwayTeam the away team's own goals
            // are the second number.
            while (homeTeamRs.next()) {
                homeTeamMeets += homeTeamRs.getInt(HOME_SCORE) + "-" + homeTeamRs.getInt(AWAY_SCORE) + ", ";
            }
            String awayTeamMeets = "";
            while (awayTeamRs.next()) {
                awayTeamMeets += awayTeamRs.getInt(HOME_SCORE) + "-" + awayTeamRs.getInt(AWAY_SCORE) + ", ";
            }
            String combinedMeets = "";
            while (combinedTeamRs.next()) {
                combinedMeets += combinedTeamRs.getInt(HOME_SCORE) + "-" + combinedTeamRs.getInt(AWAY_SCORE) + ", ";
            }
            String combinedReversedMeets = "";
            while (combinedReversedTeamRs.next()) {
                combinedReversedMeets += combinedReversedTeamRs.getInt(HOME_SCORE) + "-" + combinedReversedTeamRs
                        .getInt(AWAY_SCORE) + ", ";
            }

            // Strips the trailing comma and space, for example "2-1, 0-0, " becomes "2-1, 0-0";
            // with no matches the string is empty, fails the length test and is stored as is.
            if (homeTeamMeets.length() > 2) {
                result.put("PrevHomeTeam", homeTeamMeets.substring(0, homeTeamMeets.length() - 2));
            } else {
                result.put("PrevHomeTeam", homeTeamMeets);
            }

            if (awayTeamMeets.length() > 2) {
                result.put("PrevAwayTeam", awayTeamMeets.substring(0, awayTeamMeets.length() - 2));
            } else {
                result.put("PrevAwayTeam", awayTeamMeets);
            }

            if (combinedMeets.length() > 2) {
                result.put("PrevCombined", combinedMeets.substring(0, combinedMeets.length() - 2));
            } else {
                result.put("PrevCombined", combinedMeets);
            }

            if (combinedReversedMeets.length() > 2) {
                result.put("PrevReversedCombined", combinedReversedMeets.substring(0, combinedReversedMeets.length() - 2));
            } else {
                result.put("PrevReversedCombined", combinedReversedMeets);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the season of some league match on the given day, or on today when gameDate is
     * empty; LIMIT 1 without ORDER BY takes whichever row the database returns first. Gives an
     * empty string when the league has no match that day, which the two season-average methods
     * then bind as the season.
     */
    public String getSeasonFromDate(int countryId, int leagueId, String gameDate) {
        String sql = "SELECT "+SEASON+" FROM SoccerResults WHERE DATE("+GAME_DATE+") = ? AND countryId = ? AND " +
                     "leagueId = ? LIMIT 1";

        String returnValue = "";
        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            if (Strings.isNullOrEmpty(gameDate)) {
                stat.setString(1, new SimpleDateFormat(DATE_FORMAT).format(new Date()));
            } else {
                stat.setString(1, gameDate);
            }
            stat.setInt(2, countryId);
            stat.setInt(3, leagueId);

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                returnValue = rs.getString(SEASON);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * All sports as (id, name) pairs, in no particular order.
     */
    public List<SimpleEntry<Integer, String>> getSports() {
        ArrayList<SimpleEntry<Integer, String>> sports = Lists.newArrayList();
        String sql = "SELECT id, name FROM Sport";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                SimpleEntry<Integer, String> entry = new SimpleEntry<Integer, String>(rs.getInt("id"), rs.getString("name"));
                sports.add(entry);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return sports;
    }

    /**
     * An empty gameDate counts results before today.
     */
    public List<OverUnder> getStatsOverUnder(int leagueId) {
        return getStatsOverUnder(leagueId, "");
    }

    /**
     * Groups past matches by an expected-goals product and records each match's actual total goals
     * in its group. For every season of the league it takes each finished match before gameDate
     * and computes home team's average home goals scored times away team's average away goals
     * conceded, plus away team's average away goals scored times home team's average home goals
     * conceded, using averages from that season before gameDate. The product is rounded to a 0.2
     * step by round() and the total goals are added to the OverUnder entry with that key.
     */
    public List<OverUnder> getStatsOverUnder(int leagueId, String gameDate) {
        DecimalFormat df = new DecimalFormat("##.##");
        df.setRoundingMode(RoundingMode.HALF_DOWN);
        ArrayList<OverUnder> result = Lists.newArrayList();

        String sql = "SELECT " +
                     "((sHome.avgScored * sAway.avgConceded) + (sAway.avgScored * sHome.avgConceded)) as diff, (" +
                     HOME_SCORE + " + " + AWAY_SCORE + ") as numGoals " +
                     "FROM SoccerResults " +
                     "INNER JOIN (SELECT " + HOME_TEAM_ID + ", AVG(" + HOME_SCORE + ") as avgScored, AVG(" +
                     AWAY_SCORE +
                     ") as avgConceded " +
                     "FROM SoccerResults " +
                     "WHERE " + HOME_SCORE + " != -1 AND " + HOME_TEAM_ID + " = SoccerResults." + HOME_TEAM_ID +
                     " AND DATE(" + GAME_DATE + ") < ? AND " + SEASON + " = ? AND leagueId = ? GROUP BY " + HOME_TEAM_ID + ") as sHome " +
                     "ON SoccerResults." + HOME_TEAM_ID + " = sHome." + HOME_TEAM_ID + " " +
                     "INNER JOIN (SELECT " + AWAY_TEAM_ID + ", AVG(" + HOME_SCORE + ") as avgConceded, AVG(" +
                     AWAY_SCORE +
                     ") as avgScored " +
                     "FROM SoccerResults " +
                     "WHERE " + AWAY_SCORE + " != -1 AND " + AWAY_TEAM_ID + " = SoccerResults." + AWAY_TEAM_ID +
                     " AND DATE(" + GAME_DATE + ") < ? AND " + SEASON + " = ? AND leagueId = ? GROUP BY " + AWAY_TEAM_ID + ") as sAway " +
                     "ON SoccerResults." + AWAY_TEAM_ID + " = sAway." + AWAY_TEAM_ID + " " +
                     "WHERE " + HOME_SCORE + " != -1 AND " + AWAY_SCORE + " != -1 AND leagueId = ? AND DATE(" +
                     GAME_DATE + ") < ? AND " + SEASON + " = ? " +
                     "ORDER BY diff ASC";

        // Seasons are read before the statement is prepared; with no seasons the loop never runs
        // and the list is empty.
        List<String> allSeasons = getAllSeasons(leagueId);

        try (PreparedStatement stat = conn.prepareStatement(sql)) {

            String dateString;
            if (Strings.isNullOrEmpty(gameDate)) {
                dateString = new SimpleDateFormat(DATE_FORMAT).format(new Date());
            } else {
                dateString = gameDate;
            }

            // The same statement runs once per season with all nine parameters rebound: positions
            // 1-3 feed the home-average subquery, 4-6 the away-average subquery and 7-9 the outer
            // match filter.
            for (String season : allSeasons) {
                stat.setString(1, dateString);
                stat.setString(2, season);
                stat.setInt(3, leagueId);
                stat.setString(4, dateString);
                stat.setString(5, season);
                stat.setInt(6, leagueId);
                stat.setInt(7, leagueId);
                stat.setString(8, dateString);
                stat.setString(9, season);

                // Re-executing the statement closes the ResultSet from the previous season's pass,
                // which that pass had already read to the end.
                ResultSet rs = stat.executeQuery();
                while (rs.next()) {
                    float diff = rs.getFloat("diff");
                    int numGoals = rs.getInt("numGoals");

                    // diff arrives as a float and BigDecimal.valueOf uses its double value, so a
                    // product that prints as an exact half step may sit just below it: 3.3f is
                    // about 3.29999995, which is 16.4999 steps, rounds to 16 and becomes 3.20
                    // rather than 3.40.
                    Float formatted = round(BigDecimal.valueOf(diff), INCREMENT, RoundingMode.HALF_UP).floatValue();
                    // Entries are found by numeric key with compareTo, so the same key from
                    // different seasons lands in one entry; a new OverUnder is only added when no
                    // entry had that key, and the list keeps first-seen key order rather than one
                    // sorted across seasons.
                    OverUnder entry = result.stream()
                            .filter(ou -> ou.getKey().compareTo(formatted) == 0).findFirst()
                            .orElse(new OverUnder(formatted));
                    entry.addGoalStat(numGoals);
                    if (!result.contains(entry))
                        result.add(entry);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Draw-aware variant of getStatsOverUnder: the same expected-goals product, but team averages
     * are taken over all seasons before gameDate, the product is rounded to one decimal in SQL
     * instead of to 0.2 steps, and each group also reports its draw count and match count. For
     * example 2.8 and 2.9 stay separate keys here, while round() in getStatsOverUnder puts 2.9
     * into 3.00.
     */
    public List<OverUnder> getStatsOverUnderWithDrawStats(int leagueId, String gameDate) {
        DecimalFormat df = new DecimalFormat("##.##");
        df.setRoundingMode(RoundingMode.HALF_DOWN);
        ArrayList<OverUnder> result = Lists.newArrayList();

        String sql = "SELECT " +
                     "(" + HOME_SCORE + " + " + AWAY_SCORE + ") as numGoals, " +
                     "count(case when " + HOME_SCORE + " = " + AWAY_SCORE + " then 1 end) draws, " +
                     "ROUND((sHome.avgScored * sAway.avgConceded) + (sAway.avgScored * sHome.avgConceded),1) roundedDiff, " +
                     "count(*) as numGames " +
                     "FROM SoccerResults " +
                     "INNER JOIN (SELECT " + HOME_TEAM_ID + ", AVG(" + HOME_SCORE + ") as avgScored, AVG(" + AWAY_SCORE + ") as avgConceded " +
                     "FROM SoccerResults " +
                     "WHERE " + HOME_SCORE + " != -1 AND " + HOME_TEAM_ID + " = SoccerResults." + HOME_TEAM_ID + " AND DATE(" + GAME_DATE +") < ? AND leagueId = ? GROUP BY " + HOME_TEAM_ID + ") as sHome " +
                     "ON SoccerResults." + HOME_TEAM_ID +" = sHome." + HOME_TEAM_ID +" " +
                     "INNER JOIN (SELECT " + AWAY_TEAM_ID + ", AVG("+ HOME_SCORE + ") as avgConceded, AVG("+ AWAY_SCORE + ") as avgScored " +
                     "FROM SoccerResults " +
                     "WHERE " + AWAY_SCORE + " != -1 AND " + AWAY_TEAM_ID + " = SoccerResults."+ AWAY_TEAM_ID + " AND DATE(" + GAME_DATE +") < ? AND leagueId = ? GROUP BY " + AWAY_TEAM_ID + ") as sAway " +
                     "ON SoccerResults." + AWAY_TEAM_ID +" = sAway." + AWAY_TEAM_ID +" " +
                     "WHERE " + HOME_SCORE + " != -1 AND " + AWAY_SCORE + " != -1 AND leagueId = ? AND DATE("+GAME_DATE+") < ? " +
                     "GROUP BY roundedDiff;";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {

            String dateString;
            if (Strings.isNullOrEmpty(gameDate)) {
                dateString = new SimpleDateFormat(DATE_FORMAT).format(new Date());
            } else {
                dateString = gameDate;
            }

            // The query spans every season, so it runs once.
            stat.setString(1, dateString);
            // Positions 1-2 feed the home-average subquery and 3-4 the away-average subquery, both
            // date then league, while 5-6 feed the outer filter in the reverse order, league then
            // date.
            stat.setInt(2, leagueId);
            stat.setString(3, dateString);
            stat.setInt(4, leagueId);
            stat.setInt(5, leagueId);
            stat.setString(6, dateString);

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                float diff = rs.getFloat("roundedDiff");
                int numGoals = rs.getInt("numGoals");

                // The query groups by the rounded key, so each row is a new entry.
                OverUnder entry = new OverUnder(diff);
                entry.addGoalStat(numGoals);
                entry.setDraws(rs.getInt("draws"));
                entry.setTotalGames(rs.getInt("numGames"));
                result.add(entry);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Loads a team with its country and league names. Both joins are inner, so a team whose
     * country or league row is missing comes back null just like an unknown id, and a failed query
     * also gives null.
     */
    public Team getTeam(int teamId) {

        Team result = null;
        String sql = "SELECT t.*, c.name as countryName, l.name AS leagueName "
                     + "FROM Team t "
                     + "INNER JOIN Country c ON t.countryId = c.id "
                     + "INNER JOIN League l ON t.leagueId = l.id "
                     + "WHERE t.id = ? ";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, teamId);

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                result = new Team(rs.getInt("id"),
                        rs.getString("name"),
                        rs.getInt("countryId"),
                        rs.getString(COUNTRY_NAME),
                        rs.getInt("leagueId"),
                        rs.getString(LEAGUE_NAME)
                );
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Counts wins, losses and draws in the team's last numResults finished home matches
     * (isHomeTeam) or away matches on days before today, seen from the team's side: in the away
     * branch a win is homeScore < awayScore. For example five recent away games ending 0-2, 1-1,
     * 2-0, 1-3 and 0-0 give wins 2, draws 2, losses 1 and count 5; count is smaller than
     * numResults when the team has fewer such matches.
     */
    public TeamResults getTeamResults(int teamId, int numResults, boolean isHomeTeam) {
        TeamResults tr = new TeamResults();
        String sql;
        if (isHomeTeam) {
            // The LIMIT sits in a derived table ordered newest first, so the counts cover only the
            // latest games; a LIMIT on the outer aggregate would only limit its single result row.
            sql = "SELECT count(case when " + HOME_SCORE + " > " + AWAY_SCORE + " then 1 end) " +
                    "wins, count(case when " + AWAY_SCORE + " > " + HOME_SCORE + " then 1 end) lost, count(case when " + HOME_SCORE +
                    " = " + AWAY_SCORE + " then 1 end) draws FROM (SELECT * FROM SoccerResults WHERE " + HOME_TEAM_ID + " = ? AND " + HOME_SCORE + " >= 0 AND " + AWAY_SCORE +
                    " >= 0 AND DATE("+GAME_DATE+") < DATE(NOW()) ORDER BY " + GAME_DATE + " DESC LIMIT ?) as t";
        } else {
            sql = "SELECT count(case when " + HOME_SCORE + " < " + AWAY_SCORE + " then 1 end) " +
                    "wins, count(case when " + AWAY_SCORE + " < " + HOME_SCORE + " then 1 end) lost, count(case when " + HOME_SCORE +
                    " = "+ AWAY_SCORE + " then 1 end) draws FROM (SELECT * FROM SoccerResults WHERE " + AWAY_TEAM_ID + " = ? AND " + HOME_SCORE + " >= 0 AND " + AWAY_SCORE +
                    " >= 0 AND DATE("+GAME_DATE+") < DATE(NOW()) ORDER BY " + GAME_DATE + " DESC LIMIT ?) as t";
        }

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, teamId);
            stat.setInt(2, numResults);

            ResultSet rs = stat.executeQuery();
            // The outer aggregate always yields one row, so with no matches the setters still run
            // and store zeros; on failure tr keeps the values a new TeamResults starts with.
            while (rs.next()) {
                int draws = rs.getInt("draws");
                int wins = rs.getInt("wins");
                int lost = rs.getInt("lost");

                tr.setDraws(draws);
                tr.setWins(wins);
                tr.setLosses(lost);
                tr.setCount(wins + draws + lost);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tr;
    }

    /**
     * Same counts as getTeamResults, but matches must be on days before the given date instead of
     * before today, so results can be computed as of a past day.
     */
    public TeamResults getTeamResultsTest(int teamId, int numResults, boolean isHomeTeam, String date) {
        TeamResults tr = new TeamResults();
        String sql;
        if (isHomeTeam) {
            sql = "SELECT count(case when " + HOME_SCORE + " > " + AWAY_SCORE + " then 1 end) " +
                    "wins, count(case when " + AWAY_SCORE + " > " + HOME_SCORE + " then 1 end) lost, count(case when " + HOME_SCORE +
                    " = " + AWAY_SCORE + " then 1 end) draws FROM (SELECT * FROM SoccerResults WHERE " + HOME_TEAM_ID + " = ? AND " + HOME_SCORE + " >= 0 AND " + AWAY_SCORE +
                    " >= 0 AND DATE("+GAME_DATE+") < ? ORDER BY " + GAME_DATE + " DESC LIMIT ?) as t";
        } else {
            sql = "SELECT count(case when " + HOME_SCORE + " < " + AWAY_SCORE + " then 1 end) " +
                    "wins, count(case when " + AWAY_SCORE + " < " + HOME_SCORE + " then 1 end) lost, count(case when " + HOME_SCORE +
                    " = "+ AWAY_SCORE + " then 1 end) draws FROM (SELECT * FROM SoccerResults WHERE " + AWAY_TEAM_ID + " = ? AND " + HOME_SCORE + " >= 0 AND " + AWAY_SCORE +
                    " >= 0 AND DATE("+GAME_DATE+") < ? ORDER BY " + GAME_DATE + " DESC LIMIT ?) as t";
        }

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, teamId);
            stat.setString(2, date);
            stat.setInt(3, numResults);

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                int draws = rs.getInt("draws");
                int wins = rs.getInt("wins");
                int lost = rs.getInt("lost");

                tr.setDraws(draws);
                tr.setWins(wins);
                tr.setLosses(lost);
                tr.setCount(wins + draws + lost);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tr;
    }

    /**
     * Lists matches without a result (homeScore -1) dated today or later in prio leagues whose
     * names contain neither cup nor group, countries with prio first and then by name. The results
     * table name comes from the caller and is inserted through quoteIdentifier, so the whole text
     * is used as one identifier. Season, league name and country name are set on the teams, not on
     * the match.
     */
    public List<SoccerMatch> getUpcomingMatches(String sportResultTable) {
        ArrayList<SoccerMatch> matches = Lists.newArrayList();

        String dateSql =  " AND DATE(" + GAME_DATE + ") >= DATE(now())";

        String sql = "SELECT res.id, " + HOME_TEAM_ID + ", " + AWAY_TEAM_ID + ", "+ HOME_SCORE +", " + AWAY_SCORE + ", overtime, " + ODDS_1 + ", " +
                ODDS_X + ", " + ODDS_2 + ", " + GAME_DATE + ", " + SEASON + ", "
                     + "res.leagueId, res.countryId, hTeam.name as homeTeamName, "
                     + "aTeam.name as awayTeamName, league.name as " + LEAGUE_NAME + ", country.name as " + COUNTRY_NAME + ", "
                     + "country.prio as prio "
                     + "FROM " + quoteIdentifier(sportResultTable) + " as res "
                     + "Join Team as hTeam ON res."+ HOME_TEAM_ID +" = hTeam.id "
                     + "Join Team as aTeam ON res."+ AWAY_TEAM_ID +" = aTeam.id "
                     + "Join League as league ON res.leagueId = league.id "
                     + "Join Country as country ON res.countryId = country.id "
                     + "WHERE "+ HOME_SCORE +" = -1 " + dateSql
                     + "AND league.name NOT LIKE '%cup%' AND league.name NOT LIKE '%group%' AND league.prio = 1 "
                     + "ORDER BY country.prio DESC, country.name ASC";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                SoccerMatch sm = new SoccerMatch();
                Team homeTeam = new Team();
                Team awayTeam = new Team();

                homeTeam.setTeamId(rs.getInt(HOME_TEAM_ID));
                awayTeam.setTeamId(rs.getInt(AWAY_TEAM_ID));

                homeTeam.setTeamName(rs.getString("homeTeamName"));
                awayTeam.setTeamName(rs.getString("awayTeamName"));

                homeTeam.setTeamLeagueId(rs.getInt("leagueId"));
                awayTeam.setTeamLeagueId(rs.getInt("leagueId"));

                homeTeam.setTeamLeague(rs.getString(LEAGUE_NAME));
                awayTeam.setTeamLeague(rs.getString(LEAGUE_NAME));

                homeTeam.setCountryId(rs.getInt("countryId"));
                awayTeam.setCountryId(rs.getInt("countryId"));

                homeTeam.setCountryName(rs.getString(COUNTRY_NAME));
                awayTeam.setCountryName(rs.getString(COUNTRY_NAME));

                sm.setAwayScore(rs.getInt(AWAY_SCORE));
                sm.setHomeScore(rs.getInt(HOME_SCORE));

                sm.setHomeTeam(homeTeam);
                sm.setAwayTeam(awayTeam);

                sm.setMatchId(rs.getInt("id"));
                sm.setOdds1(rs.getFloat(ODDS_1));
                sm.setOddsX(rs.getFloat(ODDS_X));
                sm.setOdds2(rs.getFloat(ODDS_2));

                sm.setGameDate(LocalDateTime.parse(rs.getString(GAME_DATE)));
                sm.setCountryPrio(rs.getBoolean("prio"));

                matches.add(sm);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return matches;
    }

    /**
     * Rounds value to the nearest multiple of increment, applying roundingMode to the quotient,
     * then fixes the scale at two decimals. For example 3.37 with increment 0.2 divides to 16.85,
     * HALF_UP gives 17, and 17 × 0.2 = 3.40. A zero increment returns value unchanged, which also
     * keeps divide from throwing ArithmeticException.
     */
    public BigDecimal round(BigDecimal value, BigDecimal increment, RoundingMode roundingMode) {
        if (increment.signum() == 0) {
            return value;
        } else {
            BigDecimal divided = value.divide(increment, 0, roundingMode);
            BigDecimal result = divided.multiply(increment);

            // With a 0.2 increment the product has one decimal, so this only pads it, as 3.4
            // becomes 3.40; only an increment with more than two decimals would be rounded here.
            return result.setScale(2, RoundingMode.HALF_UP);
        }
    }

    /**
     * Records which bet covers bet id; getAnalysisBet and getAnalysisBets read it back as
     * coveredBetId. An unknown id updates no row and raises no error.
     */
    public void setBetCovered(int id, int coveredBetId) {
        String sql = "UPDATE AnalysisBetTable SET coveredBetId = ? WHERE id = ?";
         try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, coveredBetId);
            stat.setInt(2, id);

            stat.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the five setters below each write one integer column of a team chosen by id; an
     * unknown id changes nothing without an error, and SQL failures are only printed.
     */
    public void setTeamLookbackAway(int teamId, int lookbackAway) {
        String sql = "UPDATE Team SET lookbackAway = ? WHERE id = ?";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, lookbackAway);
            stat.setInt(2, teamId);

            stat.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setTeamLookbackDraw(int teamId, int lookbackDraw) {
        String sql = "UPDATE Team SET lookbackDraw = ? WHERE id = ?";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, lookbackDraw);
            stat.setInt(2, teamId);

            stat.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setTeamLookbackHome(int teamId, int lookbackHome) {
        String sql = "UPDATE Team SET lookbackHome = ? WHERE id = ?";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, lookbackHome);
            stat.setInt(2, teamId);

            stat.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setTeamMarginAway(int teamId, int marginAway) {
        String sql = "UPDATE Team SET marginAway = ? WHERE id = ?";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, marginAway);
            stat.setInt(2, teamId);

            stat.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setTeamMarginDraw(int teamId, int marginDraw) {
        String sql = "UPDATE Team SET marginDraw = ? WHERE id = ?";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, marginDraw);
            stat.setInt(2, teamId);

            stat.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setTeamMarginHome(int teamId, int marginHome) {
        String sql = "UPDATE Team SET marginHome = ? WHERE id = ?";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, marginHome);
            stat.setInt(2, teamId);

            stat.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts the BetBaseAmount setting: inserts it, or replaces its value when the insert
     * collides with a key on Settings, so repeated calls keep one row as long as name is unique
     * there. The value is bound twice, once for the insert and once for the update clause.
     */
    public void updateBetBaseAmount(String value) {
        String sql = "INSERT INTO Settings (name, value) VALUES (?, ?) ON DUPLICATE KEY UPDATE value = ?";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setString(1, "BetBaseAmount");
            stat.setString(2, value);
            stat.setString(3, value);

            stat.execute();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the enum constant's name, the form getAnalysisBets filters on ('LOST', 'OPEN',
     * 'COVERED') and Bet.Status.valueOf reads back.
     */
    public void updateBetStatus(int betId, Bet.Status newStatus) {
        String sql = "UPDATE AnalysisBetTable SET status = ? WHERE id = ?";
        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setString(1, newStatus.name());
            stat.setInt(2, betId);
            stat.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Distinct seasons of the league across all countries, in no particular order; drives the
     * per-season loop of getStatsOverUnder.
     */
    private List<String> getAllSeasons(int leagueId) {
        List<String> returnValue = new ArrayList<>();
        String sql = "SELECT distinct(" + SEASON + ") FROM SoccerResults WHERE leagueId = ?";
        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, leagueId);
            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                returnValue.add(rs.getString(SEASON));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return returnValue;
    }

    public List<SoccerMatchAnalysis> getMatchesForStryktipset(String date) {
        List<SoccerMatchAnalysis> result = new ArrayList<>();

        return result;
    }

    /**
     * Finds a match on a day by team names compared with LIKE, so callers can pass % or _
     * wildcards, while a name without them must match in full under the column's collation.
     * Returns an empty SoccerMatch, not null, when nothing matches, and the last row read when
     * several do; each hit costs two getTeam queries.
     */
    public SoccerMatch getMatch(String date, String homeTeamName, String awayTeamName) {
        SoccerMatch match = new SoccerMatch();
        String sql = "SELECT * FROM SoccerResults sr" +
                " JOIN Team ht ON ht.id = sr.homeTeamId" +
                " JOIN Team awt ON awt.id = sr.awayTeamId" +
                " WHERE DATE(sr." + GAME_DATE + ") = ?" +
                " AND (ht.name LIKE ? AND awt.name LIKE ?)";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setString(1, date);
            stat.setString(2, homeTeamName);
            stat.setString(3, awayTeamName);

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                match = new SoccerMatch(rs.getInt("id"),
                                        getTeam(rs.getInt(HOME_TEAM_ID)),
                                        getTeam(rs.getInt(AWAY_TEAM_ID)),
                                        rs.getFloat(ODDS_1),
                                        rs.getFloat(ODDS_X),
                                        rs.getFloat(ODDS_2),
                                        rs.getInt(HOME_SCORE),
                                        rs.getInt(AWAY_SCORE),
                                        LocalDateTime.parse(rs.getString(GAME_DATE)),
                                        rs.getString(SEASON)
                                );
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return match;
    }


    /**
     * Every match of the league in date order, played or not, with both teams loaded through
     * getTeam, so n matches cost 2n + 1 queries.
     */
    public List<SoccerMatch> getMatchesForCalcBestValues(int leagueId) {
        List<SoccerMatch> result = new ArrayList<>();
        String sql = "SELECT * FROM SoccerResults WHERE leagueId = ? ORDER BY " + GAME_DATE + " ASC";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, leagueId);

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {

                Team homeTeam = getTeam(rs.getInt(HOME_TEAM_ID));
                Team awayTeam = getTeam(rs.getInt(AWAY_TEAM_ID));

                result.add(new SoccerMatch(rs.getInt("id"),
                                           homeTeam,
                                           awayTeam,
                                           rs.getFloat(ODDS_1),
                                           rs.getFloat(ODDS_X),
                                           rs.getFloat(ODDS_2),
                                           rs.getInt(HOME_SCORE),
                                           rs.getInt(AWAY_SCORE),
                                           LocalDateTime.parse(rs.getString(GAME_DATE)),
                                           rs.getString(SEASON)));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * For each match of the league and country up to and including date, returns win, draw and
     * loss counts for lookbacks 1 to 20 as extra columns, suffixed 1 to 20. Only finished matches
     * on days before that match are counted: the home team's home games and the away team's away
     * games.
     */
    public List<SoccerMatchCalcBestValue> getMatchesForCalcBestValues(Integer countryId, Integer leagueId, String date) {
        ArrayList<SoccerMatchCalcBestValue> matches = Lists.newArrayList();

        // Each template has six %s slots, alternating a LIMIT value and a column-name suffix, and
        // all six are filled with the same lookback number. Any literal percent sign added to
        // these strings, such as a LIKE pattern, must be written as %% or String.format will fail.
        // h numbers each team's finished home matches from the newest, and a its away matches, so a
        // match's last n earlier ones are those below n plus the first number before its day.
        // MariaDB allows no outer column inside a derived table.
        String firstBefore = "(SELECT MIN(rn) FROM h WHERE homeTeamId = res." + HOME_TEAM_ID + " AND DATE(" + GAME_DATE
                             + ") < DATE(res." + GAME_DATE + "))";
        // Away counterpart of firstBefore over CTE a. Worked example for lookback 5: if a team's
        // finished matches numbered 1 and 2 fall on or after this match's day, the first earlier
        // number is 3 and rn < 5 + 3 keeps numbers 3 to 7, five matches. With no earlier match MIN
        // gives NULL, the sum is NULL, no row passes and the count is 0.
        String firstBeforeAway = "(SELECT MIN(rn) FROM a WHERE awayTeamId = res." + AWAY_TEAM_ID + " AND DATE(" + GAME_DATE
                             + ") < DATE(res." + GAME_DATE + "))";
        // The three subqueries filter the same home games of the home team and differ only in the
        // case condition, counting home wins, draws and home losses.
        String homeTeamSelect = "(SELECT count(case when "+HOME_SCORE+" > "+AWAY_SCORE+" then 1 end) "
                                + "FROM h WHERE homeTeamId = res."+HOME_TEAM_ID+" AND DATE(" + GAME_DATE + ") < DATE(res." + GAME_DATE + ") " +
                                        "AND rn < %s + " + firstBefore + ") as homeWins%s,"
                                + "(SELECT count(case when "+HOME_SCORE+" = "+AWAY_SCORE+" then 1 end) "
                                + "FROM h WHERE homeTeamId = res."+HOME_TEAM_ID+" AND DATE(" + GAME_DATE + ") < DATE(res." + GAME_DATE + ") " +
                                        "AND rn < %s + " + firstBefore + ") as homeDraws%s,"
                                + "(SELECT count(case when "+AWAY_SCORE+" > "+HOME_SCORE+" then 1 end) "
                                + "FROM h WHERE homeTeamId = res."+HOME_TEAM_ID+" AND DATE(" + GAME_DATE + ") < DATE(res." + GAME_DATE + ") " +
                                        "AND rn < %s + " + firstBefore + ") as homeLosses%s";
        // Away-team counterpart over CTE a: awayWins counts awayScore > homeScore and awayLosses
        // homeScore > awayScore over the away team's previous away games.
        String awayTeamSelect = "(SELECT count(case when "+AWAY_SCORE+" > "+HOME_SCORE+" then 1 end) "
                                + "FROM a WHERE awayTeamId = res."+AWAY_TEAM_ID+" AND DATE(" + GAME_DATE + ") < DATE(res." + GAME_DATE + ") " +
                                        "AND rn < %s + " + firstBeforeAway + ") as awayWins%s,"
                                + "(SELECT count(case when "+HOME_SCORE+" = "+AWAY_SCORE+" then 1 end) "
                                + "FROM a WHERE awayTeamId = res."+AWAY_TEAM_ID+" AND DATE(" + GAME_DATE + ") < DATE(res." + GAME_DATE + ") " +
                                        "AND rn < %s + " + firstBeforeAway + ") as awayDraws%s,"
                                + "(SELECT count(case when "+HOME_SCORE+" > "+AWAY_SCORE+" then 1 end) "
                                + "FROM a WHERE awayTeamId = res."+AWAY_TEAM_ID+" AND DATE(" + GAME_DATE + ") < DATE(res." + GAME_DATE + ") " +
                                        "AND rn < %s + " + firstBeforeAway + ") as awayLosses%s";

        StringJoiner homeTeamSqlJoiner = new StringJoiner(", ");
        StringJoiner awayTeamSqlJoiner = new StringJoiner(", ");
        // Twenty lookbacks times three counts per side give 120 correlated subquery columns per
        // row, labelled homeWins1 to awayLosses20; the reading loop further down must use the same
        // range.
        for (int i = 1; i <= 20; i++) {
            homeTeamSqlJoiner.add(String.format(homeTeamSelect, i, i, i, i, i, i));
            awayTeamSqlJoiner.add(String.format(awayTeamSelect, i, i, i, i, i, i));
        }


        // h and a number only finished matches (both scores >= 0), so placeholder scores never
        // enter the counts, while the outer rows are not filtered by score, so matches without a
        // result up to date are listed too, with counts built from their past.
        String sql = "WITH h AS (SELECT *, ROW_NUMBER() OVER (PARTITION BY " + HOME_TEAM_ID + " ORDER BY " + GAME_DATE
                     + " DESC) as rn FROM SoccerResults WHERE " + HOME_SCORE + " >= 0 AND " + AWAY_SCORE + " >= 0), " +
                     "a AS (SELECT *, ROW_NUMBER() OVER (PARTITION BY " + AWAY_TEAM_ID + " ORDER BY " + GAME_DATE
                     + " DESC) as rn FROM SoccerResults WHERE " + HOME_SCORE + " >= 0 AND " + AWAY_SCORE + " >= 0) " +
                     "SELECT res.*, c.name as "+ COUNTRY_NAME +", l.name as "+ LEAGUE_NAME +", hTeam.name as " +
                     "homeTeamName, aTeam.name as awayTeamName, " +
                     homeTeamSqlJoiner + "," +
                     awayTeamSqlJoiner + " FROM "
                     + "SoccerResults as res "
                     + "INNER Join Team as hTeam ON res." + HOME_TEAM_ID + " = hTeam.id AND res.leagueId = hTeam" +
                     ".leagueId "
                     + "INNER Join Team as aTeam ON res." + AWAY_TEAM_ID + " = aTeam.id AND res.leagueId = hTeam" +
                     ".leagueId "
                     + "INNER JOIN League l ON res.leagueId = l.id "
                     + "INNER JOIN Country c ON res.countryId = c.id "
                     + "WHERE DATE("+GAME_DATE+") <= ? AND res.leagueId = ? AND res.countryId = ? ORDER " +
                     "BY " + GAME_DATE + " ASC";

        // Bind order is date, league, country, matching the outer WHERE; the CTEs and subqueries
        // take no parameters.
        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            int j = 1;
            stat.setString(j++, date);
            stat.setInt(j++, leagueId);
            stat.setInt(j++, countryId);

            ResultSet rs = stat.executeQuery();

            while (rs.next()) {
                SoccerMatchCalcBestValue sm = new SoccerMatchCalcBestValue();
                Team homeTeam = new Team();
                Team awayTeam = new Team();

                homeTeam.setTeamId(rs.getInt(HOME_TEAM_ID));
                awayTeam.setTeamId(rs.getInt(AWAY_TEAM_ID));

                homeTeam.setTeamName(rs.getString("homeTeamName"));
                awayTeam.setTeamName(rs.getString("awayTeamName"));

                homeTeam.setTeamLeagueId(rs.getInt("leagueId"));
                awayTeam.setTeamLeagueId(rs.getInt("leagueId"));

                homeTeam.setTeamLeague(rs.getString(LEAGUE_NAME));
                awayTeam.setTeamLeague(rs.getString(LEAGUE_NAME));

                homeTeam.setCountryId(rs.getInt("countryId"));
                awayTeam.setCountryId(rs.getInt("countryId"));

                homeTeam.setCountryName(rs.getString(COUNTRY_NAME));
                awayTeam.setCountryName(rs.getString(COUNTRY_NAME));

                sm.setLeagueName(rs.getString(LEAGUE_NAME));
                sm.setCountryName(rs.getString(COUNTRY_NAME));
                sm.setAwayScore(rs.getInt(AWAY_SCORE));
                sm.setHomeScore(rs.getInt(HOME_SCORE));

                sm.setHomeTeam(homeTeam);
                sm.setAwayTeam(awayTeam);

                sm.setMatchId(rs.getInt("id"));
                sm.setOdds1(rs.getFloat(ODDS_1));
                sm.setOddsX(rs.getFloat(ODDS_X));
                sm.setOdds2(rs.getFloat(ODDS_2));

                sm.setGameDate(LocalDateTime.parse(rs.getString(GAME_DATE)));
                sm.setSeason(rs.getString(SEASON));

                sm.setHomeTeamName(homeTeam.getTeamName());
                sm.setAwayTeamName(awayTeam.getTeamName());

                // Reads back the same 1 to 20 suffixes generated above; a label missing from the
                // SELECT makes getInt throw SQLException, and the method then returns only the
                // rows already added.
                for (int i = 1; i <= 20; i++) {
                    sm.setHomeWins(i, rs.getInt("homeWins" + i));
                    sm.setHomeDraws(i, rs.getInt("homeDraws" + i));
                    sm.setHomeLosses(i, rs.getInt("homeLosses" + i));

                    sm.setAwayWins(i, rs.getInt("awayWins" + i));
                    sm.setAwayDraws(i, rs.getInt("awayDraws" + i));
                    sm.setAwayLosses(i, rs.getInt("awayLosses" + i));
                }

                matches.add(sm);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return matches;
    }

    /**
     * For each finished league match before date, sums the goals each team scored in its last
     * limit matches, home or away, strictly before the match's own timestamp, stores home sum
     * minus away sum as the scoring-total value, and records the match outcome under that
     * difference in TotalGoalStatistics through addTotalGoalStat. Every call adds its matches to
     * the stored counts again, so running it twice for the same league and limit counts each match
     * twice.
     */
    public List<SoccerMatchAnalysis> getSoccerMatchesWithGoalStats(int leagueId, String date, int limit) {
        List<SoccerMatchAnalysis> result = new ArrayList<>();

        // n numbers each team's matches, home and away, from the newest, so a match's last limit
        // earlier ones are those below limit plus the first number before its date. MariaDB allows
        // no outer column inside a derived table.
        String sql = "WITH n AS (SELECT teamId, goals, " + GAME_DATE + ", ROW_NUMBER() OVER (PARTITION BY teamId ORDER BY " +
                     GAME_DATE + " DESC) as rn FROM (SELECT " + HOME_TEAM_ID + " as teamId, " + HOME_SCORE + " as goals, " +
                     GAME_DATE + " FROM SoccerResults UNION ALL SELECT " + AWAY_TEAM_ID + ", " + AWAY_SCORE + ", " + GAME_DATE +
                     " FROM SoccerResults) as t) " +
                     "SELECT sr.id, sr." + GAME_DATE + ", sr." + HOME_TEAM_ID + ", sr." + AWAY_TEAM_ID + ", sr." + ODDS_1 + ", sr." + ODDS_X + ", sr." + ODDS_2 + ", sr." + HOME_SCORE + ", " +
                     "sr." + AWAY_SCORE + ", sr." + GAME_DATE + ", sr." + SEASON + ", " +
                     "(SELECT COALESCE(sum(goals), 0) FROM n WHERE teamId = sr." + HOME_TEAM_ID + " AND n." + GAME_DATE + " < sr." +
                     GAME_DATE + " AND rn < ? + (SELECT MIN(rn) FROM n n2 WHERE n2.teamId = sr." + HOME_TEAM_ID + " AND n2." +
                     GAME_DATE + " < sr." + GAME_DATE + ")) as homeRes, " +
                     "(SELECT COALESCE(sum(goals), 0) FROM n WHERE teamId = sr." + AWAY_TEAM_ID + " AND n." + GAME_DATE + " < sr." +
                     GAME_DATE + " AND rn < ? + (SELECT MIN(rn) FROM n n2 WHERE n2.teamId = sr." + AWAY_TEAM_ID + " AND n2." +
                     GAME_DATE + " < sr." + GAME_DATE + ")) as awayRes " +
                     "FROM SoccerResults sr " +
                     "WHERE LeagueId = ? " +
                     "AND DATE(" + GAME_DATE + ") < ? " +
                     "AND " + HOME_SCORE + " >= 0 " +
                     "AND " + AWAY_SCORE + " >= 0 " +
                     "ORDER BY " + GAME_DATE + " ASC";

        // Worked example with limit 3: a home team that scored 2, 0 and 1 in its last three
        // earlier matches gets homeRes 3, an away team with 1, 1 and 1 gets awayRes 3, and the
        // stored difference is 0. With no earlier match COALESCE turns the empty sum into 0. limit
        // is bound twice, once per team subquery, then league and date.
        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, limit);
            stat.setInt(2, limit);
            stat.setInt(3, leagueId);
            stat.setString(4, date);

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                // Each row also costs two getTeam queries on the shared instance and one insert
                // through addTotalGoalStat.
                SoccerMatchAnalysis sma = new SoccerMatchAnalysis(new SoccerMatch(rs.getInt("id"),
                                                            getInstance().getTeam(rs.getInt(HOME_TEAM_ID)),
                                                            getInstance().getTeam(rs.getInt(AWAY_TEAM_ID)),
                                                            rs.getFloat(ODDS_1),
                                                            rs.getFloat(ODDS_X),
                                                            rs.getFloat(ODDS_2),
                                                            rs.getInt(HOME_SCORE),
                                                            rs.getInt(AWAY_SCORE),
                                                            LocalDateTime.parse(rs.getString(GAME_DATE)),
                                                            rs.getString(SEASON)));

                // homeRes 7 and awayRes 4, for example, give 3 both here and as the key passed to
                // addTotalGoalStat.
                sma.setScoringTotalValue(rs.getInt("homeRes") - rs.getInt("awayRes"));
                // addTotalGoalStat rethrows SQL failures as RuntimeException, which the catch
                // below does not handle, so a failed insert ends the whole call with that
                // exception instead of returning a partial list.
                addTotalGoalStat(sma, limit, leagueId, rs.getInt("homeRes") - rs.getInt("awayRes"));
                result.add(sma);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Adds one match outcome to the counters for (leagueId, diff, lookback): a new row starts with
     * 1 in the matching column and 0 in the others, and a key collision increments only that
     * column. For example a 2-1 home win with diff 3 and lookback 5 inserts (league, 3, 5, 1, 0,
     * 0) or adds 1 to homeWins. Unlike the other add methods, a failure is rethrown as
     * RuntimeException after printing.
     */
    public void addTotalGoalStat(SoccerMatchAnalysis match, int lookback, int leagueId, int diff) {
        String sql = "INSERT INTO TotalGoalStatistics " +
                     "(leagueId, diff, lookback, homeWins, draws, awayWins) VALUES (?,?,?,?,?,?) ON DUPLICATE KEY "
                     + "UPDATE ";

        int homeWin = 0;
        int draw = 0;
        int awayWin = 0;
        String duplicateSql;
        // Equal scores, 0-0 included, count as a draw; only the SET clause text depends on the
        // outcome, while all six values are bound as parameters.
        if (match.getHomeScore() > match.getAwayScore()) {
            duplicateSql = " homeWins = homeWins + 1";
            homeWin++;
        } else if (match.getHomeScore() == match.getAwayScore()) {
            duplicateSql = " draws = draws + 1";
            draw++;
        } else {
            duplicateSql = " awayWins = awayWins + 1";
            awayWin++;
        }

        sql = sql + duplicateSql;

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, leagueId);
            stat.setInt(2, diff);
            stat.setInt(3, lookback);
            stat.setInt(4, homeWin);
            stat.setInt(5, draw);
            stat.setInt(6, awayWin);

            stat.execute();
        } catch (SQLException se){
            se.printStackTrace();
            throw new RuntimeException(se);
        }
    }


    /**
     * For every finished league match, oldest first, takes the home and away values of
     * winLossRatioHomeAndAway for the lookback from SoccerMatchAnalysis, subtracts away from home
     * and records the outcome under that difference; like the other statistics writers it adds to
     * stored counts, so rerunning it counts matches again.
     */
    public void calculateWinLossRatioHomeAndAwayStat(int leagueId, int lookback) {
        List<SoccerMatchAnalysis> matches = getMatches(leagueId);

        for (SoccerMatchAnalysis match : matches) {
            int homeRatio = match.winLossRatioHomeAndAway(lookback, true);
            int awayRatio = match.winLossRatioHomeAndAway(lookback, false);

            int diff = homeRatio - awayRatio;
            addWinLossRatioHomeAndAwayStat(match, leagueId, lookback, diff);
        }
    }

    /**
     * Same one-outcome upsert as addTotalGoalStat, into WinLossRatioHomeAndAwayStatistics with
     * columns ordered lookback, leagueId, diff; SQL failures are printed and that match is skipped
     * rather than rethrown.
     */
    public void addWinLossRatioHomeAndAwayStat(SoccerMatchAnalysis match, int leagueId, int lookback, int diff) {
        String sql = "INSERT INTO WinLossRatioHomeAndAwayStatistics " +
                     "(lookback, leagueId, diff, homeWins, draws, awayWins) VALUES (?,?,?,?,?,?) ON DUPLICATE KEY "
                     + "UPDATE ";

        int homeWin = 0;
        int draw = 0;
        int awayWin = 0;
        String duplicateSql;
        if (match.getHomeScore() > match.getAwayScore()) {
            duplicateSql = " homeWins = homeWins + 1";
            homeWin++;
        } else if (match.getHomeScore() == match.getAwayScore()) {
            duplicateSql = " draws = draws + 1";
            draw++;
        } else {
            duplicateSql = " awayWins = awayWins + 1";
            awayWin++;
        }

        sql = sql + duplicateSql;

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, lookback);
            stat.setInt(2, leagueId);
            stat.setInt(3, diff);
            stat.setInt(4, homeWin);
            stat.setInt(5, draw);
            stat.setInt(6, awayWin);

            stat.execute();
        } catch (SQLException se) {
            se.printStackTrace();
        }
    }

    /**
     * Same loop as calculateWinLossRatioHomeAndAwayStat but with the winLossRatio values, written
     * to WinLossRatioStatistics.
     */
    public void calculateWinLossRatioStat(int leagueId, int lookback) {
        List<SoccerMatchAnalysis> matches = getMatches(leagueId);

        for (SoccerMatchAnalysis match : matches) {
            int homeRatio = match.winLossRatio(lookback, true);
            int awayRatio = match.winLossRatio(lookback, false);

            int diff = homeRatio - awayRatio;

            addWinLossRatioStat(match, leagueId, lookback, diff);
        }
    }

    /**
     * One-outcome upsert into WinLossRatioStatistics, with the same column order and failure
     * handling as addWinLossRatioHomeAndAwayStat.
     */
    public void addWinLossRatioStat(SoccerMatchAnalysis match, int leagueId, int lookback, int diff) {
        String sql = "INSERT INTO WinLossRatioStatistics " +
                    "(lookback, leagueId, diff, homeWins, draws, awayWins) VALUES (?,?,?,?,?,?) ON DUPLICATE KEY "
                    + "UPDATE ";

        int homeWin = 0;
        int draw = 0;
        int awayWin = 0;
        String duplicateSql;
        if (match.getHomeScore() > match.getAwayScore()) {
            duplicateSql = " homeWins = homeWins + 1";
            homeWin++;
        } else if (match.getHomeScore() == match.getAwayScore()) {
            duplicateSql = " draws = draws + 1";
            draw++;
        } else {
            duplicateSql = " awayWins = awayWins + 1";
            awayWin++;
        }

        sql = sql + duplicateSql;

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, lookback);
            stat.setInt(2, leagueId);
            stat.setInt(3, diff);
            stat.setInt(4, homeWin);
            stat.setInt(5, draw);
            stat.setInt(6, awayWin);

            stat.execute();
        } catch (SQLException se) {
            se.printStackTrace();
        }
    }

    /**
     * Finished matches of the league (both scores >= 0), oldest first, wrapped as
     * SoccerMatchAnalysis with teams loaded through getTeam; being private, it is used only by the
     * three statistics writers in this class.
     */
    private List<SoccerMatchAnalysis> getMatches(int leagueId) {
        List<SoccerMatchAnalysis> result = new ArrayList<>();
        String sql = "SELECT * FROM SoccerResults sr WHERE leagueId = ? AND " + HOME_SCORE + " >= 0 AND " +
                     AWAY_SCORE + " >= 0 ORDER BY " + GAME_DATE + " ASC";
        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, leagueId);

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                Team homeTeam = getTeam(rs.getInt(HOME_TEAM_ID));
                Team awayTeam = getTeam(rs.getInt(AWAY_TEAM_ID));

                result.add(new SoccerMatchAnalysis(new SoccerMatch(rs.getInt("id"), homeTeam, awayTeam, rs.getFloat(ODDS_1),
                                           rs.getFloat(ODDS_X), rs.getFloat(ODDS_2), rs.getInt(HOME_SCORE),
                                           rs.getInt(AWAY_SCORE), LocalDateTime.parse(rs.getString(GAME_DATE)),
                                           rs.getString(SEASON))));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * All matches of prio leagues on one day, with each team loaded through getTeam, so n matches
     * cost 2n + 1 queries.
     */
    public List<SoccerMatch> getPrioMatchesByDate(String date) {
        List<SoccerMatch> result = new ArrayList<>();
        String sql = "SELECT * FROM SoccerResults sr " +
                     "JOIN League l ON l.id = sr.leagueId " +
                     "WHERE DATE("+GAME_DATE+") = ? AND l.prio = 1";

        try (PreparedStatement stat = getConnection().prepareStatement(sql)) {
            stat.setString(1, date);

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                Team homeTeam = getTeam(rs.getInt(HOME_TEAM_ID));
                Team awayTeam = getTeam(rs.getInt(AWAY_TEAM_ID));

                result.add(new SoccerMatch(rs.getInt("id"),
                                           homeTeam,
                                           awayTeam,
                                           rs.getFloat(ODDS_1),
                                           rs.getFloat(ODDS_X),
                                           rs.getFloat(ODDS_2),
                                           rs.getInt(HOME_SCORE),
                                           rs.getInt(AWAY_SCORE),
                                           LocalDateTime.parse(rs.getString(GAME_DATE)),
                                           rs.getString(SEASON)));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Every prio league with its eight settings; country name, prio flag and bet settings are not
     * filled in.
     */
    public List<League> getLeaguesWithPrio() {
        List<League> result = new ArrayList<>();
        String sql = "SELECT * FROM League WHERE prio = 1";
        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            ResultSet rs = stat.executeQuery();
            while (rs.next()){
                result.add(new League(rs.getInt("id"),
                                      rs.getString("name"),
                                      rs.getInt("scoringDiffLastGame"),
                                      rs.getInt("scoringTotal"),
                                      rs.getInt("winLossRatioHomeAndAway"),
                                      rs.getInt("winLossRatio"),
                                      rs.getInt("drawDiffHomeAway"),
                                      rs.getInt("drawDiffTotalGoals"),
                                      rs.getInt("drawWinningForm"),
                                      rs.getInt("drawWinningFormHomeAway"))
                );
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Scoring-difference writer: for every finished league match takes
     * getScoringDiffLastGames(lookback) from the analysis object and records the outcome under it
     * in ScoringDiffLastGamesStatistics.
     */
    public void addScoringDiffStatistics(int leagueId, int lookback) {
        List<SoccerMatchAnalysis> matches = getMatches(leagueId);

        for (SoccerMatchAnalysis match : matches) {
            int diff = match.getScoringDiffLastGames(lookback);
            addScoringDiffLastGamesStatistics(match, leagueId, lookback, diff);
        }
    }

    /**
     * One-outcome upsert into ScoringDiffLastGamesStatistics, same pattern and column order as
     * addWinLossRatioStat.
     */
    public void addScoringDiffLastGamesStatistics(SoccerMatchAnalysis match, int leagueId, int lookback, int diff) {
        String sql = "INSERT INTO ScoringDiffLastGamesStatistics " +
                     "(lookback, leagueId, diff, homeWins, draws, awayWins) VALUES (?,?,?,?,?,?) ON DUPLICATE KEY " +
                     "UPDATE ";

        int homeWin = 0;
        int draw = 0;
        int awayWin = 0;
        String duplicateSql;
        if (match.getHomeScore() > match.getAwayScore()) {
            duplicateSql = " homeWins = homeWins + 1";
            homeWin++;
        } else if (match.getHomeScore() == match.getAwayScore()) {
            duplicateSql = " draws = draws + 1";
            draw++;
        } else {
            duplicateSql = " awayWins = awayWins + 1";
            awayWin++;
        }

        sql = sql + duplicateSql;

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, lookback);
            stat.setInt(2, leagueId);
            stat.setInt(3, diff);
            stat.setInt(4, homeWin);
            stat.setInt(5, draw);
            stat.setInt(6, awayWin);

            stat.execute();
        } catch (SQLException se) {
            se.printStackTrace();
        }
    }

    /**
     * Writes into percentages instead of returning: copies the stored home, draw and away counts
     * for league, lookback and diff into its scoring-diff fields. With no such row the object is
     * left untouched, so earlier values remain; rows exist only after addScoringDiffStatistics has
     * run for that league and lookback.
     */
    public void getScoringDiffLastGames(Percentages percentages, int leagueId, int lookback, int diff) {
        String sql = "SELECT homeWins, draws, awayWins FROM ScoringDiffLastGamesStatistics WHERE leagueId = ? AND lookback = ? and diff = ?";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, leagueId);
            stat.setInt(2, lookback);
            stat.setInt(3, diff);

            ResultSet rs = stat.executeQuery();

            while (rs.next()) {
                percentages.setScoringDiffHomeWin(rs.getInt("homeWins"));
                percentages.setScoringDiffDraw(rs.getInt(("draws")));
                percentages.setScoringDiffAwayWin(rs.getInt("awayWins"));
            }
        } catch (SQLException se) {
            se.printStackTrace();
        }
    }

    /**
     * Copies TotalGoalStatistics counts for league, lookback and diff into the total-goal fields
     * of percentages, changing nothing when no row exists; the rows come from
     * getSoccerMatchesWithGoalStats, where lookback is its limit.
     */
    public void getTotalGoalStat(Percentages percentages, int leagueId, int lookback, int diff) {
        String sql = "SELECT homeWins, draws, awayWins FROM TotalGoalStatistics WHERE leagueId = ? AND lookback = ? "
                     + "and diff = ?";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, leagueId);
            stat.setInt(2, lookback);
            stat.setInt(3, diff);

            ResultSet rs = stat.executeQuery();

            while (rs.next()) {
                percentages.setTotalGoalsHomeWin(rs.getInt("homeWins"));
                percentages.setTotalGoalsDraw(rs.getInt(("draws")));
                percentages.setTotalGoalsAwayWin(rs.getInt("awayWins"));
            }
        } catch (SQLException se) {
            se.printStackTrace();
        }
    }

    /**
     * Copies WinLossRatioHomeAndAwayStatistics counts into percentages, changing nothing when no
     * row exists; rows come from calculateWinLossRatioHomeAndAwayStat.
     */
    public void getWinLossRatioHomeAndAwayStatistics(Percentages percentages, int leagueId, int lookback, int diff) {
        String sql = "SELECT homeWins, draws, awayWins FROM WinLossRatioHomeAndAwayStatistics WHERE leagueId = ? AND lookback = ? "
                     + "and diff = ?";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, leagueId);
            stat.setInt(2, lookback);
            stat.setInt(3, diff);

            ResultSet rs = stat.executeQuery();

            while (rs.next()) {
                percentages.setWinLossRatioHomeAndAwayHomeWin(rs.getInt("homeWins"));
                percentages.setWinLossRatioHomeAndAwayDraw(rs.getInt(("draws")));
                percentages.setWinLossRatioHomeAndAwayAwayWin(rs.getInt("awayWins"));
            }
        } catch (SQLException se) {
            se.printStackTrace();
        }
    }

    /**
     * Copies WinLossRatioStatistics counts into percentages, changing nothing when no row exists;
     * rows come from calculateWinLossRatioStat.
     */
    public void getWinLossRatioStatisticsGames(Percentages percentages, int leagueId, int lookback, int diff) {
        String sql = "SELECT homeWins, draws, awayWins FROM WinLossRatioStatistics WHERE leagueId = ? AND lookback = ? "
                + "and diff = ?";

        try (PreparedStatement stat = conn.prepareStatement(sql)) {
            stat.setInt(1, leagueId);
            stat.setInt(2, lookback);
            stat.setInt(3, diff);

            ResultSet rs = stat.executeQuery();

            while (rs.next()) {
                percentages.setWinLossRatioHomeWin(rs.getInt("homeWins"));
                percentages.setWinLossRatioDraw(rs.getInt(("draws")));
                percentages.setWinLossRatioAwayWin(rs.getInt("awayWins"));
            }
        } catch (SQLException se) {
            se.printStackTrace();
        }
    }

    /**
     * Sets one League column, named by setting, to value. The column name passes through
     * quoteIdentifier, so the whole text is used as one identifier, and a name that is no column
     * ends in a printed SQLException.
     */
    public void updateLegueSetting(int leagueId, String setting, int value) {
        String column = quoteIdentifier(setting);
        String sql = "UPDATE League SET " + column + " = ? WHERE id = ?";
        String selectSql = "SELECT " + column + " FROM League WHERE id = ?";

        try (PreparedStatement stat = getConnection().prepareStatement(sql);
             PreparedStatement selectStat = getConnection().prepareStatement(selectSql)) {

            selectStat.setInt(1, leagueId);

            ResultSet rs = selectStat.executeQuery();
            int oldValue = 0;
            while (rs.next()) {
                oldValue = rs.getInt(1);
            }

            // The update runs only when the stored value differs; a missing league reads as 0, so
            // value 0 does nothing and any other value runs an update that matches no row.
            if (oldValue != value) {
                stat.setInt(1, value);
                stat.setInt(2, leagueId);
                stat.executeUpdate();
            }
        } catch (SQLException se) {
            se.printStackTrace();
        }
    }

    /**
     * All league matches after the fixed start day this overload passes.
     */
    public List<SoccerMatch> getLeagueMatches(int leagueId) {
        return getLeagueMatches("1990-01-01", leagueId);
    }

    /**
     * Wraps text in backticks and doubles any backtick inside it, the MySQL form of a quoted
     * identifier; for example a`b becomes `a``b`. Both places that insert a caller's table or
     * column name use it.
     */
    private static String quoteIdentifier(String identifier) {
        return "`" + identifier.replace("`", "``") + "`";
    }

    /**
     * Matches of the league on days strictly after startDate, oldest first, each built by the
     * SoccerMatch constructor from the joined SoccerResults, League and both Team columns, so no
     * getTeam queries run.
     */
    public List<SoccerMatch> getLeagueMatches(String startDate, int leagueId) {
        String sql = "SELECT * FROM SoccerResults sm " +
                     "JOIN League l ON l.id = sm.leagueId " +
                     "JOIN Team ht ON ht.id = sm.homeTeamId " +
                     "JOIN Team awt ON awt.id = sm.awayTeamId " +
                     "WHERE l.id = ? AND DATE("+GAME_DATE+") > ? " +
                     "ORDER BY "+GAME_DATE+" ASC";

        List<SoccerMatch> matches = new ArrayList<>();

        try (PreparedStatement stat = getConnection().prepareStatement(sql)) {
            stat.setInt(1, leagueId);
            stat.setString(2, startDate);

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                matches.add(new SoccerMatch(rs));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return matches;
    }

    /**
     * Prio-league matches after the fixed start day this overload passes.
     */
    public List<SoccerMatch> getPrioMatches() {
        return getPrioMatches("1990-01-01");
    }

    /**
     * Matches of every prio league on days strictly after startDate, oldest first, read from the
     * same joined row layout as getLeagueMatches.
     */
    public List<SoccerMatch> getPrioMatches(String startDate) {
        String sql = "SELECT * FROM SoccerResults sm " +
                     "JOIN League l ON l.id = sm.leagueId " +
                     "JOIN Team ht ON ht.id = sm.homeTeamId " +
                     "JOIN Team awt ON awt.id = sm.awayTeamId " +
                     "WHERE l.prio = 1 AND DATE("+GAME_DATE+") > ? " +
                     "ORDER BY "+GAME_DATE+" ASC";

        List<SoccerMatch> matches = new ArrayList<>();

        try (PreparedStatement stat = getConnection().prepareStatement(sql)) {
            stat.setString(1, startDate);

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                matches.add(new SoccerMatch(rs));
            }
        } catch (SQLException e){
            e.printStackTrace();
        }

        return matches;
    }

    /**
     * Prio-league matches on one day, with Country also joined so each team's country name can be
     * set after the SoccerMatch constructor has read the row.
     */
    public List<SoccerMatch> getPrioMatchesOfDate(String date) {
        String sql = "SELECT * FROM SoccerResults sm " +
                "JOIN League l ON l.id = sm.leagueId " +
                "JOIN Team ht ON ht.id = sm.homeTeamId " +
                "JOIN Team awt ON awt.id = sm.awayTeamId " +
                "JOIN Country c ON c.id = sm.countryId " +
                "WHERE l.prio = 1 AND DATE("+GAME_DATE+") = ? " +
                "ORDER BY "+GAME_DATE+" ASC";

        List<SoccerMatch> matches = new ArrayList<>();

        try (PreparedStatement stat = getConnection().prepareStatement(sql)) {
            stat.setString(1, date);

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                SoccerMatch match = new SoccerMatch(rs);
                // Uses the table-qualified label c.name to pick Country's column, because League
                // and both Team joins also contribute a name column to this SELECT *.
                match.getHomeTeam().setCountryName(rs.getString("c.name"));
                match.getAwayTeam().setCountryName(rs.getString("c.name"));
                matches.add(match);
            }
        } catch (SQLException e){
            e.printStackTrace();
        }

        return matches;
    }

    /**
     * Finished prio-league matches on days strictly between the two dates and before today, oldest
     * first, so an endDate in the future acts as today.
     */
    public List<SoccerMatch> getPrioMatches(String startDate, String endDate) {
        String sql = "SELECT * FROM SoccerResults sm " +
                     "JOIN League l ON l.id = sm.leagueId " +
                     "JOIN Team ht ON ht.id = sm.homeTeamId " +
                     "JOIN Team awt ON awt.id = sm.awayTeamId " +
                     "WHERE l.prio = 1 AND DATE("+GAME_DATE+") > ? AND DATE("+GAME_DATE+") < ? AND DATE("+GAME_DATE+") < DATE(NOW()) AND "+HOME_SCORE+" >= 0 AND "+AWAY_SCORE+" >= 0 "+
                     "ORDER BY "+GAME_DATE+" ASC";

        List<SoccerMatch> matches = new ArrayList<>();

        try (PreparedStatement stat = getConnection().prepareStatement(sql)) {
            stat.setString(1, startDate);
            stat.setString(2, endDate);

            ResultSet rs = stat.executeQuery();
            while (rs.next()) {
                matches.add(new SoccerMatch(rs));
            }
        } catch (SQLException e){
            e.printStackTrace();
        }

        return matches;
    }
}
