/*
 * Runs the buttons of the Backtests tab against a single window and database prepared once in
 * setUp, and checks what each run prints or stores. setUp gives the league small lookbacks and
 * margins, fixed odds, some raised home scores and the id and name the tests need, then picks the
 * last round's day, fetches results and chooses the league. press redirects standard output around
 * a click and returns what was printed. Since all tests share the window and data, changes made by
 * one test remain for the next.
 */
package controllers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import support.Fx;
import support.Sample;
import support.TestDb;
import support.Window;

class TestsControllerTest {
	private static final String TAB = "Backtests";
	private static Window window;

	@BeforeAll
	static void setUp() throws Exception {
		TestDb.reset();
		Sample.league();
		TestDb.sql("UPDATE League SET lookback = 3, betMargin = 5, lookbackHome = 3, lookbackDraw = 3, lookbackAway = 3, "
				+ "betMarginHome = 5, betMarginDraw = 5, betMarginAway = 5");
		TestDb.sql("UPDATE League SET scoringDiffLastGame = 3, scoringTotal = 3, winLossRatioHomeAndAway = 3, "
				+ "winLossRatio = 3, drawDiffHomeAway = 3, drawDiffTotalGoals = 3, drawWinningForm = 3, drawWinningFormHomeAway = 3");
		// Every match gets the same odds, so each bet is priced alike.
		TestDb.sql("UPDATE SoccerResults SET odds1 = 2.6, oddsX = 5.0, odds2 = 5.0");
		// Some high scores, so goals differ by table gap.
		TestDb.sql("UPDATE SoccerResults SET homeScore = homeScore + 4 WHERE id % 7 = 0 AND homeScore >= 0");
		// The standings test replays the league named championship, the X best games test league 15290.
		TestDb.sql("UPDATE League SET id = 15290, name = 'championship'");
		// Matches and teams are moved to the new league id so that they still belong to the
		// league.
		TestDb.sql("UPDATE SoccerResults SET leagueId = 15290");
		TestDb.sql("UPDATE Team SET leagueId = 15290");
		window = Window.open();
		Fx.run(() -> window.<DatePicker>find(TAB, "date").setValue(Sample.lastRound().toLocalDate()));
		// The results must be fetched for the chosen day before the country and league selectors
		// can be set.
		press("Get results");
		Fx.run(() -> window.<ComboBox<String>>find(TAB, "countrySelector").setValue("england"));
		Fx.run(() -> window.<ComboBox<String>>find(TAB, "leagueSelector").setValue("championship"));
	}

	@AfterAll
	static void tearDown() throws Exception {
		window.close();
	}

	static String press(String text) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush sends each println straight into the buffer.
		System.setOut(new PrintStream(printed, true));
		try {
			Fx.run(() -> {
				Node base = window.find(TAB, "basePane");
				base.lookupAll(".button").stream().map(Button.class::cast).filter(b -> b.getText().equals(text))
						.findFirst().orElseThrow().fire();
			});
			// This empty task runs only after anything the click queued with Platform.runLater,
			// since runLater keeps order, so that later output is also captured.
			Fx.run(() -> {
			});
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	private static int count(String sql) throws Exception {
		// Reads a single SQL value as an int.
		return Integer.parseInt(TestDb.row(sql));
	}

	@Test
	void leagueChoiceShowsSettingsAndOneFetchButton() {
		assertTrue(window.find(TAB, "testSettingsPanel").isVisible());
		assertFalse(window.<Button>find(TAB, "getLeagueInfoButton").isDisabled());
		// With the league chosen, only the first fetch button is enabled.
		assertTrue(window.<Button>find(TAB, "getMoreLeagueInfoButton").isDisabled());
	}

	@ParameterizedTest
	@CsvSource(delimiter = ';', value = { "Calc best values;New best bank \\d",
			"Top leagues test;current bank: [\\d.]+ bet on [1-9]", "Home test;(?s)Home Test 2.*Lookback \\d+ and margin",
			"Draw test;(?s)Draw Test 2.*Lookback \\d+ and margin", "Away test;(?s)Away Test 2.*Lookback \\d+ and margin",
			"Home draw away test;(?s)Betted on 1.*Final bank", "Added score test;Betted on [1-9]\\d* won",
			"Recalc test;End of test reached with bank: [\\d.]+ Betted on: [1-9]",
			"Fibonacci draw test;(?s)Betting on .*Season done, final bank",
			"Analysis draw tests;total matches betted [1-9]", "Analysis tests;(?s)HOME WIN.*total bank",
			"Goal diff test;(?s)HOME WIN.*Wins [1-9]", "Run test;(?s)season [\\d-]+ ended with.*bet on [1-9]",
			"Standings test;homeTeam: \\w+ \\(\\d\\) - awayTeam", "X best games test;Bet on (Home|Draw|Away)!" })
	void buttonPrintsItsResult(String button, String result) throws Exception {
		String printed = press(button);

		// find() looks for the pattern anywhere in the output, not just at its start.
		assertTrue(Pattern.compile(result).matcher(printed).find(), printed);
	}

	@Test
	void teamTestsStoreLookbackAndMargin() throws Exception {
		assertTrue(press("Home team test").contains("Setting lookbackHome"));
		assertTrue(press("Away team test").contains("Setting lookbackAway"));

		// At least one team must have both a lookback and a margin stored for each side.
		assertTrue(count("SELECT COUNT(*) FROM Team WHERE lookbackHome > 0 AND marginHome > 0") > 0);
		assertTrue(count("SELECT COUNT(*) FROM Team WHERE lookbackAway > 0 AND marginAway > 0") > 0);
	}

	@Test
	void relevanceTestsStoreLeagueSettings() throws Exception {
		// Both settings are set to zero first; their product is positive only after the test has
		// set both to nonzero values.
		TestDb.sql("UPDATE League SET scoringDiffLastGame = 0, drawWinningForm = 0");
		assertTrue(press("Relevance test").contains("Best percent"));
		assertTrue(count("SELECT scoringDiffLastGame * drawWinningForm FROM League") > 0);

		// Zeroed again so that the prio-league update has to store them itself.
		TestDb.sql("UPDATE League SET scoringDiffLastGame = 0, drawWinningForm = 0");
		assertTrue(press("Update prio leagues").contains("Done with championship"));
		assertTrue(count("SELECT scoringDiffLastGame * drawWinningForm FROM League") > 0);
	}
}
