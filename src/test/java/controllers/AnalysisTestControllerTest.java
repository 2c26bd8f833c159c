/*
 * Drives the Analysis bets tab through the real window against a freshly reset test database. Each
 * test starts from the sample league with all four analysis weights set to 3 and two stored bets:
 * id 1 lost and id 2 settled. The helpers build on each other in order: getMatches fills in bank
 * 1000, a 2% stake and a date; selectMatch picks the listed row; submit stores a bet for it.
 * Control changes go through Fx.run so they happen on the JavaFX thread.
 */
package controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import objects.SoccerMatch;
import objects.bets.Bet;
import support.Fx;
import support.Sample;
import support.TestDb;
import support.Window;

class AnalysisTestControllerTest {
	private static final String TAB = "Analysis bets";
	private Window window;

	@BeforeEach
	void setUp() throws Exception {
		TestDb.reset();
		Sample.league();
		TestDb.sql("UPDATE League SET scoringDiffLastGame = 3, scoringTotal = 3, winLossRatioHomeAndAway = 3, winLossRatio = 3");
		// A lost bet on an early match, and a won one that counts in the league's stats.
		TestDb.sql("INSERT INTO AnalysisBetTable (matchId, bet, betAmount, betOdds, status) VALUES (1, '1', 10, 2.1, 'LOST'), "
				+ "(2, '2', 10, 3.6, 'DONE')");
		window = Window.open();
	}

	@AfterEach
	void tearDown() throws Exception {
		window.close();
	}

	private TableView<SoccerMatch> games() {
		return window.find(TAB, "gameViewTable");
	}

	private TableView<Bet> bets() {
		return window.find(TAB, "activeBetsTable");
	}

	/**
	 * applyCss and layout run first so that lookupAll also finds buttons built only during layout;
	 * orElseThrow fails the test when no button has that text.
	 */
	private void press(Parent base, String text) throws Exception {
		Fx.run(() -> {
			base.applyCss();
			base.layout();
			base.lookupAll(".button").stream().map(Button.class::cast).filter(b -> b.getText().equals(text))
					.findFirst().orElseThrow().fire();
		});
	}

	private void getMatches() throws Exception {
		Fx.run(() -> {
			window.<TextField>find(TAB, "bankTextField").setText("1000");
			window.<TextField>find(TAB, "bettingPercentTextField").setText("2");
			// One match that day has an analysis value: a home bet at 2.10, won 3-0.
			window.<DatePicker>find(TAB, "date").setValue(Sample.lastRound().toLocalDate().minusWeeks(10));
		});
		press(games().getParent(), "Get matches");
	}

	@Test
	void savedBetsAndLeagueStatsLoad() {
		assertEquals(1, bets().getItems().size());
		assertEquals(Bet.Status.LOST, bets().getItems().get(0).getStatus());
		List<Map<String, Object>> stats = window.<TableView<Map<String, Object>>>find(TAB, "leagueBetStatsTable").getItems();
		assertEquals(1, stats.size());
	}

	@Test
	void matchesWithAnAnalysisValueAreListedWithTheStake() throws Exception {
		getMatches();

		assertEquals(1, games().getItems().size());
		assertEquals(4, games().getItems().get(0).getAnalysisValueInt());
		// 2% of the bank of 1000 is 20, the stake shown before any row is selected.
		assertEquals(20f, games().getItems().get(0).getBetAmount(), 0.001f);
	}

	/** Selects the match: the stake then wins back the lost bet's 10 at odds 2.10. */
	private void selectMatch() throws Exception {
		getMatches();
		Fx.run(() -> games().getSelectionModel().select(0));
	}

	@Test
	void selectingAMatchGivesTheCoverStake() throws Exception {
		selectMatch();

		// A profit of 9.1 × (2.10 − 1) = 10.01 wins back the lost 10; 9.0 would give only 9.9, so
		// 9.1 is the smallest one-decimal stake that does.
		assertEquals(9.1f, games().getItems().get(0).getBetAmount(), 0.001f);
	}

	private void submit() throws Exception {
		selectMatch();
		press(games(), "Submit");
	}

