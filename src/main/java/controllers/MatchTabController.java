/*
 * Runs a JavaFX tab with two tables: upcoming soccer matches with goal figures pulled from
 * GuiMysql, and bets that can be edited and sent back to GuiMysql. setUpcomingMatches saves the
 * full match list and fills the match table through setMatches, and the filter methods narrow that
 * saved list and fill the table again. Editing own or given odds in a match row works out a stake
 * percentage and an amount from the base amount text field. addRowAction turns the selected match
 * into a new bet in the next bet series, and each bet row's Submit button stores that bet.
 */
package controllers;

import com.google.common.collect.Lists;

import data.GuiMysql;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.util.Callback;
import javafx.util.StringConverter;
import javafx.util.converter.FloatStringConverter;

import objects.BetDTO;
import objects.SoccerMatch;

public class MatchTabController implements Initializable {

    @FXML
    private TableView<SoccerMatch> matchTable;
    @FXML
    TableColumn<SoccerMatch, String> gameDateColumn = new TableColumn<>("Gamedate");
    @FXML
    TableColumn<SoccerMatch, String> homeTeamColumn = new TableColumn<>("Home Team");
    @FXML
    TableColumn<SoccerMatch, String> awayTeamColumn = new TableColumn<>("Away Team");
    @FXML
    TableColumn<SoccerMatch, Float> odds1Column = new TableColumn<>("odds 1");
    @FXML
    TableColumn<SoccerMatch, Float> oddsXColumn = new TableColumn<>("odds X");
    @FXML
    TableColumn<SoccerMatch, Float> odds2Column = new TableColumn<>("odds 2");
    @FXML
    TableColumn<SoccerMatch, Float> goalsHomeColumn = new TableColumn<>("Goals home");
    @FXML
    TableColumn<SoccerMatch, Float> goalsAwayColumn = new TableColumn<>("Goals away");
    @FXML
    TableColumn<SoccerMatch, Float> goalDiff = new TableColumn<>("Difference");
    @FXML
    TableColumn<SoccerMatch, Float> avgScoreHomeColumn = new TableColumn<>("Avg score home");
    @FXML
    TableColumn<SoccerMatch, Float> avgConcededHomeColumn = new TableColumn<>("Avg conceded home");
    @FXML
    TableColumn<SoccerMatch, Float> avgScoreAwayColumn = new TableColumn<>("Avg score away");
    @FXML
    TableColumn<SoccerMatch, Float> avgConcededAwayColumn = new TableColumn<>("Avg conceded away");
    @FXML
    TableColumn<SoccerMatch, String> countryColumn = new TableColumn<>("Country");
    @FXML
    TableColumn<SoccerMatch, String> leagueColumn = new TableColumn<>("League");
    @FXML
    TableColumn<SoccerMatch, String> scoringScore = new TableColumn<>("scoringScore");
    @FXML
    TableColumn<SoccerMatch, Float> ownOddsPerdiction = new TableColumn<>("ownOdds");
    @FXML
    TableColumn<SoccerMatch, Float> givenOdds = new TableColumn<>("givenOdds");
    @FXML
    TableColumn<SoccerMatch, String> percentageToBet = new TableColumn<>("toBetPercent");
    @FXML
    TableColumn<SoccerMatch, String> betAmount = new TableColumn<>("betAmount");
    @FXML
    TableColumn<Map, Boolean> addToBetSlip = new TableColumn<>("addToBetslip");
    @FXML
    TextField betAmountTextField;

    @FXML
    private TableView<BetDTO> activeBettingTable;

