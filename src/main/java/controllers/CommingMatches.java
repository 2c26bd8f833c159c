/*
 * Shows two tables of matches that GuiMysql returns for today's date and for tomorrow's date, each
 * loaded once, with a side panel for placing Fibonacci bets on the selected row. initialize binds
 * the columns, fills both tables, adds the strategy chooser and hooks up the listeners. A
 * selection in either table sets selectedMatch and passes it to the current FibonacciBets. Add Bet
 * checks the form, records the bet, then swaps in a fresh FibonacciBets and rebuilds both bet
 * panels around it.
 */
package controllers;

import data.DTO.FibonacciDTO.FibonacciDTO;
import data.GuiMysql;

import java.net.URL;
import java.time.LocalDateTime;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import objects.MatchViewDTO;
import objects.SoccerMatch;
import objects.visual.FibonacciBets;

public class CommingMatches implements Initializable {
    @FXML
    public TableView<MatchViewDTO> todaysMatchesTableView;
    @FXML
    public TableView<MatchViewDTO> tomorrowsMatchesTableView;
    public VBox betsPanel;
    public VBox actionsPanel;
    public VBox betsContentPanel;

    /**
     * One label is shared by every rebuild of betsPanel. It keeps its red style, and it keeps its
     * last message until addBetAction overwrites it.
     */
    Label errorLabel = new Label();

    /**
     * Each table gets its own set of columns because a TableColumn can belong to only one
     * TableView. The today and tomorrow sets mirror each other, and prepareColumns binds both sets
     * to the same MatchViewDTO properties.
     */
    TableColumn<MatchViewDTO, String> homeTeamColumn = new TableColumn("Home Team");
    TableColumn<MatchViewDTO, String> awayTeamColumn = new TableColumn("Away Team");
    TableColumn<MatchViewDTO, String> leagueColumn = new TableColumn("League");
    TableColumn<MatchViewDTO, String> countryColumn = new TableColumn("Country");
    TableColumn<MatchViewDTO, Float> odds1Column = new TableColumn("Odds 1");
    TableColumn<MatchViewDTO, Float> oddsXColumn = new TableColumn("Odds X");
    TableColumn<MatchViewDTO, Float> odds2Column = new TableColumn("Odds 2");
    TableColumn<MatchViewDTO, Float> calculatedOdds1Column = new TableColumn("Calculated Odds 1");
    TableColumn<MatchViewDTO, Float> calculatedOddsXColumn = new TableColumn("Calculated Odds X");
    TableColumn<MatchViewDTO, Float> calculatedOdds2Column = new TableColumn("Calculated Odds 2");
    TableColumn<MatchViewDTO, Float> calculatedOddsOneXColumn = new TableColumn("Calculated Odds 1X");
    TableColumn<MatchViewDTO, Float> calculatedOddsX2Column = new TableColumn("Calculated Odds X2");
    TableColumn<MatchViewDTO, Float> calculatedOdds12Column = new TableColumn("Calculated Odds 12");
    TableColumn<MatchViewDTO, Float> calculatedHomeWinColumn = new TableColumn("Calculated Home Win");
    TableColumn<MatchViewDTO, Float> calculatedDrawColumn = new TableColumn("Calculated Draw");
    TableColumn<MatchViewDTO, Float> calculatedAwayWinColumn = new TableColumn("Calculated Away Win");


    TableColumn<MatchViewDTO, String> tomorrowHomeTeamColumn = new TableColumn("Home Team");
    TableColumn<MatchViewDTO, String> tomorrowAwayTeamColumn = new TableColumn("Away Team");
    TableColumn<MatchViewDTO, String> tomorrowLeagueColumn = new TableColumn("League");
    TableColumn<MatchViewDTO, String> tomorrowCountryColumn = new TableColumn("Country");
    TableColumn<MatchViewDTO, Float> tomorrowOdds1Column = new TableColumn("Odds 1");
    TableColumn<MatchViewDTO, Float> tomorrowOddsXColumn = new TableColumn("Odds X");
    TableColumn<MatchViewDTO, Float> tomorrowOdds2Column = new TableColumn("Odds 2");
    TableColumn<MatchViewDTO, Float> tomorrowCalculatedOdds1Column = new TableColumn("Calculated Odds 1");
    TableColumn<MatchViewDTO, Float> tomorrowCalculatedOddsXColumn = new TableColumn("Calculated Odds X");
    TableColumn<MatchViewDTO, Float> tomorrowCalculatedOdds2Column = new TableColumn("Calculated Odds 2");
    TableColumn<MatchViewDTO, Float> tomorrowCalculatedOddsOneXColumn = new TableColumn("Calculated Odds 1X");
    TableColumn<MatchViewDTO, Float> tomorrowCalculatedOddsX2Column = new TableColumn("Calculated Odds X2");
    TableColumn<MatchViewDTO, Float> tomorrowCalculatedOdds12Column = new TableColumn("Calculated Odds 12");
    TableColumn<MatchViewDTO, Float> tomorrowCalculatedHomeWinColumn = new TableColumn("Calculated Home Win");
    TableColumn<MatchViewDTO, Float> tomorrowCalculatedDrawColumn = new TableColumn("Calculated Draw");
    TableColumn<MatchViewDTO, Float> tomorrowCalculatedAwayWinColumn = new TableColumn("Calculated Away Win");

