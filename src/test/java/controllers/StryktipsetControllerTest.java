/*
 * Exercises the Stryktipset tab on the sample league and its lookbacks. The calculateTestData
 * button fills the four statistics tables, and a day's coupon games are then looked up and checked
 * for teams, league, country and percentages. setUp starts Stub, then resets and fills the
 * database before the window opens.
 */
package controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import data.GuiMysql;
import objects.Percentages;
import objects.SoccerMatchAnalysis;
import support.Fx;
import support.Sample;
import support.Stub;
import support.TestDb;
import support.Window;

class StryktipsetControllerTest {
	private static final String TAB = "Stryktipset";
	private Window window;

	@BeforeEach
	void setUp() throws Exception {
		Stub.start();
		TestDb.reset();
		Sample.league();
		Sample.lookbacks();
		window = Window.open();
	}

	@AfterEach
	void tearDown() throws Exception {
		window.close();
	}

	private static int count(String table) throws Exception {
		// Counts outcomes in a table; the argument may carry a WHERE clause after the table name.
		return Integer.parseInt(TestDb.row("SELECT SUM(homeWins + draws + awayWins) FROM " + table));
	}

	private void press(String id) throws Exception {
		Fx.run(() -> window.<Button>find(TAB, id).fire());
	}

	@Test
	void couponGamesAreLookedUpWithTheirFigures() throws Exception {
		// The stand-in's coupon of that day: Fulham - Wolverhampton and Brentford - Chelsea.
		LocalDateTime day = LocalDate.parse("2026-11-28").atTime(15, 0);
		// The two coupon pairings are stored for that day, Fulham losing 0-2 and Brentford winning
		// 2-1, before the statistics are calculated.
		TestDb.match(Sample.COUNTRY, Sample.LEAGUE, "2026-2027", day, "Fulham", "Wolves", 0, 2);
		TestDb.match(Sample.COUNTRY, Sample.LEAGUE, "2026-2027", day, "Brentford", "Chelsea", 2, 1);
		press("calculateTestData");
		Fx.run(() -> window.<DatePicker>find(TAB, "date").setValue(day.toLocalDate()));
		press("getMatchesButton");

		TableView<SoccerMatchAnalysis> games = window.find(TAB, "gameViewTable");
		assertEquals(2, games.getItems().size());
		SoccerMatchAnalysis match = games.getItems().get(0);
		// The away team comes back under the name stored in the league.
		assertEquals("Wolves", match.getAwayTeamName());
		assertEquals("premier-league", match.getLeagueName());
		assertEquals("england", match.getCountryName());
		// Four figures feed the percentages, each from its own statistics table.
		assertTrue(match.getPercentages().matches("\\(0\\.\\d+%, 0\\.\\d+%, 0\\.\\d+%\\)"), match.getPercentages());
		Percentages figures = new Percentages();
		// Lookback 6 is the winLossRatio lookback that Sample.lookbacks sets, and the figure is
		// the home ratio minus the away ratio.
		GuiMysql.getInstance().getWinLossRatioStatisticsGames(figures, match.getHomeTeam().getTeamLeagueId(), 6,
				match.winLossRatio(6, true) - match.winLossRatio(6, false));
		assertTrue(figures.getWinLossRatioHomeWin() + figures.getWinLossRatioDraw() + figures.getWinLossRatioAwayWin() > 0);
		// The win count the game carries is that same difference.
		assertEquals(match.winLossRatio(6, true) - match.winLossRatio(6, false), match.getWinCount());
	}

	@Test
	void calculateTestDataFillsTheFourTables() throws Exception {
		press("calculateTestData");

		// Every played match of the two seasons.
		int matches = Sample.ROUNDS * 8;
		assertEquals(matches, count("TotalGoalStatistics"));
		assertEquals(matches, count("ScoringDiffLastGamesStatistics"));
		// Lookbacks 5 and 6 are the ones Sample.lookbacks sets for these two tables.
		assertEquals(matches, count("WinLossRatioHomeAndAwayStatistics WHERE lookback = 5"));
		assertEquals(matches, count("WinLossRatioStatistics WHERE lookback = 6"));
	}
}
