/*
 * Covers the Strategy tester, Match statistics and Analyzer tabs on the sample league plus its
 * lookback data, each test with a freshly reset database and window. The strategy tab checks its
 * start date on every change and shows the tests panel and go button only while the date is valid.
 * Match statistics fills its list from the picked day and builds a panel of label blocks for the
 * selected match.
 */
package controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import objects.SoccerMatch;
import support.Fx;
import support.Sample;
import support.TestDb;
import support.Window;

/** Strategy tester, match statistics and analyzer. */
class OtherScreensTest {
	private static final String STRATEGY = "Strategy tester";
	private Window window;

	@BeforeEach
	void setUp() throws Exception {
		TestDb.reset();
		Sample.league();
		Sample.lookbacks();
		window = Window.open();
	}

	@AfterEach
	void tearDown() throws Exception {
		window.close();
	}

	private void pick(String tab, String id, LocalDate day) throws Exception {
		Fx.run(() -> window.<DatePicker>find(tab, id).setValue(day));
	}

	private String info() {
		return window.<Label>find(STRATEGY, "L_InfoText").getText();
	}

	@Test
	void strategyDatesAreCheckedAndMatchesCounted() throws Exception {
		// With no start date the tab opens on this message.
		assertEquals("Start date cannot be empty", info());
		// Tomorrow lies after the end date the tab starts with, so the check rejects it and keeps
		// the tests panel hidden.
		pick(STRATEGY, "DP_StartDate", LocalDate.now().plusDays(1));
		assertEquals("Start date cannot be after end date", info());
		assertFalse(window.find(STRATEGY, "HBox_testsPanel").isVisible());

		pick(STRATEGY, "DP_StartDate", Sample.lastRound().toLocalDate().minusWeeks(3));
		// Three weeks before the last round is a valid start; the count below is those three
		// rounds of four matches each.
		assertTrue(window.find(STRATEGY, "HBox_testsPanel").isVisible());
		// The three rounds after the start date, up to today.
		assertEquals("12", window.<Label>find(STRATEGY, "Label_LoadedMatches").getText());

		// Clearing the date again brings back the message and hides the go button.
		pick(STRATEGY, "DP_StartDate", null);
		assertEquals("Start date cannot be empty", info());
		assertTrue(window.find(STRATEGY, "L_InfoText").isVisible());
		assertFalse(window.find(STRATEGY, "btn_go").isVisible());
	}

	@Test
	void goRunsTheFibonacciStrategy() throws Exception {
		pick(STRATEGY, "DP_StartDate", Sample.lastRound().toLocalDate().minusWeeks(10));
		Fx.run(() -> window.<Button>find(STRATEGY, "btn_go").fire());

		VBox panel = window.find(STRATEGY, "FibonacciPanel");
		String shown = panel.lookupAll(".label").stream().map(l -> ((Label) l).getText()).collect(Collectors.joining("|"));
		// The labels are joined with |, so the label right after the heading must be a count
		// starting with 1 to 9: at least one sequence was played.
		assertTrue(shown.matches(".*Number of sequences played\\|[1-9].*"), shown);
		assertTrue(shown.contains("Amount won or lost"), shown);
	}

	@Test
	void matchStatisticsBuildsTheBlocksForTheMatch() throws Exception {
		pick("Match statistics", "datePicker", Sample.lastRound().toLocalDate());
		ListView<SoccerMatch> list = window.find("Match statistics", "MatchesListView");
		// The last round has four matches.
		assertEquals(4, list.getItems().size());

		Fx.run(() -> list.getSelectionModel().select(0));
		Pane panel = window.find("Match statistics", "MatchPanel");
		VBox rows = (VBox) panel.getChildren().get(0);
		List<Node> columns = rows.getChildren().stream().flatMap(row -> ((HBox) row).getChildren().stream()).toList();
		// Blocks of home, away and difference columns, each a heading and lookbacks 1 to 10.
		assertEquals(12, columns.size());
		columns.forEach(column -> assertEquals(11, ((VBox) column).getChildren().size()));
		// Each team's latest games give the compare value, so the match itself counts in every row.
		String shown = panel.lookupAll(".label").stream().map(l -> ((Label) l).getText()).collect(Collectors.joining("|"));
		// NaN in any label would mean a ratio taken over zero games.
		assertFalse(shown.contains("NaN"), shown);
	}

	@Test
	void matchStatisticsScoresEachLeagueMatchFromItsOwnPast() throws Exception {
		LocalDateTime day = Sample.lastRound().minusDays(3);
		// Three cup games between Alpha and Beta on consecutive days, the last one on the picked
		// day.
		TestDb.match(Sample.COUNTRY, "cup", "2026-2027", day.minusDays(2), "Alpha", "Beta", 1, 0);
		TestDb.match(Sample.COUNTRY, "cup", "2026-2027", day.minusDays(1), "Beta", "Alpha", 0, 0);
		TestDb.match(Sample.COUNTRY, "cup", "2026-2027", day, "Alpha", "Beta", 0, 0);
		// prio is set on every league, so the new cup league is listed along with the sample one.
		TestDb.sql("UPDATE League SET prio = 1");
		pick("Match statistics", "datePicker", day.toLocalDate());
		Fx.run(() -> window.<ListView<SoccerMatch>>find("Match statistics", "MatchesListView").getSelectionModel().select(0));

		Pane panel = window.find("Match statistics", "MatchPanel");
		// First row, third column: the difference block, where child 1 is its first lookback line.
		VBox compare = (VBox) ((HBox) ((VBox) panel.getChildren().get(0)).getChildren().get(0)).getChildren().get(2);
		// Alpha's home game (+1) and Beta's away game (-1) give 2; before its own day the first
		// match had no past, so only the selected draw has that value.
		assertTrue(((Label) compare.getChildren().get(1)).getText().startsWith("2(0.00, 100.00, 0.00)"));
	}

	@Test
	void analyzerListsPrioCountryLeaguesTicked() {
		VBox leagues = window.find("Analyzer", "leagueList");

		// A single check box: the sample's premier league is the only league listed.
		assertEquals(1, leagues.getChildren().size());
		CheckBox box = (CheckBox) leagues.getChildren().get(0);
		assertEquals("premier-league (england)", box.getText());
		assertTrue(box.isSelected());
	}
}