    /**
     * Holds the last row selected in either table, or null once that table's selection clears.
     * addBetAction refuses to add a bet while it is null.
     */
    private MatchViewDTO selectedMatch;

    /**
     * Acts as both the bet form source and the node shown in betsContentPanel. addBetAction
     * replaces it after each bet, so both panels must be rebuilt to show the new instance.
     */
    FibonacciBets fibonacciBets = new FibonacciBets();
    private FibonacciDTO currentActiveFibonacciSequence;

    /**
     * This button is reused on every rebuild, so betStrategyChangeListener clears betsPanel before
     * adding it again.
     */
    Button addBetButton = new Button("Add Bet");

    public void initialize(URL location, ResourceBundle resources) {
        // The order is: columns get their value factories, both tables are filled from the
        // database, and then the strategy chooser goes into actionsPanel.
        prepareColumns();
        buildTodaysMatchesTableView();
        buildTomorrowsMatchesTableView();
        buildBetsPanel();
        // Pinning all four edges at 0 makes each table stretch with an AnchorPane parent.
        AnchorPane.setBottomAnchor(todaysMatchesTableView,0.0);
        AnchorPane.setTopAnchor(todaysMatchesTableView, 0.0);
        AnchorPane.setLeftAnchor(todaysMatchesTableView, 0.0);
        AnchorPane.setRightAnchor(todaysMatchesTableView, 0.0);
        AnchorPane.setBottomAnchor(tomorrowsMatchesTableView,0.0);
        AnchorPane.setTopAnchor(tomorrowsMatchesTableView, 0.0);
        AnchorPane.setLeftAnchor(tomorrowsMatchesTableView, 0.0);
        AnchorPane.setRightAnchor(tomorrowsMatchesTableView, 0.0);

        // Both tables take their columns in the same order, so they share one layout.
        todaysMatchesTableView.getColumns().addAll(homeTeamColumn, awayTeamColumn, leagueColumn, countryColumn, odds1Column, oddsXColumn, odds2Column, calculatedOdds1Column, calculatedOddsXColumn, calculatedOdds2Column, calculatedOddsOneXColumn, calculatedOddsX2Column, calculatedOdds12Column, calculatedHomeWinColumn, calculatedDrawColumn, calculatedAwayWinColumn);
        tomorrowsMatchesTableView.getColumns().addAll(tomorrowHomeTeamColumn, tomorrowAwayTeamColumn, tomorrowLeagueColumn, tomorrowCountryColumn, tomorrowOdds1Column, tomorrowOddsXColumn, tomorrowOdds2Column, tomorrowCalculatedOdds1Column, tomorrowCalculatedOddsXColumn, tomorrowCalculatedOdds2Column, tomorrowCalculatedOddsOneXColumn, tomorrowCalculatedOddsX2Column, tomorrowCalculatedOdds12Column, tomorrowCalculatedHomeWinColumn, tomorrowCalculatedDrawColumn, tomorrowCalculatedAwayWinColumn);


        // Both tables feed one handler, so the latest selection change in either table wins.
        // Selecting a row in one table does not clear the highlight in the other.
        todaysMatchesTableView.getSelectionModel().selectedItemProperty().addListener((obs, oldValue, newValue) -> matchesTableSelectionChange(newValue));
        tomorrowsMatchesTableView.getSelectionModel().selectedItemProperty().addListener((obs, oldValue, newValue) -> matchesTableSelectionChange(newValue));


        addBetButton.setOnAction(this::addBetAction);

        errorLabel.setStyle("-fx-text-fill: red");


    }

