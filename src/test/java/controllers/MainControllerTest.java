/*
 * Exercises the main window's selectors and tables against the reset sample league, with the
 * BetBaseAmount setting stored as 200. The sport, country and league selectors are set in that
 * order, as selectLeague does, since each choice fills the next selector's items. edit and addRow
 * fire the handlers directly instead of simulating input, so the tests depend on column positions
 * and button texts.
 */
package controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import objects.BetDTO;
import objects.SoccerMatch;
import support.Fx;
import support.Sample;
import support.TestDb;
import support.Window;

class MainControllerTest {
	private Window window;
	private int leagueId;

	@BeforeEach
	void setUp() throws Exception {
		TestDb.reset();
		leagueId = Sample.league();
		TestDb.sql("INSERT INTO Settings (name, value) VALUES ('BetBaseAmount', '200')");
		window = Window.open();
	}

	@AfterEach
	void tearDown() throws Exception {
		window.close();
	}

	private void select(String id, String value) throws Exception {
		// setValue on the JavaFX thread triggers the selector's change handling just as a user
		// pick would.
		Fx.run(() -> window.<ComboBox<String>>find(null, id).setValue(value));
	}

	private void selectLeague() throws Exception {
		select("sportSelector", "soccer");
		select("countrySelector", "england");
		select("leagueSelector", "premier-league");
	}

	private TableView<SoccerMatch> matchTable() {
		return window.find("Matches", "matchTable");
	}

	private String text(String id) {
		return window.<TextField>find(null, id).getText();
	}

	@Test
	void selectingTheSportTwiceListsEachChoiceOnce() throws Exception {
		select("sportSelector", "soccer");
		// Sport is the placeholder entry; choosing it and then soccer again must not add england a
		// second time.
		select("sportSelector", "Sport");
		select("sportSelector", "soccer");

		assertEquals(4, matchTable().getItems().size());
		assertEquals(List.of("england"), window.<ComboBox<String>>find(null, "countrySelector").getItems());
		assertEquals(4, window.<ChoiceBox<String>>find(null, "homeTeamSelector").getItems().size());
		assertTrue(matchTable().getItems().get(0).getScoringScore() > 0);
	}

	@Test
	void countryOffersItsLeagues() throws Exception {
		select("sportSelector", "soccer");
		select("countrySelector", "england");

		assertEquals(4, matchTable().getItems().size());
		assertTrue(window.<ComboBox<String>>find(null, "leagueSelector").getItems().contains("premier-league"));
	}

	@Test
	void leagueShowsAveragesAndGoalCountsAboveSix() throws Exception {
		// A 4-3 match, seven goals, the day before the last round; it lands in the six-goal box,
		// so league6Goals counts six and more.
		TestDb.match(Sample.COUNTRY, Sample.LEAGUE, "2026-2027", Sample.lastRound().minusDays(1), "Arsenal", "Leeds", 4, 3);
		selectLeague();

		assertEquals(4, matchTable().getItems().size());
		assertNotEquals("", text("avgLeagueHomeScoreTxt"));
		assertEquals("1", text("league6Goals"));
		int counted = 0;
		for (int goals = 0; goals <= 6; goals++) {
			counted += Integer.parseInt(text("league" + goals + "Goals"));
		}
		// Boxes 0 to 6 count every match once: four per round plus the one added here.
		assertEquals(Sample.ROUNDS * 4 + 1, counted);
		assertFalse(window.<Button>find(null, "getLeagueInfoButton").isDisabled());
		assertTrue(window.<Button>find(null, "getMoreLeagueInfo").isDisabled());
	}

	@Test
	void resetEmptiesTheTable() throws Exception {
		selectLeague();
		Fx.run(() -> window.<Button>find(null, "resetFilterButton").fire());

		assertTrue(matchTable().getItems().isEmpty());
	}

