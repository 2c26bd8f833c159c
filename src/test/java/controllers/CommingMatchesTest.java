/*
 * Checks the Coming matches tab with today's and tomorrow's sample fixtures. setUp backdates the
 * statisticsUpdated setting and runs the statistics job before the window opens, so the tab loads
 * with those tables filled.
 */
package controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;


import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import objects.MatchViewDTO;
import support.Fx;
import support.Sample;
import support.TestDb;
import support.Window;

class CommingMatchesTest {
	private static final String TAB = "Coming matches";
	private Window window;

	@BeforeEach
	void setUp() throws Exception {
		TestDb.reset();
		Sample.league();
		// The percentages come from the statistics tables that the statistics job fills.
		Sample.lookbacks();
		TestDb.sql("UPDATE Settings SET value = '1970-01-01' WHERE name = 'statisticsUpdated'");
		cronjob.updateStatistics.main(new String[0]);
		window = Window.open();
	}

	@AfterEach
	void tearDown() throws Exception {
		window.close();
	}

	/**
	 * applyCss and layout let lookupAll see buttons built during layout; orElseThrow fails the
	 * test when no button has the text.
	 */
	private Button button(Parent panel, String text) {
		panel.applyCss();
		panel.layout();
		return panel.lookupAll(".button").stream().map(Button.class::cast).filter(b -> b.getText().equals(text))
				.findFirst().orElseThrow();
	}

	@Test
	void todayAndTomorrowListPrioMatchesWithLeagueAndOdds() {
		TableView<MatchViewDTO> today = window.find(TAB, "todaysMatchesTableView");
		TableView<MatchViewDTO> tomorrow = window.find(TAB, "tomorrowsMatchesTableView");

		assertEquals(2, today.getItems().size());
		assertEquals(2, tomorrow.getItems().size());
		MatchViewDTO match = today.getItems().get(0);
		assertEquals("premier-league", match.getLeagueName());
		assertEquals("england", match.getCountryName());
		// 2.1 × 3.3 / (2.1 + 3.3) = 6.93 / 5.4 ≈ 1.283.
		assertEquals(2.1f * 3.3f / (2.1f + 3.3f), match.getCalculatedOddsOneX(), 0.001f);
		assertEquals(1f, match.getHomeWinPercent() + match.getDrawPercent() + match.getAwayWinPercent(), 0.01f);
		// The calculated odds are the inverses of probabilities that sum to 1, so they add no
		// margin.
		assertEquals(1f, 1 / match.getCalculatedOdds1() + 1 / match.getCalculatedOddsX() + 1 / match.getCalculatedOdds2(), 0.01f);
		// Needs the tables the statistics job filled in setUp.
		assertTrue(match.getCalculatedPercentages().getTotalGoalsHomeWin() + match.getCalculatedPercentages()
				.getWinLossRatioHomeWin() + match.getCalculatedPercentages().getWinLossRatioHomeAndAwayHomeWin() > 0);
	}

	@Test
	void fibonacciBetIsStoredShownAndClosed() throws Exception {
		TableView<MatchViewDTO> today = window.find(TAB, "todaysMatchesTableView");
		VBox actions = window.find(TAB, "actionsPanel");
		VBox bets = window.find(TAB, "betsPanel");
		VBox open = window.find(TAB, "betsContentPanel");
		// The strategy first, then the match.
		Fx.run(() -> ((ComboBox<?>) actions.getChildren().get(0)).getSelectionModel().select(1));
		Fx.run(() -> today.getSelectionModel().select(0));
		// A fresh form offers only New Sequence, as no sequence is stored yet.
		assertEquals(List.of("New Sequence"), ((ComboBox<?>) bets.getChildren().get(0).lookup(".combo-box")).getItems());
		Fx.run(() -> {
			Node form = bets.getChildren().get(0);
			((ComboBox<String>) form.lookup(".combo-box")).setValue("New Sequence");
			((TextField) form.lookup(".text-field")).setText("2.5");
			button(bets, "Add Bet").fire();
		});

		String matchId = String.valueOf(today.getItems().get(0).getMatchId());
		// Odds 2.5 under New Sequence store sequence 1 with a stake of 1.0 on the selected match,
		// still OPEN.
		assertEquals("1 " + matchId + " 1.0", TestDb.row("SELECT betSequence, matchId, betAmount FROM FibonacciBets WHERE status = 'OPEN'"));
		assertTrue(open.lookupAll(".label").stream().anyMatch(l -> ((Label) l).getText().startsWith("Sequence Number: 1")));
		// The form stays, offers the new sequence and follows the next match.
		Fx.run(() -> today.getSelectionModel().select(1));
		VBox form = (VBox) bets.getChildren().get(0);
		// The stored sequence is now offered ahead of New Sequence, and the form's label follows
		// the newly selected match.
		assertEquals(List.of("1", "New Sequence"), ((ComboBox<?>) form.getChildren().get(0)).getItems());
		assertEquals(today.getItems().get(1).toString(), ((Label) form.getChildren().get(1)).getText());

		Fx.run(() -> button(open, "X").fire());
		// X closes the sequence in place: the row stays with status CLOSED instead of being
		// deleted, and its label leaves the panel.
		assertEquals("1 CLOSED null", TestDb.row("SELECT betSequence, status, NULL FROM FibonacciBets"));
		assertTrue(open.lookupAll(".label").stream().noneMatch(l -> ((Label) l).getText().startsWith("Sequence Number")));
	}
}