    /**
     * Items of activeBettingTable, holding database bets first and then rows added by
     * addRowAction.
     */
    private final ObservableList<BetDTO> betObservableList = FXCollections.observableArrayList();
    /**
     * Items of matchTable: setMatches appends to this list and the filters clear it, so the table
     * shows whatever this list holds.
     */
    private final ObservableList<SoccerMatch> soccerMatchesObservableList = FXCollections.observableArrayList();
    @FXML
    TableColumn<BetDTO, StringProperty> betSeries = new TableColumn<>("Bet series");
    @FXML
    TableColumn<BetDTO, String> gameDate = new TableColumn<>("Game date");
    @FXML
    TableColumn<BetDTO, String> match = new TableColumn<>("Match");
    @FXML
    TableColumn<BetDTO, String> betType = new TableColumn<>("Bet type");
    @FXML
    TableColumn<BetDTO, Float> bet = new TableColumn<>("Bet amount");
    @FXML
    TableColumn<BetDTO, Float> odds = new TableColumn<>("Odds");
    @FXML
    TableColumn<BetDTO, String> result = new TableColumn<>("Result");
    @FXML
    TableColumn<BetDTO, String> winAmount = new TableColumn<>("Win amount");
    @FXML
    TableColumn<BetDTO, Void> submitButton = new TableColumn<>("Submit row");
    /**
     * Set by filterCountryMatches to the table's own item list rather than a snapshot, so a later
     * clear or refill of the table changes what it holds.
     */
    private ObservableList<SoccerMatch> coutryFilteredMatches;
    /**
     * Full unfiltered list saved by setUpcomingMatches; both filters select from it.
     */
    private List<SoccerMatch> upcomingMatches;
    private int countryId;
    /**
     * Shared by every bet-series ComboBox, so any value added here shows up in all of them.
     */
    private ObservableList<String> betSeriesOptions = FXCollections.observableArrayList();
    private List<BetDTO> dbBetSeries;
    /**
     * Highest series number reported by the database; lastBetSeries + 1 is the series offered for
     * new bets and given to rows from addRowAction.
     */
    private int lastBetSeries;