	@Test
	void statsAndStandingsTablesFill() throws Exception {
		selectLeague();
		Fx.run(() -> window.<Button>find(null, "updateStatsTableButton").fire());
		Fx.run(() -> window.<Button>find(null, "showMatchStatsButton").fire());

		assertFalse(window.<TableView<?>>find("Over/under", "statsTable").getItems().isEmpty());
		List<Map<String, Object>> standings = window.<TableView<Map<String, Object>>>find("League table",
				"matchStatTable").getItems();
		// The sample league's eight teams get one row each.
		assertEquals(8, standings.size());
		standings.forEach(row -> assertTrue(row.get("diff") instanceof Float));
		// Every goal one team scores is conceded by another, so the differences add up to exactly
		// 0.
		assertEquals(0f, standings.stream().map(row -> (Float) row.get("diff")).reduce(0f, Float::sum));
	}

	@Test
	void baseBetAmountIsLoadedAndSavedOnFocusLoss() throws Exception {
		TextField amount = window.find("Matches", "betAmountTextField");
		assertEquals("200", amount.getText());

		Fx.run(() -> {
			amount.requestFocus();
			amount.setText("300");
			// Moving focus to another control is what saves the field; the typed value is not
			// stored before then.
			window.<ComboBox<?>>find(null, "sportSelector").requestFocus();
		});

		assertEquals("300", setting());
	}

	private String setting() throws Exception {
		return TestDb.row("SELECT value FROM Settings WHERE name = 'BetBaseAmount'");
	}

	@SuppressWarnings("unchecked")
	private void edit(TableView<SoccerMatch> table, int column, float value) throws Exception {
		TableColumn<SoccerMatch, Float> col = (TableColumn<SoccerMatch, Float>) table.getColumns().get(column);
		Fx.run(() -> col.getOnEditCommit().handle(new TableColumn.CellEditEvent<>(table,
				new TablePosition<>(table, 0, col), TableColumn.editCommitEvent(), value)));
	}

	@Test
	void ownAndGivenOddsGiveTheKellyStake() throws Exception {
		selectLeague();
		TableView<SoccerMatch> table = matchTable();
		edit(table, 16, 2.5f);
		edit(table, 17, 3.0f);

		SoccerMatch match = table.getItems().get(0);
		// Taking 2.5 as the own odds gives a probability of 0.4; at odds 3.0 the Kelly fraction is
		// (3.0 × 0.4 − 1) / (3.0 − 1) = 0.1, so 10% of the base 200 is 20.
		assertEquals(10f, match.getPercentageToBet(), 0.01);
		assertEquals(20f, match.getBetAmount(), 0.01);
	}

	private void addRow() throws Exception {
		Fx.run(() -> matchTable().getSelectionModel().select(0));
		Fx.run(() -> window.root.lookupAll(".button").stream().map(Button.class::cast)
				.filter(b -> b.getText().equals("Add row")).findFirst().orElseThrow().fire());
	}

	@Test
	void rowAddedWithoutALeagueFilterTakesTheMatchCountry() throws Exception {
		select("sportSelector", "soccer");
		addRow();

		TableView<BetDTO> bets = window.find("Matches", "activeBettingTable");
		// Only the sport is chosen, so the country id comes from the selected match, england here.
		assertEquals(TestDb.row("SELECT id FROM Country WHERE name = 'england'"),
				String.valueOf(bets.getItems().get(0).getCountryId()));
	}

	@Test
	void addedRowIsSubmittedAndComesBackAfterARestart() throws Exception {
		selectLeague();
		addRow();

		TableView<BetDTO> bets = window.find("Matches", "activeBettingTable");
		assertEquals(1, bets.getItems().size());
		// The bet keeps only the day of the match, as LocalDate text without the time.
		assertEquals(matchTable().getItems().get(0).getGameDate().toLocalDate().toString(),
				bets.getItems().get(0).getGameDate());

		Fx.run(() -> {
			bets.applyCss();
			bets.layout();
			bets.lookupAll(".button").stream().map(Button.class::cast).filter(b -> b.getText().equals("Submit"))
					.findFirst().orElseThrow().fire();
		});
		// Closing and reopening the window reloads the bets from the database, which shows the
		// submitted row was stored.
		window.close();
		window = Window.open();

		TableView<BetDTO> reloaded = window.find("Matches", "activeBettingTable");
		assertEquals(1, reloaded.getItems().size());
		assertEquals(1, reloaded.getItems().get(0).getBetSeries());
	}
}