    /**
     * The checks run in order: first a selected match, then the form's own validBetSettings. Only
     * when both pass is the bet added, using the sequence number and odds read from the current
     * form. Either failure only sets the error text and leaves the form as it was.
     */
    private void addBetAction(ActionEvent event) {
        if (selectedMatch == null) errorLabel.setText("No match selected");
        else if (fibonacciBets.validBetSettings()) {
            errorLabel.setText("");
            fibonacciBets.addBet(fibonacciBets.getSequenceNumber(), fibonacciBets.getOddsFieldFloat(), selectedMatch);
            // The new instance keeps the selected match, and the form is built again from it.
            fibonacciBets = new FibonacciBets();
            fibonacciBets.setCurrentMatch(selectedMatch);
            betStrategyChangeListener("Fibonacci");
        }
        else errorLabel.setText("Bet Settings are not valid");
    }

    private void matchesTableSelectionChange(MatchViewDTO newValue) {
        // Every selection change is written to standard output, including null when a selection
        // clears.
        System.out.println("Selected item: " + newValue);
        selectedMatch = newValue;
        // The current form receives the same match, possibly null, that selectedMatch now holds.
        fibonacciBets.setCurrentMatch(newValue);
    }

    private void prepareColumns() {
        // PropertyValueFactory finds each value by reflection on MatchViewDTO, through a
        // nameProperty() method or a getName() getter. Renaming a DTO accessor therefore leaves
        // that column blank instead of causing a compile error.
        homeTeamColumn.setCellValueFactory(new PropertyValueFactory<>("homeTeamName"));
        awayTeamColumn.setCellValueFactory(new PropertyValueFactory<>("awayTeamName"));
        leagueColumn.setCellValueFactory(new PropertyValueFactory<>("leagueName"));
        countryColumn.setCellValueFactory(new PropertyValueFactory<>("countryName"));
        odds1Column.setCellValueFactory(new PropertyValueFactory<>("odds1"));
        oddsXColumn.setCellValueFactory(new PropertyValueFactory<>("oddsX"));
        odds2Column.setCellValueFactory(new PropertyValueFactory<>("odds2"));
        calculatedOdds1Column.setCellValueFactory(new PropertyValueFactory<>("calculatedOdds1"));
        calculatedOddsXColumn.setCellValueFactory(new PropertyValueFactory<>("calculatedOddsX"));
        calculatedOdds2Column.setCellValueFactory(new PropertyValueFactory<>("calculatedOdds2"));
        calculatedOddsOneXColumn.setCellValueFactory(new PropertyValueFactory<>("calculatedOddsOneX"));
        calculatedOddsX2Column.setCellValueFactory(new PropertyValueFactory<>("calculatedOddsX2"));
        calculatedOdds12Column.setCellValueFactory(new PropertyValueFactory<>("calculatedOdds12"));
        calculatedHomeWinColumn.setCellValueFactory(new PropertyValueFactory<>("homeWinPercent"));
        calculatedDrawColumn.setCellValueFactory(new PropertyValueFactory<>("drawPercent"));
        calculatedAwayWinColumn.setCellValueFactory(new PropertyValueFactory<>("awayWinPercent"));

        tomorrowHomeTeamColumn.setCellValueFactory(new PropertyValueFactory<>("homeTeamName"));
        tomorrowAwayTeamColumn.setCellValueFactory(new PropertyValueFactory<>("awayTeamName"));
        tomorrowLeagueColumn.setCellValueFactory(new PropertyValueFactory<>("leagueName"));
        tomorrowCountryColumn.setCellValueFactory(new PropertyValueFactory<>("countryName"));
        tomorrowOdds1Column.setCellValueFactory(new PropertyValueFactory<>("odds1"));
        tomorrowOddsXColumn.setCellValueFactory(new PropertyValueFactory<>("oddsX"));
        tomorrowOdds2Column.setCellValueFactory(new PropertyValueFactory<>("odds2"));
        tomorrowCalculatedOdds1Column.setCellValueFactory(new PropertyValueFactory<>("calculatedOdds1"));
        tomorrowCalculatedOddsXColumn.setCellValueFactory(new PropertyValueFactory<>("calculatedOddsX"));
        tomorrowCalculatedOdds2Column.setCellValueFactory(new PropertyValueFactory<>("calculatedOdds2"));
        tomorrowCalculatedOddsOneXColumn.setCellValueFactory(new PropertyValueFactory<>("calculatedOddsOneX"));
        tomorrowCalculatedOddsX2Column.setCellValueFactory(new PropertyValueFactory<>("calculatedOddsX2"));
        tomorrowCalculatedOdds12Column.setCellValueFactory(new PropertyValueFactory<>("calculatedOdds12"));
        tomorrowCalculatedHomeWinColumn.setCellValueFactory(new PropertyValueFactory<>("homeWinPercent"));
        tomorrowCalculatedDrawColumn.setCellValueFactory(new PropertyValueFactory<>("drawPercent"));
        tomorrowCalculatedAwayWinColumn.setCellValueFactory(new PropertyValueFactory<>("awayWinPercent"));


    }

