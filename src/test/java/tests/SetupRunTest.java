package tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import support.TestDb;

/** The backtests that no button starts, run through their public setup and runTest. */
class SetupRunTest {

	@Test
	void homeAwayDrawAndDrawTeamTestsRun() throws Exception {
		TestDb.reset();
		String[] teams = { "Arsenal", "Chelsea", "Everton", "Fulham" };
		int leagueId = 0;
		// Six rounds more than a year ago, to train on, and six in the last year.
		for (int round = 0; round < 12; round++) {
			LocalDate day = LocalDate.now().minusWeeks(round < 6 ? 70 - round : 12 - round);
			for (int i = 0; i < 2; i++) {
				String home = teams[(round + i * 2) % 4];
				String away = teams[(round + i * 2 + 1 + round / 3) % 4];
				leagueId = TestDb.match("england", "premier-league", "s" + round / 6, day.atTime(15, 0), home,
						home.equals(away) ? teams[(round + 3) % 4] : away, (round + i) % 3, (round * i) % 2);
			}
		}
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			for (TestClass test : new TestClass[] { new HomeTest(), new AwayTest(), new DrawTest(), new DrawTeamTest() }) {
				test.setup("", 1000, 1, 5f, 5, 1, 1, leagueId);
				test.runTest();
			}
		} finally {
			System.setOut(out);
		}

		String text = printed.toString();
		assertTrue(text.contains("best bank"), text);
		assertTrue(text.contains("Done with Home Team TEST"), text);
		assertTrue(Integer.parseInt(TestDb.row("SELECT COUNT(*) FROM Team WHERE lookbackDraw > 0")) > 0, text);
	}
}
