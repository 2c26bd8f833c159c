/*
 * Drives the Past results tab of a freshly opened window against the sample league in a reset
 * database. Each test picks a date, country and league through the tab's controls and then checks
 * the match table, its figure columns, the tables it marks in the League table and Over/under
 * tabs, and the bet slip. Every change to a control goes through Fx.run, so it runs on the JavaFX
 * thread and has finished before the assertions read the controls. Controls are found by id within
 * the tab, and buttons by their visible text.
 */
package controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.text.Text;
import support.Fx;
import support.Sample;
import support.TestDb;
import support.Window;

class PastResultsControllerTest {
	/**
	 * Tab name that scopes every id lookup made by find.
	 */
	private static final String TAB = "Past results";
	private Window window;

	@BeforeEach
	void setUp() throws Exception {
		// The database is reset and filled before the window opens, so each test starts from the
		// same eight-team league.
		TestDb.reset();
		Sample.league();
		window = Window.open();
	}

	@AfterEach
	void tearDown() throws Exception {
		// A new window is opened for every test, so each one is closed here.
		window.close();
	}

	/**
	 * The caller chooses the control type with an explicit type argument, as in
	 * this.<DatePicker>find("date").
	 */
	private <T extends javafx.scene.Node> T find(String id) {
		return window.find(TAB, id);
	}

	private void pickDate(LocalDate day) throws Exception {
		Fx.run(() -> this.<DatePicker>find("date").setValue(day));
	}

	/**
	 * The date comes first because it decides which countries are offered, and the country decides
	 * which leagues are offered, as the next test shows.
	 */
	private void pickLeague() throws Exception {
		pickDate(Sample.lastRound().toLocalDate());
		Fx.run(() -> this.<ComboBox<String>>find("countrySelector").setValue("england"));
		Fx.run(() -> this.<ComboBox<String>>find("leagueSelector").setValue("premier-league"));
	}

	private TableView<Map<String, Object>> table() {
		return find("matchTable");
	}

	/**
	 * Buttons are found by their text below the table's grandparent, and a missing button fails
	 * the test through orElseThrow.
	 */
	private void press(String text) throws Exception {
		Fx.run(() -> {
			javafx.scene.Node base = table().getParent().getParent();
			// CSS and layout are applied first so that controls that skins create are in the scene
			// graph before lookupAll searches it.
			base.applyCss();
			((javafx.scene.Parent) base).layout();
			base.lookupAll(".button").stream().map(Button.class::cast).filter(b -> b.getText().equals(text))
					.findFirst().orElseThrow().fire();
		});
	}

	@Test
	void dateOffersItsCountriesAndCountryItsLeagues() throws Exception {
		pickDate(Sample.lastRound().toLocalDate());
		// England is the only country with matches on the last round's day.
		assertEquals(List.of("england"), this.<ComboBox<String>>find("countrySelector").getItems());

		Fx.run(() -> this.<ComboBox<String>>find("countrySelector").setValue("england"));
		// Choosing the country fills and enables the league selector.
		assertEquals(List.of("premier-league"), this.<ComboBox<String>>find("leagueSelector").getItems());
		assertFalse(this.<ComboBox<String>>find("leagueSelector").isDisabled());
	}

	@Test
	void leagueListsTheDaysMatchesWithEveryFigure() throws Exception {
		pickLeague();

		// Four rows, because every sample round has four matches among eight teams.
		assertEquals(4, table().getItems().size());
		for (String key : new String[] { "avgScoreHome", "avgScoredHomeSeason", "sumScoring", "goalDiff",
				"positionAdjustment", "newScoringTest", "analysis" }) {
			table().getItems().forEach(row -> assertNotNull(row.get(key), key));
		}
		// The League table tab now shows standings for all eight teams.
		assertEquals(8, window.<TableView<?>>find("League table", "matchStatTable").getItems().size());
	}

	@Test
	void allMatchesAtDateListsPrioMatches() throws Exception {
		pickDate(Sample.lastRound().toLocalDate());
		press("Get all matches at date");
		// A second press still leaves four rows, so the list is replaced rather than added to.
		press("Get all matches at date");

		assertEquals(4, table().getItems().size());
	}

	/**
	 * Maps match id to positionAdjustment for the played rows of one league; unplayed rows carry a
	 * homeScore of -1 and are left out, and a repeated id would make toMap throw.
	 */
	private Map<Object, Object> adjustments(String league) {
		return table().getItems().stream().filter(row -> row.get("league").equals(league) && (Integer) row.get("homeScore") >= 0)
				.collect(Collectors.toMap(row -> row.get("id"), row -> row.get("positionAdjustment")));
	}

	@Test
	void eachRowIsFiguredFromItsOwnLeague() throws Exception {
		for (int round = 0; round < 3; round++) {
			// Rounds 0 to 2 fall two weeks, one week and zero weeks before the last round, so the
			// third Norwegian match shares the last round's day, with scores 0-1, 1-1 and 2-1.
			TestDb.match("norway", "eliteserien", "2026", Sample.lastRound().minusWeeks(2 - round), "Molde", "Brann", round, 1);
		}
		// Sample.league set prio before the Norwegian league and country existed, so it is set
		// again for them.
		TestDb.sql("UPDATE League SET prio = 1");
		TestDb.sql("UPDATE Country SET prio = 1");
		pickDate(Sample.lastRound().toLocalDate());
		press("Get all matches at date");
		// Figures taken while the list holds matches of both leagues together.
		Map<Object, Object> listedAll = adjustments(Sample.LEAGUE);
		Fx.run(() -> table().getSelectionModel().select(0));
		assertFalse(this.<Text>find("homeTeamPastResultsText").getText().isEmpty());

		// Stepping to the day before and back makes pickLeague choose the league afresh on the
		// last round's day.
		pickDate(Sample.lastRound().toLocalDate().minusDays(1));
		pickLeague();
		// The league on its own must give the same figures it had in the mixed list, so each row
		// is figured only from its own league's matches.
		assertEquals(adjustments(Sample.LEAGUE), listedAll);
		Fx.run(() -> this.<ComboBox<String>>find("countrySelector").setValue("norway"));
		// Norway offers only its own league.
		assertEquals(List.of("eliteserien"), this.<ComboBox<String>>find("leagueSelector").getItems());
		Fx.run(() -> table().getSelectionModel().select(0));
		assertFalse(this.<Text>find("homeTeamPastResultsText").getText().isEmpty());
	}