    @Override
    public void initialize(URL arg0, ResourceBundle arg1) {
        // Add match screen
        gameDateColumn.setCellValueFactory(new PropertyValueFactory<>("gameDate"));
        homeTeamColumn.setCellValueFactory(new PropertyValueFactory<>("homeTeamName"));
        awayTeamColumn.setCellValueFactory(new PropertyValueFactory<>("awayTeamName"));
        odds1Column.setCellValueFactory(new PropertyValueFactory<>("odds1"));
        oddsXColumn.setCellValueFactory(new PropertyValueFactory<>("oddsX"));
        odds2Column.setCellValueFactory(new PropertyValueFactory<>("odds2"));
        goalsHomeColumn.setCellValueFactory(new PropertyValueFactory<>("goalsHome"));
        goalsAwayColumn.setCellValueFactory(new PropertyValueFactory<>("goalsAway"));
        goalDiff.setCellValueFactory(new PropertyValueFactory<>("goalsDiff"));
        avgScoreHomeColumn.setCellValueFactory(new PropertyValueFactory<>("avgScoreHome"));
        avgConcededHomeColumn.setCellValueFactory(
                new PropertyValueFactory<>("avgConcededHome"));
        avgScoreAwayColumn.setCellValueFactory(new PropertyValueFactory<>("avgScoreAway"));
        avgConcededAwayColumn.setCellValueFactory(
                new PropertyValueFactory<>("avgConcededAway"));
        countryColumn.setCellValueFactory(new PropertyValueFactory<>("countryName"));
        leagueColumn.setCellValueFactory(new PropertyValueFactory<>("leagueName"));
        scoringScore.setCellValueFactory(new PropertyValueFactory<>("scoringScore"));
        ownOddsPerdiction.setCellValueFactory(new PropertyValueFactory<>("ownOdds"));
        givenOdds.setCellValueFactory(new PropertyValueFactory<>("givenOdds"));
        percentageToBet.setCellValueFactory(new PropertyValueFactory<>("percentageToBet"));
        betAmount.setCellValueFactory(new PropertyValueFactory<>("betAmount"));

        // Own odds is shown through OwnFloatStringConverter, so null and NaN show as blank cells
        // and a comma is accepted as the decimal mark.
        ownOddsPerdiction.setCellFactory(TextFieldTableCell.forTableColumn(new OwnFloatStringConverter()));
        ownOddsPerdiction.setEditable(true);
        ownOddsPerdiction.setOnEditCommit(e -> {
            SoccerMatch soccerMatch = e.getTableView().getItems().get(e.getTablePosition().getRow());
            // The new value is stored even when the check below fails, so a later edit of given
            // odds can still use it.
            soccerMatch.setOwnOdds(e.getNewValue());

            // Both odds must be set and positive before computing; own odds is the divisor of the
            // probability.
            if (soccerMatch.getGivenOdds() != null && soccerMatch.getGivenOdds() > 0
                    && soccerMatch.getOwnOdds() != null && soccerMatch.getOwnOdds() > 0) {
                // calculate betting percentage
                calculateBetPercent(soccerMatch);

                // set betting amount
                setBetAmount(soccerMatch);

                // Putting the same object back fires a replace change on the item list, which
                // makes the table redraw the percentage and amount cells that were just updated.
                matchTable.getItems().set(e.getTablePosition().getRow(), soccerMatch);
            }
        });

        givenOdds.setCellFactory(TextFieldTableCell.forTableColumn(new OwnFloatStringConverter()));
        givenOdds.setEditable(true);
        givenOdds.setOnEditCommit(e -> {
            SoccerMatch soccerMatch = e.getTableView().getItems().get(e.getTablePosition().getRow());
            soccerMatch.setGivenOdds(e.getNewValue());

            // Only own odds is checked here, since the value just committed is the given odds; the
            // derived columns are recomputed whenever own odds is already set and positive.
            if (soccerMatch.getOwnOdds() != null && soccerMatch.getOwnOdds() > 0) {
                // calculate betting percentage
                calculateBetPercent(soccerMatch);

                // set betting amount
                setBetAmount(soccerMatch);

                matchTable.getItems().set(e.getTablePosition().getRow(), soccerMatch);
            }
        });

        // The binding has no dependencies and simply wraps the row's option property object, so
        // each cell's item is the StringProperty itself; makeColumnsEditable binds a ComboBox to
        // that property.
        betSeries.setCellValueFactory(i -> Bindings.createObjectBinding(
                () -> i.getValue().optionProperty(), // bind option
                // property
                new Observable[0]));

        // Columns are added in code in this order, which sets the order the user sees.
        matchTable.getColumns().addAll(
                gameDateColumn, homeTeamColumn, awayTeamColumn,
                odds1Column, oddsXColumn, odds2Column,
                goalsHomeColumn, goalsAwayColumn, goalDiff,
                avgScoreHomeColumn, avgConcededHomeColumn,
                avgScoreAwayColumn, avgConcededAwayColumn,countryColumn, leagueColumn, scoringScore,
                ownOddsPerdiction, givenOdds, percentageToBet, betAmount);

        matchTable.setItems(soccerMatchesObservableList);
        matchTable.setEditable(true);

        // Betting overview screen
        gameDate.setCellValueFactory(new PropertyValueFactory<>("gameDate"));
        match.setCellValueFactory(new PropertyValueFactory<>("match"));
        betType.setCellValueFactory(new PropertyValueFactory<>("betType"));
        bet.setCellValueFactory(new PropertyValueFactory<>("bet"));
        odds.setCellValueFactory(new PropertyValueFactory<>("odds"));
        result.setCellValueFactory(new PropertyValueFactory<>("result"));
        winAmount.setCellValueFactory(new PropertyValueFactory<>("winAmount"));

        // Must run before the columns are added and the items are set, so every bet cell is built
        // with the editing factories.
        makeColumnsEditable();

        activeBettingTable.getColumns().addAll(
                betSeries, gameDate, match, betType,
                bet, odds, result, winAmount);
        activeBettingTable.setItems(betObservableList);
        activeBettingTable.setEditable(true);

        addSubmitButtonToTable();
        // Runs after makeColumnsEditable, and the ComboBoxes share betSeriesOptions, so the series
        // numbers loaded here still reach combos that already exist.
        addActiveBetsFromDatabase();

        betAmountTextField.setText(GuiMysql.getInstance().getBetBaseAmount());
        // When the field loses focus, its text is saved as the base bet amount; while it is being
        // typed in, nothing is saved.
        betAmountTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                GuiMysql.getInstance().updateBetBaseAmount(betAmountTextField.getText());
            }
        });

    }

    private void setBetAmount(SoccerMatch soccerMatch) {
        // An empty field leaves the previous amount unchanged, and text that is not a number makes
        // Float.parseFloat throw.
        if (!betAmountTextField.getText().isEmpty()) {
            float betAmountValue = Float.parseFloat(betAmountTextField.getText());
            // The amount is the base times the percentage as a fraction, e.g. base 100 and 25
            // percent give 100 * 0.25 = 25; a negative percentage gives a negative amount.
            soccerMatch.setBetAmount(betAmountValue * (soccerMatch.getPercentageToBet() / 100));
        }
    }

    // percentage to bet
    // formula is ((B-1)xP-(1-P))/(B-1): B = given odds, P = 1 / own predicted odds
    private void calculateBetPercent(SoccerMatch soccerMatch) {
        float oddsMinusOne = soccerMatch.getGivenOdds() - 1;
        float probabilityOfSuccess = 1 / soccerMatch.getOwnOdds();
        float probabilityOfFailure = 1 - probabilityOfSuccess;
        // Example: given odds 3.0 and own odds 2.0 give B-1 = 2, P = 0.5, failure 0.5, so (2*0.5 -
        // 0.5) / 2 = 0.25 and 25 percent; given 2.0 and own 2.5 give (0.4 - 0.6) / 1 = -0.2, so
        // -20 percent.
        float value = (((oddsMinusOne) * probabilityOfSuccess) - probabilityOfFailure) / (oddsMinusOne);
        soccerMatch.setPercentageToBet(value * 100);
    }

    private void addActiveBetsFromDatabase() {
        // The false argument is passed straight to GuiMysql; the returned bets feed both the
        // series options and the table rows.
        dbBetSeries = GuiMysql.getInstance().getBetSeries(false);
        // Series numbers are sorted before they become strings, so the order follows the getter's
        // own type and not string order; distinct then drops repeats, e.g. 3, 1, 3 becomes "1",
        // "3".
        betSeriesOptions.addAll(dbBetSeries.stream()
                .map(BetDTO::getBetSeries)
                .sorted()
                .map(String::valueOf)
                .distinct()
                .collect(Collectors.toCollection(LinkedList::new)));

        lastBetSeries = GuiMysql.getInstance().getBetSeriesEndNumber();
        // Adds one more option past the database's highest series, the same number addRowAction
        // gives to new bets.
        betSeriesOptions.add(String.valueOf(lastBetSeries + 1));

        betObservableList.addAll(dbBetSeries);
    }

    private void makeColumnsEditable() {

        // A cell is built by hand because its value is a StringProperty that the ComboBox edits
        // directly through a binding; this column needs no edit-commit handler.
        betSeries.setCellFactory(col -> {
            TableCell<BetDTO, StringProperty> c = new TableCell<BetDTO, StringProperty>();
            ComboBox<String> comboBox = new ComboBox<String>(betSeriesOptions);
            // Table cells are reused for other rows as the table scrolls, so the combo is unbound
            // from the previous row's property before being bound to the new one; without this,
            // one combo would write into several bets.
            c.itemProperty().addListener((observable, oldValue, newValue) -> {
                if (oldValue != null) {
                    comboBox.valueProperty().unbindBidirectional(oldValue);
                }
                if (newValue != null) {
                    comboBox.valueProperty().bindBidirectional(newValue);
                }
            });
            // Empty cells past the last row show no combo.
            c.graphicProperty()
                    .bind(Bindings.when(c.emptyProperty()).then((Node) null).otherwise(comboBox));
            return c;
        });

        // Each text edit is written straight onto the BetDTO of the edited row; the values are
        // stored only when Submit is pressed.
        match.setCellFactory(TextFieldTableCell.forTableColumn());
        match.setOnEditCommit(e -> {
            BetDTO betDTO = e.getTableView().getItems()
                    .get(e.getTablePosition().getRow());
            betDTO.setMatch(e.getNewValue());
        });

        betType.setCellFactory(TextFieldTableCell.forTableColumn());
        betType.setOnEditCommit(e -> {
            BetDTO betDTO = e.getTableView().getItems()
                    .get(e.getTablePosition().getRow());
            betDTO.setBetType(e.getNewValue());
        });

        // FloatStringConverter throws on text that is not a number, and it does not turn a comma
        // into a dot as OwnFloatStringConverter does.
        bet.setCellFactory(TextFieldTableCell.forTableColumn(new FloatStringConverter()));
        bet.setOnEditCommit(e -> {
            BetDTO betDTO = e.getTableView().getItems()
                    .get(e.getTablePosition().getRow());
            betDTO.setBet(e.getNewValue());
        });

        odds.setCellFactory(TextFieldTableCell.forTableColumn(new FloatStringConverter()));
        odds.setOnEditCommit(e -> {
            BetDTO betDTO = e.getTableView().getItems()
                    .get(e.getTablePosition().getRow());
            betDTO.setOdds(e.getNewValue());
        });

    }

    private void addSubmitButtonToTable() {
        // Builds the cells of the Submit column; each cell keeps its own button for as long as it
        // exists.
        Callback<TableColumn<BetDTO, Void>, TableCell<BetDTO, Void>> cellFactory = new Callback<TableColumn<BetDTO, Void>, TableCell<BetDTO, Void>>() {
            @Override
            public TableCell<BetDTO, Void> call(final TableColumn<BetDTO, Void> param) {
                final TableCell<BetDTO, Void> cell = new TableCell<BetDTO, Void>() {

                    private final Button btn = new Button("Submit");

                    {
                        btn.setOnAction(event -> {
                            // getIndex is read when the button is clicked, so the bet sent is the
                            // row the reused cell shows at that moment.
                            BetDTO betDTO = getTableView().getItems().get(getIndex());
                            GuiMysql.getInstance().addBetSeries(betDTO);
                        });
                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty rows show no button, so Submit cannot be pressed on an index that
                        // has no bet.
                        if (empty) {
                            setGraphic(null);
                        } else {
                            setGraphic(btn);
                        }
                    }
                };
                return cell;
            }
        };

        submitButton.setCellFactory(cellFactory);

        activeBettingTable.getColumns().add(submitButton);
    }

    /**
     * Appends to the match table without clearing it, so callers clear it first; the SoccerMatch
     * objects are changed in place, and own odds, given odds, percentage and amount are left
     * untouched, so typed values stay through refiltering.
     */
    public void setMatches(List<SoccerMatch> upcomingMatches) {
        ObservableList<SoccerMatch> homeScores = FXCollections.observableArrayList();
        for (SoccerMatch soccerMatch : upcomingMatches) {
            // Four GuiMysql queries run for each match, and every list returned must have at least
            // two elements, since indexes 0 and 1 are read below.
            List<Float> avgHomeTeamGoals = calculateAvgHomeScore(soccerMatch.getHomeTeam().getTeamId());
            List<Float> avgAwayTeamGoals = calculateAvgAwayScore(soccerMatch.getAwayTeam().getTeamId());
            List<Float> avgHomeScoreThisSeason = GuiMysql.getInstance()
                    .getAvgHomeScoreThisSeason(soccerMatch.getHomeTeam().getTeamId(),
                            soccerMatch.getHomeTeam().getCountryId(), soccerMatch.getHomeTeam().getTeamLeagueId());
            List<Float> avgAwayScoreThisSeason = GuiMysql.getInstance()
                    .getAvgAwayScoreThisSeason(soccerMatch.getAwayTeam().getTeamId(),
                            soccerMatch.getAwayTeam().getCountryId(), soccerMatch.getAwayTeam().getTeamLeagueId());

            // Goals home is the home side's season value at index 0 times the away side's season
            // value at index 1, e.g. [2.0, 1.0] and [1.5, 1.2] give 2.4 and, for goals away, 1.5 *
            // 1.0 = 1.5.
            soccerMatch.setGoalsHome(BigDecimal.valueOf(
                    (avgHomeScoreThisSeason.get(0) * avgAwayScoreThisSeason
                            .get(1))));
            soccerMatch.setGoalsAway(BigDecimal.valueOf(
                    (avgAwayScoreThisSeason.get(0) * avgHomeScoreThisSeason
                            .get(1))));
            // Despite the column name, this is the sum of the two expected goal figures, 3.9 in
            // the example above, rounded to GuiMysql's increment with HALF_UP.
            soccerMatch.setGoalsDiff(GuiMysql.getInstance().round(BigDecimal.valueOf(((avgHomeScoreThisSeason.get(0) * avgAwayScoreThisSeason
                            .get(1)) + (avgAwayScoreThisSeason.get(0) * avgHomeScoreThisSeason.get(1)))), GuiMysql.getInstance().getIncrement(),
                    RoundingMode.HALF_UP));

            soccerMatch.setAvgScoreHome(avgHomeTeamGoals.get(0));
            soccerMatch.setAvgConcededHome(avgHomeTeamGoals.get(1));
            soccerMatch.setAvgScoreAway(avgAwayTeamGoals.get(0));
            soccerMatch.setAvgConcededAway(avgAwayTeamGoals.get(1));
            soccerMatch.setCountryName(soccerMatch.getHomeTeam().getCountryName());
            soccerMatch.setLeagueName(soccerMatch.getHomeTeam().getTeamLeague());

            DecimalFormat df = new DecimalFormat("#.##");
            df.setRoundingMode(RoundingMode.CEILING);

            // Same sum as goalsDiff but unrounded and stored as a float.
            soccerMatch.setScoringScore(avgHomeScoreThisSeason
                    .get(0) * avgAwayScoreThisSeason
                    .get(1) + avgAwayScoreThisSeason
                    .get(0) * avgHomeScoreThisSeason
                    .get(1));

            soccerMatch.setAddToBetSlip(false);

            soccerMatch.setHomeTeamName(soccerMatch.getHomeTeam().getTeamName());
            soccerMatch.setAwayTeamName(soccerMatch.getAwayTeam().getTeamName());

            soccerMatchesObservableList.add(soccerMatch);

        }
    }

    /**
     * setUpcomingMatches must have run first, or upcomingMatches is null. Only this filter updates
     * countryId.
     */
    public void filterLeagueMatches(String filterByName, int countryId) {
        // The home team's country and league decide the match; equals is called on the league
        // name, so a home team without a league throws here.
        List<SoccerMatch> filteredMatches = upcomingMatches.stream()
                .filter(p -> p.getHomeTeam().getCountryId() == countryId)
                .filter(p -> p.getHomeTeam().getTeamLeague().equals(filterByName)).toList();

        // The country id is only stored here; the match list is rebuilt from upcomingMatches, not
        // from the country-filtered rows.
        this.countryId = countryId;
        matchTable.getItems().clear();
        // The result of toList is unmodifiable, so it is copied before it is handed to setMatches.
        setMatches(new ArrayList<>(filteredMatches));
    }

    public void filterCountryMatches(String filterByName) {
        List<SoccerMatch> filteredMatches = upcomingMatches.stream()
                .filter(p -> p.getHomeTeam().getCountryName().equals(filterByName)).toList();
        matchTable.getItems().clear();
        setMatches(new ArrayList<>(filteredMatches));
        // Must run before getLeaguesFromSelection, which reads this field.
        coutryFilteredMatches = matchTable.getItems();
    }

    public void resetFilter() {
        // Only empties the table; setUpcomingMatches or a filter has to run again to show matches.
        matchTable.getItems().clear();
    }

    private List<Float> calculateAvgHomeScore(int teamId) {
        return GuiMysql.getInstance().getAvgHomeScore(teamId);
    }

    private List<Float> calculateAvgAwayScore(int teamId) {
        return GuiMysql.getInstance().getAvgAwayScore(teamId);
    }

    public Collection<SoccerMatch> getTableMatches() {
        return matchTable.getItems();
    }

    /**
     * Collects league names from the last country filter, each once and in the order first seen;
     * if filterCountryMatches never ran, the field is null and this throws.
     */
    public List<String> getLeaguesFromSelection() {
        ArrayList<String> leagues = Lists.newArrayList();
        coutryFilteredMatches.forEach(f -> {
            if (!leagues.contains(f.getLeagueName())) {
                leagues.add(f.getLeagueName());
            }
        });

        return leagues;
    }

    /**
     * Returns a predicate with its own memory for stream filters, keeping only the first element
     * for each key; a new predicate has to be made for each stream.
     */
    public static <T> Predicate<T> distinctByKey(
            Function<? super T, ?> keyExtractor) {
        Map<Object, Boolean> seen = new ConcurrentHashMap<>();
        // putIfAbsent returns null only the first time a key is stored; ConcurrentHashMap rejects
        // null keys, so a key extractor that returns null throws.
        return t -> seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }

    public TableView getTable() {
        return matchTable;
    }

    /**
     * Entry point for match data: saves the list for the filters, then refills the table from a
     * copy.
     */
    public void setUpcomingMatches(List<SoccerMatch> upcomingMatches) {
        this.upcomingMatches = upcomingMatches;
        matchTable.getItems().clear();
        setMatches(new ArrayList<>(upcomingMatches));
    }

    /**
     * Raw StringConverter used by the editable odds columns of the match table.
     */
    public class OwnFloatStringConverter extends StringConverter {

        @Override
        public String toString(Object object) {
            // Null and NaN show as an empty string; the cast assumes the value is a Float.
            return (object != null && !Float.isNaN((Float) object)) ? Float.toString((Float) object) : "";
        }

        @Override
        public Object fromString(String string) {
            // A comma becomes a dot, so "2,5" reads as 2.5; empty or non-numeric text makes
            // Float.valueOf throw NumberFormatException.
            return Float.valueOf(string.replace(",", "."));
        }
    }

    @FXML
    public void addRowAction(javafx.event.ActionEvent event) {
        ObservableList<TablePosition> selectedCells = matchTable.getSelectionModel().getSelectedCells();
        if (!selectedCells.isEmpty()) {

            // Only the row of the first selected cell is used, even when several cells are
            // selected.
            SoccerMatch selectedRow = matchTable.getItems().get(selectedCells.get(0).getRow());

            BetDTO betDTO = new BetDTO();
            betDTO.setCountryId(selectedRow.getHomeTeam().getCountryId());
            betDTO.setLeague(selectedRow.getLeagueName());
            betDTO.setHomeTeam(selectedRow.getHomeTeam().getTeamName());
            betDTO.setAwayTeam(selectedRow.getAwayTeam().getTeamName());
            betDTO.setGameDate(selectedRow.getGameDate().toLocalDate().toString());
            // New bets go into the series after the database's highest, the same value as the last
            // entry in betSeriesOptions.
            betDTO.setBetSeries((lastBetSeries + 1));
            betDTO.setMatch(selectedRow.getHomeTeam().getTeamName(), selectedRow.getAwayTeam().getTeamName());
            // Every bet added here starts with this fixed bet type and a win amount of -1; both
            // can be edited in the bet table before submitting.
            betDTO.setBetType("O/U 1.5");
            betDTO.setWinAmount(-1f);
            betDTO.setGameId(selectedRow.getMatchId());

            // The bet is only added to the table here; it is stored when its Submit button is
            // pressed.
            betObservableList.add(betDTO);
        }
    }
}
