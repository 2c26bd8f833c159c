/*
 * Test helpers that work on the program's database through the connection of the Mysql singleton.
 * reset drops a fixed list of tables and replays /schema.sql one statement at a time. sql runs a
 * raw statement, and row reads one row back as text for assertions. match stores a result through
 * addLeague and addResult.
 */
package support;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.StringJoiner;

import mysql.Mysql;
import object.ResultDTO;

/**
 * Empties the test database (db.url, set by the build) and loads the schema again.
 */
public final class TestDb {

	private TestDb() {
	}

	public static void reset() throws Exception {
		Connection conn = Mysql.getInstance().getDbConnection();
		try (Statement stat = conn.createStatement();
				InputStream schema = TestDb.class.getResourceAsStream("/schema.sql")) {
			// Dropping each listed table first means the schema's CREATE statements meet no
			// existing table; any table missing from this list survives the reset.
			for (String table : new String[] { "Sport", "Country", "League", "Team", "SoccerResults", "Settings",
					"ActiveBets", "AnalysisBetTable", "FibonacciBets", "TotalGoalStatistics",
					"ScoringDiffLastGamesStatistics", "WinLossRatioHomeAndAwayStatistics", "WinLossRatioStatistics" }) {
				stat.execute("DROP TABLE IF EXISTS " + table);
			}
			// The script is cut at every ";", so schema.sql may use semicolons only to end
			// statements.
			for (String sql : new String(schema.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
				// Whole lines that start with -- are blanked before trimming, so a chunk holding
				// only comments ends up empty and is skipped.
				String statement = sql.replaceAll("(?m)^--.*$", "").trim();
				if (!statement.isEmpty()) {
					stat.execute(statement);
				}
			}
		}
	}

	public static void sql(String sql) throws Exception {
		try (Statement stat = Mysql.getInstance().getDbConnection().createStatement()) {
			stat.execute(sql);
		}
	}

	/** The first row of a query, its columns joined by spaces, or "none" without a row. */
	public static String row(String sql) throws Exception {
		try (Statement stat = Mysql.getInstance().getDbConnection().createStatement()) {
			ResultSet rs = stat.executeQuery(sql);
			if (!rs.next()) {
				return "none";
			}
			StringJoiner columns = new StringJoiner(" ");
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				// A SQL NULL column is joined as the text "null", because StringJoiner writes
				// "null" for a null value.
				columns.add(rs.getString(i));
			}
			return columns.toString();
		}
	}

	/** Stores a match the way the parsers do, creating league, country and teams. */
	public static int match(String country, String league, String season, LocalDateTime date, String home,
			String away, int homeScore, int awayScore) {
		Mysql db = Mysql.getInstance();
		int leagueId = db.addLeague(league, country, "soccer");
		// Every stored match gets the same odds of 2.1, 3.3 and 3.6 and the same false flag; only
		// the teams, date, season and score vary.
		db.addResult(new ResultDTO("SoccerResults", date, home, away, homeScore, awayScore, false, 2.1f, 3.3f, 3.6f,
				db.getCountryId(country), season, leagueId, db.getSportId("soccer")));
		return leagueId;
	}
}
