/*
 * Reads and writes the odds database through JDBC prepared statements on one static connection
 * that every instance shares. The id lookups return the first column of the last matching row, or
 * -1. The add methods chain them: look up, insert when -1 came back, then use the new generated
 * key. An SQLException inside a query is printed and gives -1 or no change, while a failure to
 * connect surfaces as an unchecked RuntimeException.
 */
package mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;

import object.ResultDTO;

/**
 * Base of the data classes. Every instance shares one JDBC connection, opened on first use from
 * the database setting: system property db.url, db.user, db.password, or the environment
 * variables DB_URL, DB_USER, DB_PASSWORD; by default this machine's database new_odds.
 */
public class Mysql {
	private static Mysql instance;
	/**
	 * Static, so every instance and subclass uses the same one; getConnection opens it again
	 * whenever it is null or closed.
	 */
	private static Connection connection;

	protected Mysql() {
	}

	public static Mysql getInstance() {
		if (instance == null) {
			instance = new Mysql();
		}
		return instance;
	}

	/**
	 * The environment name comes from the property name: db.url is looked up as DB_URL. A system
	 * property wins over the environment variable, which wins over the fallback.
	 */
	public static String setting(String name, String fallback) {
		String env = System.getenv(name.replace('.', '_').toUpperCase());
		return System.getProperty(name, env != null ? env : fallback);
	}