	@Test
	void submittedBetCoversTheLostOne() throws Exception {
		submit();

		Bet bet = bets().getItems().get(1);
		// The new bet links to bet 1 and stays OPEN until Check bets; bet 1 turns COVERED with its
		// amount still 10, and the bank drops by the stake: 1000 − 9.1 = 990.9.
		assertEquals("1 OPEN", TestDb.row("SELECT coveredBetId, status FROM AnalysisBetTable WHERE id = " + bet.getId()));
		assertEquals("COVERED 10.0", TestDb.row("SELECT status, betAmount FROM AnalysisBetTable WHERE id = 1"));
		assertEquals("990.9", window.<TextField>find(TAB, "bankTextField").getText());
	}

	@Test
	void aRowLeftCoversNothing() throws Exception {
		selectMatch();
		// With the selection cleared before Submit no row is placed, so bet 1 must stay LOST.
		Fx.run(() -> games().getSelectionModel().clearSelection());
		press(games(), "Submit");

		assertEquals("LOST", TestDb.row("SELECT status FROM AnalysisBetTable WHERE id = 1"));
	}

	@Test
	void openBetsStayOutOfTheStatsAndACoverCountsItsChain() throws Exception {
		// Closed first so that the extra rows are in the database before the window loads them
		// again.
		window.close();
		// The lost bet covers an earlier one, and today's unplayed match has an open bet.
		TestDb.sql("INSERT INTO AnalysisBetTable (matchId, bet, betAmount, betOdds, status) VALUES (3, '1', 5, 2.0, 'DONE'), "
				+ "(225, '2', 10, 3.6, 'OPEN')");
		// coveredBetId = 3 points bet 1 at the first row inserted just above, so these ids must
		// follow 1 and 2 from setUp.
		TestDb.sql("UPDATE AnalysisBetTable SET coveredBetId = 3 WHERE id = 1");
		window = Window.open();
		List<Map<String, Object>> stats = window.<TableView<Map<String, Object>>>find(TAB, "leagueBetStatsTable").getItems();
		String before = stats.toString();
		press(games().getParent(), "Check bets");
		// The open bet on the unplayed match must leave the stats rows unchanged when bets are
		// checked.
		assertEquals(before, stats.toString());

		submit();
		// The new bet covers bet 1, which covers bet 3, so its chain counts 2.
		assertEquals(2, bets().getItems().get(bets().getItems().size() - 1).getBetCoveredNumber());
	}

	@Test
	void checkBetsSettlesTheBetAndTheBank() throws Exception {
		submit();
		press(games().getParent(), "Check bets");

		Bet bet = bets().getItems().get(1);
		assertEquals(Bet.Status.DONE, bet.getStatus());
		assertEquals("DONE 9.1", TestDb.row("SELECT status, betAmount FROM AnalysisBetTable WHERE id = " + bet.getId()));
		// Settling adds the return of the won stake: 990.9 + 9.1 × 2.1 = 1010.01.
		assertEquals(990.9f + 9.1f * 2.1f, Float.parseFloat(window.<TextField>find(TAB, "bankTextField").getText()), 0.01f);
		Map<String, Object> stats = window.<TableView<Map<String, Object>>>find(TAB, "leagueBetStatsTable").getItems().get(0);
		assertEquals(1, stats.get(AnalysisTestController.STATS_HOME_WIN));
		// The new bank's 2% is the stake of every row: 1010.01 gives 20.21.
		assertEquals(20.21f, games().getItems().get(0).getBetAmount(), 0.001f);

		// A stake rounded up once: 1037.8 gives 20.756, so 20.76.
		Fx.run(() -> {
			window.<TextField>find(TAB, "bankTextField").setText("1037.8");
			window.<TextField>find(TAB, "bettingPercentTextField").setText("2.0");
			games().getSelectionModel().clearSelection();
			games().getSelectionModel().select(0);
		});
		assertEquals(20.76f, games().getItems().get(0).getBetAmount(), 0.001f);
	}

	@Test
	void removeDoneBetsClearsSettledAndCoveredBets() throws Exception {
		submit();
		press(games().getParent(), "Check bets");
		press(games().getParent(), "Remove done bets");

		assertTrue(bets().getItems().isEmpty());
		// Bet 1 leaves the table with the others but is kept in the database, now DONE with its
		// original amount.
		assertEquals("DONE 10.0", TestDb.row("SELECT status, betAmount FROM AnalysisBetTable WHERE id = 1"));
	}
}
