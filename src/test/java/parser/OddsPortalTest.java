/*
 * Runs OddsPortal parsing with Stub started and a reset database. One test fetches a league's
 * current season and then the one before through the main window's buttons, another fetches from
 * the Backtests tab, and a third stores every match of one day with getMatchesByDate. The expected
 * strings show that count returns matches, unplayed matches and the lowest season as one
 * space-separated row.
 */
package parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import mysql.Mysql;
import support.Fx;
import support.Stub;
import support.TestDb;
import support.Window;

class OddsPortalTest {
	private Window window;

	@BeforeEach
	void setUp() throws Exception {
		Stub.start();
		TestDb.reset();
	}

	@AfterEach
	void tearDown() throws Exception {
		// The getMatchesByDate test never opens a window.
		if (window != null) {
			window.close();
		}
	}

	private static String count(String where) throws Exception {
		// homeScore = -1 is 1 for an unplayed match and 0 otherwise, so the SUM counts the
		// unplayed ones.
		return TestDb.row("SELECT COUNT(*), SUM(homeScore = -1), MIN(season) FROM SoccerResults sr WHERE " + where);
	}

	private void select(String id, String value) throws Exception {
		// No tab name is passed for these controls.
		Fx.run(() -> window.<ComboBox<String>>find(null, id).setValue(value));
	}

	private Button button(String id) {
		return window.find(null, id);
	}

	@Test
	void leagueInfoStoresTheCurrentSeasonThenTheOneBefore() throws Exception {
		// An unplayed match in three days, with the league set to prio before the window opens.
		TestDb.match("england", "premier-league", "2026/2027", LocalDateTime.now().plusDays(3), "Leeds", "Arsenal", -1, -1);
		TestDb.sql("UPDATE League SET prio = 1");
		window = Window.open();
		select("sportSelector", "soccer");
		select("countrySelector", "england");
		select("leagueSelector", "premier-league");

		Fx.run(() -> button("getLeagueInfoButton").fire());
		assertEquals("13 5 2026/2027", count("season = '2026/2027'"));
		// The season is stored with a slash, while the last parsed year is read back with a dash.
		assertEquals("2026-2027", Mysql.getInstance().getLastParsedYear("premier-league", 1));
		assertEquals(8, teams());

		// Choosing another entry and then the league again refreshes the two fetch buttons.
		select("leagueSelector", "League");
		select("leagueSelector", "premier-league");
		// Once the current season has been parsed, only the fetch of earlier seasons stays
		// enabled.
		assertTrue(button("getLeagueInfoButton").isDisabled());
		assertFalse(button("getMoreLeagueInfo").isDisabled());
		Fx.run(() -> button("getMoreLeagueInfo").fire());
		// Sixteen matches on two pages of the site.
		assertEquals("16 0 2025/2026", count("season = '2025/2026'"));
		assertEquals("2025-2026", Mysql.getInstance().getLastParsedYear("premier-league", 1));
	}

	private static int teams() throws Exception {
		return Integer.parseInt(TestDb.row("SELECT COUNT(*) FROM Team"));
	}

	@Test
	void backtestsScreenFetchesTheLeagueToo() throws Exception {
		LocalDateTime day = LocalDateTime.now().minusDays(2);
		TestDb.match("england", "premier-league", "2026/2027", day, "Leeds", "Arsenal", 1, 0);
		window = Window.open();
		Fx.run(() -> window.<DatePicker>find("Backtests", "date").setValue(day.toLocalDate()));
		// Fetching results for the day fills the country and league selectors.
		Fx.run(() -> window.<Button>find("Backtests", "getResults").fire());
		Fx.run(() -> window.<ComboBox<String>>find("Backtests", "countrySelector").setValue("england"));
		Fx.run(() -> window.<ComboBox<String>>find("Backtests", "leagueSelector").setValue("premier-league"));
		Fx.run(() -> window.<Button>find("Backtests", "getLeagueInfoButton").fire());

		assertEquals("13 4 2026/2027", count("season = '2026/2027'"));
	}

	@Test
	void matchesByDateStoresEveryLeagueOfTheDay() throws Exception {
		new OddsPortal().getMatchesByDate("2026-11-28");

		// Eight matches that day, one of them unplayed.
		assertEquals("8 1 2026", count("DATE(gameDate) = '2026-11-28'"));
		assertEquals("4 1 2026", count("leagueId = (SELECT id FROM League WHERE name = 'laliga')"));
		// Only one match starts at 21:00.
		assertEquals("1 0 2026", count("gameDate = '2026-11-28T21:00'"));
		// Odds of 10 or more, and an extra-time score; a postponed match is kept unplayed.
		assertEquals("10.5 1 1", TestDb.row("SELECT odds1, awayScore, overtime FROM SoccerResults WHERE gameDate = '2026-11-28T20:00'"));
	}
}