	/**
	 * synchronized so that two callers who both find the connection null or closed do not each
	 * open one. The SQLException is rethrown unchecked, so it passes through the SQLException
	 * catch blocks of the query helpers below.
	 */
	protected synchronized Connection getConnection() {
		try {
			if (connection == null || connection.isClosed()) {
				connection = DriverManager.getConnection(setting("db.url", "jdbc:mysql://localhost:3306/new_odds"),
						setting("db.user", "root"), setting("db.password", ""));
			}
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		return connection;
	}

	public Connection getDbConnection() {
		return getConnection();
	}

	private static void bind(PreparedStatement stat, Object... values) throws SQLException {
		for (int i = 0; i < values.length; i++) {
			stat.setObject(i + 1, values[i]);
		}
	}

	/**
	 * If several rows match, the loop keeps the first column of the last one; no row or an
	 * SQLException leaves -1.
	 */
	private int getId(String sql, Object... values) {
		int result = -1;
		try (PreparedStatement stat = getConnection().prepareStatement(sql)) {
			bind(stat, values);
			ResultSet rs = stat.executeQuery();
			while (rs.next()) {
				result = rs.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	private int insert(String sql, Object... values) {
		int result = -1;
		// RETURN_GENERATED_KEYS makes the driver hand back the auto-increment id of the new row; a
		// failed insert or a missing key returns -1.
		try (PreparedStatement stat = getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			bind(stat, values);
			stat.executeUpdate();
			ResultSet keys = stat.getGeneratedKeys();
			while (keys.next()) {
				result = keys.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public int getSportId(String sport) {
		return getId("SELECT id FROM Sport WHERE name = ?", sport);
	}

	public int getCountryId(String country) {
		return getId("SELECT id FROM Country WHERE name = ?", country);
	}

	public int getLeagueId(int sportId, int countryId, String league) {
		return getId("SELECT id FROM League WHERE sportId = ? AND countryId = ? AND name = ?", sportId, countryId, league);
	}

	/**
	 * Returns the id of the league, creating the league and its country first when they are
	 * missing.
	 */
	public int addLeague(String league, String country, String sport) {
		// A missing sport is not created here: its -1 is passed on unchanged to the league lookup
		// and insert.
		int sportId = getSportId(sport);
		int countryId = getCountryId(country);
		if (countryId == -1) {
			countryId = insert("INSERT INTO Country (name) VALUES (?)", country);
		}
		int leagueId = getLeagueId(sportId, countryId, league);
		if (leagueId == -1) {
			leagueId = insert("INSERT INTO League (name, sportId, countryId) VALUES (?, ?, ?)", league, sportId, countryId);
		}
		return leagueId;
	}

	/**
	 * Teams are keyed by name, country and league together, so the same name in two leagues gives
	 * two rows.
	 */
	private int getTeamId(String name, int countryId, int leagueId) {
		int teamId = getId("SELECT id FROM Team WHERE name = ? AND countryId = ? AND leagueId = ?", name, countryId, leagueId);
		if (teamId == -1) {
			teamId = insert("INSERT INTO Team (name, countryId, leagueId) VALUES (?, ?, ?)", name, countryId, leagueId);
		}
		return teamId;
	}

	/**
	 * Stores one match. A match between the same teams on the same day is updated instead of
	 * added again.
	 */
	public void addResult(ResultDTO result) {
		// A table name cannot be a bound parameter, so it is quoted as one identifier with any
		// inner backtick doubled: a`b becomes `a``b`.
		String table = "`" + result.getTable().replace("`", "``") + "`";
		int homeTeamId = getTeamId(result.getHomeTeam(), result.getCountryId(), result.getLeagueId());
		int awayTeamId = getTeamId(result.getAwayTeam(), result.getCountryId(), result.getLeagueId());
		String gameDate = result.getGameDate().toString();
		// DATE() on both sides compares only the day, so a stored match whose kickoff time differs
		// is still found and updated.
		int id = getId("SELECT id FROM " + table + " WHERE homeTeamId = ? AND awayTeamId = ? AND DATE(gameDate) = DATE(?)",
				homeTeamId, awayTeamId, gameDate);
		// id goes last so the UPDATE can bind it to WHERE id = ?, while the INSERT, with 13
		// placeholders, gets a copy without it.
		Object[] values = { homeTeamId, awayTeamId, result.getHomeScore(), result.getAwayScore(), result.isOvertime(),
				result.getOdds1(), result.getOddsX(), result.getOdds2(), gameDate, result.getSeason(),
				result.getLeagueId(), result.getCountryId(), result.getSportId(), id };
		if (id == -1) {
			insert("INSERT INTO " + table + " (homeTeamId, awayTeamId, homeScore, awayScore, overtime, odds1, oddsX, odds2, "
					+ "gameDate, season, leagueId, countryId, sportId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)",
					java.util.Arrays.copyOf(values, values.length - 1));
		} else {
			update("UPDATE " + table + " SET homeTeamId = ?, awayTeamId = ?, homeScore = ?, awayScore = ?, overtime = ?, "
					+ "odds1 = ?, oddsX = ?, odds2 = ?, gameDate = ?, season = ?, leagueId = ?, countryId = ?, sportId = ? "
					+ "WHERE id = ?", values);
		}
	}

	private void update(String sql, Object... values) {
		try (PreparedStatement stat = getConnection().prepareStatement(sql)) {
			bind(stat, values);
			stat.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void setParsingForLeague(int leagueId, int sportId, int countryId, LocalDateTime gameDate, int page,
			String year) {
		// A null gameDate is stored as SQL NULL; otherwise the text from LocalDateTime.toString is
		// written.
		update("UPDATE League SET parsedYear = ?, lastParsedDate = ?, parsedPage = ? WHERE id = ? AND sportId = ? AND countryId = ?",
				year, gameDate == null ? null : gameDate.toString(), page, leagueId, sportId, countryId);
	}

	/**
	 * The season last fetched for the league, or "" when none is stored.
	 */
	public String getLastParsedYear(String league, Integer countryId) {
		String result = "";
		try (PreparedStatement stat = getConnection()
				.prepareStatement("SELECT parsedYear FROM League WHERE name = ? AND countryId = ?")) {
			stat.setString(1, league);
			// countryId is unboxed here, so a null argument throws NullPointerException before the
			// query runs.
			stat.setInt(2, countryId);
			ResultSet rs = stat.executeQuery();
			// If the name matches several rows in the country, the last row's value wins; a NULL
			// column gives "" just as no row does.
			while (rs.next()) {
				result = rs.getString(1) == null ? "" : rs.getString(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
}
