/*
 * Shows and records Fibonacci staking sequences that are stored through BetStrategyMysql. The
 * constructor loads the open sequence bets into a shared list and draws one row per sequence: its
 * stake ladder, its matches with their odds, and a delete button. getNewBetGui builds a form for
 * the match passed to setCurrentMatch, and getSequenceNumber, getOddsFieldFloat and
 * validBetSettings read that form. addBet saves the next stake of a sequence and appends it to the
 * shared list, which getSequenceToBetOn also queries.
 */
package objects.visual;

import data.BetStrategyMysql.BetStrategyMysql;
import data.DTO.FibonacciDTO.FibonacciDTO;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import objects.MatchViewDTO;
import objects.SoccerMatch;

public class FibonacciBets extends VBox {

	BetStrategyMysql database;
	List<FibonacciDTO> allOpenFibonacciSequences;
	private final int maxActiveFibonacciSequences = 4;
	/**
	 * A sequence that already holds n bets stakes element n next, so its fourth bet stakes 3.
	 * There are ten steps.
	 */
	private static final List<Integer> fibonacciNumberSequence = Arrays.asList(1, 1, 2, 3, 5, 8, 13, 21, 34, 55);

	private SoccerMatch currentMatch;

	Label matchTeamLabel = new Label();
	VBox betPanel;
	TextField oddsField = new TextField();
	ComboBox<String> sequenceNumberComboBox = new ComboBox<>();

	public FibonacciBets() {
		database = BetStrategyMysql.getInstance();
		getChildren().add(buildCurrentBetsPanel());
	}

	private VBox buildCurrentBetsPanel() {
		VBox panel = new VBox();
		allOpenFibonacciSequences = database.getAllOpenFibonacciSequences();
		List<Integer> sequenceNumbers = allOpenFibonacciSequences.stream().map(FibonacciDTO::getSequenceNumber)
				.distinct().collect(Collectors.toList());
		for (Integer sequenceNumber : sequenceNumbers) {
			List<FibonacciDTO> fibonacciDTOs = allOpenFibonacciSequences.stream()
					.filter(fibonacciDTO -> fibonacciDTO.getSequenceNumber() == sequenceNumber)
					.collect(Collectors.toList());
			FlowPane fibonacciSequencePanel = new FlowPane();
			fibonacciSequencePanel.setHgap(2);
			fibonacciSequencePanel.setVgap(2);
			HBox infoPanel = new HBox(3);

			infoPanel.getChildren().add(new Label("Sequence Number: " + sequenceNumber + " ; "));
			infoPanel.getChildren().add(new Label("                    "));
			int pos = 0;
			for (Integer i : fibonacciNumberSequence) {
				Label label = new Label(i.toString());
				// pos counts up from 0, so the label whose index equals the sequence's bet count
				// is bold. With three bets the fourth label, 3, is bold; with ten or more bets, no
				// label is.
				if (pos++ == fibonacciDTOs.size()) {
					label.getStyleClass().add("bold-label");
				}
				infoPanel.getChildren().add(label);
			}
			panel.getChildren().add(infoPanel);
			for (FibonacciDTO dto : fibonacciDTOs) {
				fibonacciSequencePanel.getChildren().add(new Label(dto.getHomeTeamName() + " - " + dto.getAwayTeamName()
						+ " (" + dto.getOdds() + ")"));
				fibonacciSequencePanel.getChildren().add(new Label(";"));
			}
			Button removeButton = new Button("X");
			removeButton.setStyle("-fx-background-color: darkred; -fx-text-fill: white; -fx-font-weight: bold;");
			// Deletes every bet of this sequence from the database and the shared list, then
			// removes its two rows. The lambda captures this iteration's sequence number.
			removeButton.setOnAction(event -> {
				database.removeFibonacciBet(sequenceNumber);
				allOpenFibonacciSequences.removeIf(m -> m.getSequenceNumber() == sequenceNumber);
				panel.getChildren().removeAll(infoPanel, fibonacciSequencePanel);
			});
			fibonacciSequencePanel.getChildren().add(removeButton);

			panel.getChildren().add(fibonacciSequencePanel);
		}

		return panel;
	}

