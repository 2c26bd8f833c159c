/*
 * Runs the updateStatistics program twice after marking statistics as updated two weeks before the
 * last round. It checks that each of the four statistics tables gained the last two rounds exactly
 * once, and that the marker has moved to yesterday.
 */
package cronjob;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import support.Sample;
import support.TestDb;

class UpdateStatisticsTest {

	private static String value(String sql) throws Exception {
		return TestDb.row(sql);
	}

	@Test
	void newMatchesGoIntoTheFourTablesAndTheDateMovesOn() throws Exception {
		TestDb.reset();
		Sample.league();
		Sample.lookbacks();
		// The marker is set two weeks back, so two weekly rounds are left to add.
		TestDb.sql("UPDATE Settings SET value = '" + Sample.lastRound().toLocalDate().minusWeeks(2) + "' WHERE name = 'statisticsUpdated'");

		updateStatistics.main(new String[0]);
		// Running a second time must not count the same matches again.
		updateStatistics.main(new String[0]);

		// The last two rounds, once; today's and tomorrow's matches are not played yet.
		for (String table : new String[] { "TotalGoalStatistics WHERE lookback = 4",
				"WinLossRatioStatistics WHERE lookback = 6", "WinLossRatioHomeAndAwayStatistics WHERE lookback = 5",
				"ScoringDiffLastGamesStatistics WHERE lookback = 3" }) {
			// Two rounds of four matches give eight outcomes in each table.
			assertEquals("8", value("SELECT SUM(homeWins + draws + awayWins) FROM " + table), table);
		}
		assertEquals(LocalDate.now().minusDays(1).toString(), value("SELECT value FROM Settings WHERE name = 'statisticsUpdated'"));
	}
}
