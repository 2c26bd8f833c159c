/*
 * Builds small leagues in the test database and runs backtest classes through setup and then
 * runTest, with console output captured. Each test then checks the printed text, the rows the
 * backtest wrote to Team or League, or the form counts read back through GuiMysql.
 */
package tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalDate;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import data.GuiMysql;
import objects.SoccerMatchCalcBestValue;
import support.TestDb;

/** Backtests run through their public setup and runTest, as the Backtests screen runs them. */
class SetupRunTest {

	/** Four teams: six rounds more than a year ago, to train on, and six in the last year. */
	private static int league() throws Exception {
		TestDb.reset();
		String[] teams = { "Arsenal", "Chelsea", "Everton", "Fulham" };
		int leagueId = 0;
		for (int round = 0; round < 12; round++) {
			// Rounds 0 to 5 fall 70 down to 65 weeks ago and form season "s0". Rounds 6 to 11 fall
			// 6 down to 1 week ago and form season "s1".
			LocalDate day = LocalDate.now().minusWeeks(round < 6 ? 70 - round : 12 - round);
			for (int i = 0; i < 2; i++) {
				String home = teams[(round + i * 2) % 4];
				// Home and away coincide only when (1 + round / 3) % 4 is 0, that is in rounds 9
				// to 11. There the away side becomes teams[(round + 3) % 4]; for example, round 9
				// with i = 0 gives Chelsea against Arsenal.
				String away = teams[(round + i * 2 + 1 + round / 3) % 4];
				// Scores follow (round + i) % 3 for home and (round * i) % 2 for away, so round 1
				// with i = 1 ends 2-1.
				leagueId = TestDb.match("england", "premier-league", "s" + round / 6, day.atTime(15, 0), home,
						home.equals(away) ? teams[(round + 3) % 4] : away, (round + i) % 3, (round * i) % 2);
			}
		}
		// All 24 matches go into one league, so the last id returned stands for every row.
		return leagueId;
	}

	@Test
	void homeAwayDrawAndDrawTeamTestsRun() throws Exception {
		int leagueId = league();
		String text = "";
		// The four tests run in sequence on the same database, and their printed output is
		// concatenated. The Team check below looks at the state left after the last one.
		for (TestClass test : new TestClass[] { new HomeTest(), new AwayTest(), new DrawTest(), new DrawTeamTest() }) {
			text += run(test, "", leagueId);
		}
		assertTrue(text.contains("best bank"), text);
		assertTrue(text.contains("Done with Home Team TEST"), text);
		assertTrue(Integer.parseInt(TestDb.row("SELECT COUNT(*) FROM Team WHERE lookbackDraw > 0")) > 0, text);

		// A team with home values and no draw values gets draw values searched.
		TestDb.sql("UPDATE Team SET lookbackHome = 5, marginHome = 5, lookbackDraw = 0, marginDraw = 0");
		assertTrue(run(new DrawTeamTest(), "", leagueId).contains("Setting lookbackDraw"));
	}

	/**
	 * Output is caught by swapping System.out. The finally block restores it even when setup or
	 * runTest throws, so later tests still print to the console.
	 */
	private static String run(TestClass test, String date, int leagueId) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			test.setup(date, 1000, 1, 5f, 5, 1, 1, leagueId);
			test.runTest();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	void relevanceTestStoresEachLookbackUnderTheMethodItWasTunedOn() throws Exception {
		RelevanceTest test = new RelevanceTest();
		run(test, "", league());

		// For each in-memory result list, this takes the lookback with the highest result and the
		// one with the highest draw percent. It expects those four values in the four League
		// columns, in this order.
		assertEquals(best(test.resultsWinnignFormHomeVsAway, RelevanceTest.Res::getResult) + " "
				+ best(test.resultsWinningForm, RelevanceTest.Res::getResult) + " "
				+ best(test.resultsWinnignFormHomeVsAway, RelevanceTest.Res::getDrawPercent) + " "
				+ best(test.resultsWinningForm, RelevanceTest.Res::getDrawPercent),
				TestDb.row("SELECT winLossRatio, winLossRatioHomeAndAway, drawWinningForm, drawWinningFormHomeAway FROM League"));
	}

	private static int best(List<RelevanceTest.Res> results, Function<RelevanceTest.Res, Float> value) {
		// The values are sorted from highest to lowest, and a stable sort keeps the earlier entry
		// on a tie. get throws if the list is empty.
		return results.stream().sorted((r1, r2) -> Float.compare(value.apply(r2), value.apply(r1))).findFirst().get().getLookback();
	}

	@Test
	void calcBestValuesCountsTheHomeSideAtHomeAndTheAwaySideAwayBeforeTheDay() throws Exception {
		TestDb.reset();
		int leagueId = 0;
		// Arsenal draw at home, then Leeds lose away, then the two meet.
		String[][] matches = { { "3", "Arsenal", "Chelsea", "1", "1" }, { "2", "Fulham", "Leeds", "1", "0" }, { "1", "Arsenal", "Leeds", "2", "0" } };
		for (String[] m : matches) {
			leagueId = TestDb.match("england", "premier-league", "s", LocalDate.now().minusWeeks(Integer.parseInt(m[0])).atTime(15, 0),
					m[1], m[2], Integer.parseInt(m[3]), Integer.parseInt(m[4]));
		}
		SoccerMatchCalcBestValue last = GuiMysql.getInstance().getMatchesForCalcBestValues(1, leagueId, LocalDate.now().toString()).get(2);

		// The expected values read home wins, draws and losses, then away wins, draws and losses.
		// Arsenal's home draw with Chelsea gives the 1 in second place, and Leeds' away loss at
		// Fulham gives the last 1. The meeting itself adds nothing.
		assertEquals("0 1 0 0 0 1", last.getHomeWins(1) + " " + last.getHomeDraws(1) + " " + last.getHomeLosses(1) + " "
				+ last.getAwayWins(1) + " " + last.getAwayDraws(1) + " " + last.getAwayLosses(1));
	}

	@Test
	void runTestJudgesEachMatchByTheFormBeforeIt() throws Exception {
		TestDb.reset();
		int leagueId = 0;
		// The same Arsenal 2-0 Chelsea result is stored 4 weeks ago and again 1 week ago. The run
		// is given today's date.
		for (int weeks : new int[] { 4, 1 }) {
			leagueId = TestDb.match("england", "premier-league", "s", LocalDate.now().minusWeeks(weeks).atTime(15, 0), "Arsenal", "Chelsea", 2, 0);
		}

		// The first meeting has no form before it; the second follows a home win.
		assertTrue(run(new LastResultsTest(), LocalDate.now().toString(), leagueId).contains(" bet on 1("));
	}
}