	@Test
	void unplayedMatchesAreNotReplayed() throws Exception {
		// Each match at its own hour, so the replay order does not hang on how ties are sorted.
		TestDb.sql("UPDATE SoccerResults SET gameDate = CONCAT(LEFT(gameDate, 11), 10 + id % 4, ':00')");
		pickLeague();
		Map<Object, Object> playedOnly = adjustments(Sample.LEAGUE);
		// The day's pairings once more, reversed and not played yet, before the played ones.
		for (Map<String, Object> row : List.copyOf(table().getItems())) {
			// Each reversed pairing goes into the same season as the row it copies, at 08:00,
			// ahead of the played matches, with -1 scores marking it unplayed.
			TestDb.match(Sample.COUNTRY, Sample.LEAGUE, TestDb.row("SELECT season FROM SoccerResults WHERE id = " + row.get("id")),
					Sample.lastRound().withHour(8), (String) row.get("awayTeam"), (String) row.get("homeTeam"), -1, -1);
		}
		pickDate(Sample.lastRound().toLocalDate().minusDays(1));
		pickLeague();

		// Adding unplayed matches must leave every played row's positionAdjustment unchanged.
		assertEquals(playedOnly, adjustments(Sample.LEAGUE));
	}

	@Test
	void selectingARowShowsPreviousResultsAndMarksTheTables() throws Exception {
		pickLeague();
		// The stats table is filled first so that the selection below has a row to mark in it.
		press("Update stats table");
		Fx.run(() -> table().getSelectionModel().select(0));

		assertFalse(this.<Text>find("homeTeamPastResultsText").getText().isEmpty());
		assertFalse(this.<Text>find("previousMeetingsText").getText().isEmpty());
		assertNotNull(window.<TableView<?>>find("League table", "matchStatTable").getSelectionModel().getSelectedItem());
		// The selected stats row must be the one whose diff equals the selected match's goalDiff,
		// compared as floats because one side is a BigDecimal.
		assertEquals(((java.math.BigDecimal) table().getItems().get(0).get("goalDiff")).floatValue(),
				(float) window.<TableView<Map<String, Object>>>find("Over/under", "statsTable").getSelectionModel()
						.getSelectedItem().get("diff"));
	}

	@Test
	void betSlipCountsChecksAndClears() throws Exception {
		pickLeague();
		// Every row gets the slip's lowest line, so each pick qualifies.
		Fx.run(() -> table().getItems().forEach(row -> {
			// Both sides score 1, so every row's sum is 2.
			row.put("homeScore", 1);
			row.put("awayScore", 1);
			row.put("sumScoring", 1.0f);
			row.put("newScoringTest", 2.0f);
		}));
		press("Submit");
		// The slip then holds two games, and the three combinations are the two single games and
		// the one pair.
		press("Submit");

		assertEquals("2", this.<Label>find("NumberOfGamesText").getText());
		assertTrue(this.<TextArea>find("SystemsText").getText().startsWith("Total Combinations: 3"));

		PrintStream out = System.out;
		// Standard output is captured while the slip is checked, and restored in finally so a
		// failing press cannot leave it redirected for later tests.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			press("Check bet slip");
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("Banks:"), printed.toString());
		// 1.15² is 1.3225, so a pair pays 13.225 on a 10 stake, and 13.225 − 10 = 3.225 is printed
		// as 3.22.
		assertTrue(printed.toString().contains("Set size: 2 number of Wins: 1"), printed.toString());
		// A winning pair adds 10 × 1.15² − 10 once.
		assertTrue(printed.toString().contains("Set 2 result 3.22"), printed.toString());

		press("Clear bet slip");
		// Clearing the slip sets the game count back to zero.
		assertEquals("0", this.<Label>find("NumberOfGamesText").getText());
	}

	@Test
	void standingsAndStatsFollowThePickedDate() throws Exception {
		pickLeague();
		// Three weeks before the last round is round 24 of the current season.
		pickDate(Sample.lastRound().toLocalDate().minusWeeks(3));
		Fx.run(() -> this.<ComboBox<String>>find("countrySelector").setValue("england"));
		Fx.run(() -> this.<ComboBox<String>>find("leagueSelector").setValue("premier-league"));
		press("Update standings table");
		press("Update stats table");

		List<Map<String, Object>> standings = window.<TableView<Map<String, Object>>>find("League table",
				"matchStatTable").getItems();
		// Only rounds 0 to 23 come before the picked day, and each round adds eight team games, so
		// the sum is 24 × 8 = 192; the day's own matches are not counted.
		assertEquals((Sample.ROUNDS - 4) * 8, standings.stream().mapToInt(row -> (Integer) row.get("gamesPlayed")).sum());
		assertFalse(window.<TableView<?>>find("Over/under", "statsTable").getItems().isEmpty());
	}
}