	/**
	 * Returns the lowest sequence number among bets whose game date is on or after date, or -1 if
	 * there is none. Game dates must be ISO date-time text such as 2020-01-31T20:45, or parsing
	 * throws.
	 */
	public int getSequenceToBetOn(LocalDate date) {
		// The filter runs per bet, so a sequence qualifies when any one of its bets is on or after
		// date, even if its other bets are earlier.
		Optional<FibonacciDTO> sequenceToBetOn = allOpenFibonacciSequences.stream()
				.filter(p -> !LocalDateTime.parse(p.getGameDate()).toLocalDate().isBefore(date))
				.min((p1, p2) -> Integer.compare(p1.getSequenceNumber(), p2.getSequenceNumber()));
		return sequenceToBetOn.map(FibonacciDTO::getSequenceNumber).orElse(-1);
	}

	public List<FibonacciDTO> getOpenFibonacciSequences() {
		return allOpenFibonacciSequences;
	}

	public int getMaxActiveFibonacciSequences() {
		return maxActiveFibonacciSequences;
	}

	public VBox getNewBetGui() {
		betPanel = new VBox();
		// The combo box and odds field are rebuilt on every call, so earlier input is discarded.
		// Without a match they wait, and setCurrentMatch shows them.
		sequenceNumberComboBox = new ComboBox<>();
		// Existing sequence numbers are offered as text. The extra non-numeric entry makes
		// getSequenceNumber fall back to a new number.
		sequenceNumberComboBox.getItems()
				.addAll(allOpenFibonacciSequences.stream().map(FibonacciDTO::getSequenceNumber).distinct()
						.map(Object::toString).toList());
		sequenceNumberComboBox.getItems().add("New Sequence");

		oddsField = new TextField();
		oddsField.setPromptText("Odds");
		if (currentMatch == null)
			return betPanel;
		// matchTeamLabel is one shared node, and JavaFX lets a node have only one parent, so
		// adding it here detaches it from any earlier form.
		matchTeamLabel.setText(currentMatch.toString());

		betPanel.getChildren().addAll(sequenceNumberComboBox, matchTeamLabel, oddsField);
		return betPanel;
	}

	public void setCurrentMatch(SoccerMatch match) {
		this.currentMatch = match;
		updateBetsPanel();
	}

	private void updateBetsPanel() {
		matchTeamLabel.setText(currentMatch.toString());
		// betPanel stays null until getNewBetGui runs; until then only the label text changes.
		if (betPanel != null) {
			betPanel.getChildren().clear();
			betPanel.getChildren().addAll(sequenceNumberComboBox, matchTeamLabel, oddsField);

		}
	}

	public String getOddsField() {
		return oddsField.getText();
	}

	public float getOddsFieldFloat() {
		return Float.parseFloat(oddsField.getText());
	}

	public int getSequenceNumber() {
		try {
			return Integer.parseInt(sequenceNumberComboBox.getValue());
		} catch (NumberFormatException e) {
			// Reached for "New Sequence" and for no selection, since parseInt throws
			// NumberFormatException on null too.
			return database.getNextSequenceNumber();
		}

	}

	public boolean validBetSettings() {
		try {
			// Negative odds are rejected while 0 passes, and unparseable text lands in the catch.
			if (Float.parseFloat(oddsField.getText()) < 0)
				return false;
		} catch (Exception e) {
			return false;
		}

		if (sequenceNumberComboBox.getValue() == null || sequenceNumberComboBox.getValue().isEmpty())
			return false;
		return true;
	}

	public void addBet(int sequenceNumber, float odds, MatchViewDTO match) {
		List<FibonacciDTO> fibonacciDTO = getOpenFibonacciSequences().stream()
				.filter(p -> p.getSequenceNumber() == sequenceNumber).collect(Collectors.toList());

		int currentSequenceBetAmount;
		try {
			// With three bets already in the sequence the stake is get(3) = 3. With ten, get(10)
			// throws and the method returns without saving anything.
			currentSequenceBetAmount = fibonacciNumberSequence.get(fibonacciDTO.size());
		} catch (IndexOutOfBoundsException e) {
			return;
		}
		FibonacciDTO dto = new FibonacciDTO();
		dto.setBetAmount(currentSequenceBetAmount);
		dto.setOdds(odds);
		dto.setMatchId(match.getMatchId());
		dto.setSequenceNumber(sequenceNumber);
		dto.setGameDate(match.getGameDate().toString());
		database.addFibonacciBet(dto);
		// Appending lets the next addBet for this sequence count this bet. The rows drawn by the
		// constructor are not redrawn.
		allOpenFibonacciSequences.add(dto);

		// Needs getNewBetGui to have run, since betPanel is null otherwise.
		betPanel.getChildren().clear();
	}
}