    private void buildTodaysMatchesTableView() {
        List<SoccerMatch> todaysMatches = getTodaysMatches();
        ObservableList<MatchViewDTO> todaysMatchesViewDTO = FXCollections.observableArrayList();
        for (SoccerMatch match : todaysMatches) {
            // League and country are copied from the home team onto the match before MatchViewDTO
            // is built from it, so the DTO starts from a match that already carries them.
            match.setLeagueName(match.getHomeTeam().getTeamLeague());
            match.setCountryName(match.getHomeTeam().getCountryName());
            MatchViewDTO matchViewDTO = new MatchViewDTO(match);
            todaysMatchesViewDTO.add(matchViewDTO);
        }
        // Rows are appended, not replaced. This method runs only from initialize, so the table is
        // filled once.
        todaysMatchesTableView.getItems().addAll(todaysMatchesViewDTO);
    }

    private List<SoccerMatch> getTodaysMatches() {
        // LocalDate.toString gives the ISO yyyy-MM-dd form, taken from the system clock in the
        // default time zone.
        return GuiMysql.getInstance().getPrioMatchesOfDate(LocalDateTime.now().toLocalDate().toString());
    }

    private void buildTomorrowsMatchesTableView() {
        List<SoccerMatch> tomorrowsMatches = getTomorrowsMatches();
        ObservableList<MatchViewDTO> tomorrowsMatchesViewDTO = FXCollections.observableArrayList();
        for (SoccerMatch match : tomorrowsMatches) {
            match.setLeagueName(match.getHomeTeam().getTeamLeague());
            match.setCountryName(match.getHomeTeam().getCountryName());
            MatchViewDTO matchViewDTO = new MatchViewDTO(match);
            tomorrowsMatchesViewDTO.add(matchViewDTO);
        }
        tomorrowsMatchesTableView.getItems().addAll(tomorrowsMatchesViewDTO);
    }

    private List<SoccerMatch> getTomorrowsMatches() {
        // plusDays(1) rolls over month and year ends, so the date string for tomorrow stays valid
        // on the last day of a month.
        return GuiMysql.getInstance().getPrioMatchesOfDate(LocalDateTime.now().plusDays(1).toLocalDate().toString());
    }

    private void buildBetsPanel() {
        // Clearing first means a repeated call replaces the chooser instead of stacking a second
        // combo box.
        actionsPanel.getChildren().clear();
        actionsPanel.getChildren().add(getBettingStrategyComboBox());
    }

    private ComboBox<String> getBettingStrategyComboBox() {
        ComboBox<String> bettingStrategyComboBox = new ComboBox<>();
        // The empty first entry lets the user choose no strategy. The box starts with nothing
        // selected, so betsPanel stays empty until a choice is made.
        bettingStrategyComboBox.getItems().add("");
        bettingStrategyComboBox.getItems().add("Fibonacci");
        bettingStrategyComboBox.getSelectionModel().selectedItemProperty().addListener((obs, oldValue, newValue) -> betStrategyChangeListener(newValue));
        return bettingStrategyComboBox;
    }

    /**
     * Rebuilds betsPanel for the given strategy. Only "Fibonacci" adds a form, while "" or null
     * leaves just the button and the error label. The clear must come first because addBetButton
     * and errorLabel are reused, and JavaFX rejects adding the same node twice to one parent.
     * addBetAction also calls this method directly with "Fibonacci" to show the fresh form.
     */
    private void betStrategyChangeListener(String newValue) {
        betsPanel.getChildren().clear();
        if ("Fibonacci".equals(newValue)) betsPanel.getChildren().add(fibonacciBets.getNewBetGui());

        updateBetsContentPanel();
        betsPanel.getChildren().add(addBetButton);
        betsPanel.getChildren().add(errorLabel);
    }

    private void updateBetsContentPanel() {
        betsContentPanel.getChildren().clear();
        // The FibonacciBets instance itself is the node shown here. Clearing first drops the old
        // instance once addBetAction has replaced it.
        betsContentPanel.getChildren().add(fibonacciBets);
    }


}
