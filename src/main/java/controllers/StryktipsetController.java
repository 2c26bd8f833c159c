/*
 * Shows the matches for a chosen date in a table of computed statistics, and can precompute
 * statistic data for every prioritised league. GetMatchesAction loads the date's matches from
 * GuiMysql and falls back to the Svenskaspel parser when there are none. It fills each match's
 * derived values using league settings cached by league name, then hands the list to
 * addMatchesToTable. addMatchesToTable builds percentages per match through several database
 * queries and appends the rows. Changing the date clears the table. The three bet columns hold
 * checkboxes that pass their row's match to addToBets. calculateTestData runs four database
 * calculations for each prioritised league in turn.
 */
package controllers;

import data.GuiMysql;

import java.math.RoundingMode;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

import objects.League;
import objects.Percentages;
import objects.SoccerMatch;
import objects.SoccerMatchAnalysis;

import parser.Svenskaspel;

public class StryktipsetController implements Initializable {

    /**
     * Static, so every controller shares this formatter, and each initialize call configures it
     * again.
     */
    private final static DecimalFormat FLOAT_FORMATTER = new DecimalFormat("0.00");



    /**
     * These columns are built in code rather than injected from FXML and are attached to the table
     * at the end of initialize.
     */
    TableColumn<SoccerMatchAnalysis, String> homeTeamNameColumn = new TableColumn<>("Home Team");
    TableColumn<SoccerMatchAnalysis, String> awayTeamNameColumn = new TableColumn<>("Away Team");

    TableColumn<SoccerMatchAnalysis, String> leagueNameColumn = new TableColumn<>("League");

    TableColumn<SoccerMatchAnalysis, String> countryNameColumn = new TableColumn<>("Country");
    TableColumn<SoccerMatchAnalysis, Integer> scoringDiffLastGamesColumn = new TableColumn<>("Scoring Diff");
    TableColumn<SoccerMatchAnalysis, Integer> scoringTotalColumn = new TableColumn<>("Scoring Total");
    TableColumn<SoccerMatchAnalysis, Integer> winCountColumn = new TableColumn<>("Win Count");
    TableColumn<SoccerMatchAnalysis, Integer> winLossRatioColumn = new TableColumn<>("Win/loss Ratio");
    TableColumn<SoccerMatchAnalysis, Integer> percentagesColumn = new TableColumn<>("percentages");
    TableColumn<SoccerMatchAnalysis, Void> bet1Column = new TableColumn<>("1");
    TableColumn<SoccerMatchAnalysis, Void> betXColumn = new TableColumn<>("X");
    TableColumn<SoccerMatchAnalysis, Void> bet2Column = new TableColumn<>("2");

    @FXML TableView<SoccerMatchAnalysis> gameViewTable;
    @FXML Button getMatchesButton;
    @FXML DatePicker date;
    @FXML Button calculateTestData;
    Map<String,League> leagueInfoMap = new HashMap<>();

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // RoundingMode.UP rounds away from zero, so with pattern 0.00 the value 1.231 formats as
        // "1.24".
        FLOAT_FORMATTER.setRoundingMode(RoundingMode.UP);
        // Fixed '.' and ',' symbols make the formatter's output independent of the default locale.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
        dfs.setDecimalSeparator('.');
        dfs.setGroupingSeparator(',');
        FLOAT_FORMATTER.setDecimalFormatSymbols(dfs);

        date.valueProperty().addListener(
                (ov, oldValue, newValue) -> {
                    // The table is cleared on a new date because addMatchesToTable appends rows
                    // instead of replacing them, so rows from an earlier date would otherwise
                    // remain.
                    if (oldValue != newValue) {
                        gameViewTable.getItems().clear();
                    }
                }
        );

        // PropertyValueFactory finds the getter or property method by name through reflection, for
        // example "homeTeamName" maps to getHomeTeamName; a name with no matching method gives an
        // empty cell.
        homeTeamNameColumn.setCellValueFactory(new PropertyValueFactory<>("homeTeamName"));
        awayTeamNameColumn.setCellValueFactory(new PropertyValueFactory<>("awayTeamName"));
        leagueNameColumn.setCellValueFactory(new PropertyValueFactory<>("leagueName"));
        countryNameColumn.setCellValueFactory(new PropertyValueFactory<>("countryName"));
        scoringDiffLastGamesColumn.setCellValueFactory(new PropertyValueFactory<>("scoringDiffValue"));
        scoringTotalColumn.setCellValueFactory(new PropertyValueFactory<>("scoringTotal"));
        winCountColumn.setCellValueFactory(new PropertyValueFactory<>("winCount"));
        winLossRatioColumn.setCellValueFactory(new PropertyValueFactory<>("winLossRatio"));
        percentagesColumn.setCellValueFactory(new PropertyValueFactory<>("percentages"));

        // One factory serves all three bet columns, and every call builds a new cell with its own
        // checkbox, so checkboxes are never shared between cells.
        Callback<TableColumn<SoccerMatchAnalysis, Void>, TableCell<SoccerMatchAnalysis, Void>> cellFactory = new Callback<TableColumn<SoccerMatchAnalysis, Void>, TableCell<SoccerMatchAnalysis, Void>>() {
            @Override
            public TableCell<SoccerMatchAnalysis, Void> call(final TableColumn<SoccerMatchAnalysis, Void> param) {
                final TableCell<SoccerMatchAnalysis, Void> cell = new TableCell<SoccerMatchAnalysis, Void>() {

                    private final CheckBox checkbox = new CheckBox();


                    {
                        checkbox.setOnAction((ActionEvent event) -> {
                            // getIndex gives the row this cell currently shows, so the match
                            // passed on follows the cell as it is reused for other rows while
                            // scrolling.
                            SoccerMatch data = getTableView().getItems().get(getIndex());
                            addToBets(data);
                        });
                    }

                    @Override
                    public void updateItem(Void item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty cells below the last row get no graphic, so no stray checkboxes
                        // appear there.
                        if (empty) {
                            setGraphic(null);
                        } else {
                            setGraphic(checkbox);
                        }
                    }
                };
                return cell;
            }
        };
        bet1Column.setCellFactory(cellFactory);
        betXColumn.setCellFactory(cellFactory);
        bet2Column.setCellFactory(cellFactory);

        gameViewTable.getColumns().addAll(homeTeamNameColumn, awayTeamNameColumn, countryNameColumn, leagueNameColumn, scoringDiffLastGamesColumn, scoringTotalColumn
                , winCountColumn, winLossRatioColumn, percentagesColumn, bet1Column, betXColumn, bet2Column);
        gameViewTable.setEditable(true);
    }

    private void addToBets(SoccerMatch data) {

    }

    /**
     * For each match, the league settings are read from the database, not from leagueInfoMap. Each
     * query fills the same Percentages object with a home-minus-away difference computed under
     * that league's parameter; for example, scoring totals of 7 and 4 pass 3. Its getCalculation
     * result is stored on the match before all matches are appended to the table.
     */
    private void addMatchesToTable(List<SoccerMatchAnalysis> matches) {

        ObservableList<SoccerMatchAnalysis> currentMatches = FXCollections.observableArrayList();
        GuiMysql db = GuiMysql.getInstance();
        for (SoccerMatchAnalysis match : matches) {
            League leagueInfo = db.getLeagueInfo(match.getHomeTeam().getTeamLeagueId());

            Percentages percentages = new Percentages();
            int homeScore = match.scoringTotal(leagueInfo.getScoringTotal(), true);
            int awayScore = match.scoringTotal(leagueInfo.getScoringTotal(), false);
            db.getTotalGoalStat(percentages, leagueInfo.getLeagueId(), leagueInfo.getScoringTotal(), homeScore-awayScore);
            db.getScoringDiffLastGames(percentages, leagueInfo.getLeagueId(), leagueInfo.getScoringDiffLastGame(), match.getScoringDiffLastGames(leagueInfo.getScoringDiffLastGame()));

            int winLossHAHome = match.winLossRatioHomeAndAway(leagueInfo.getWinLossRatioHomeAndAway(), true);
            int winLossHAAway = match.winLossRatioHomeAndAway(leagueInfo.getWinLossRatioHomeAndAway(), false);
            db.getWinLossRatioHomeAndAwayStatistics(percentages, leagueInfo.getLeagueId(), leagueInfo.getWinLossRatioHomeAndAway(), winLossHAHome-winLossHAAway);

            int winLossHome = match.winLossRatio(leagueInfo.getWinLossRatio(), true);
            int winLossAway = match.winLossRatio(leagueInfo.getWinLossRatio(), false);
            match.winLossRatio(leagueInfo.getWinLossRatio(), false);
            db.getWinLossRatioStatisticsGames(percentages, leagueInfo.getLeagueId(), leagueInfo.getWinLossRatio(), winLossHome-winLossAway);

            match.setPercentages(percentages.getCalculation());
        }
        currentMatches.addAll(matches);
        gameViewTable.getItems().addAll(currentMatches);
    }

    @FXML
    private void GetMatchesAction() {

        // The date is passed as an ISO yyyy-MM-dd string, and the same string is used for the web
        // fallback.
        List<SoccerMatchAnalysis> matches = GuiMysql.getInstance().getMatchesForStryktipset(date.getValue().toString());
        // nothing stored for this date yet, fetch from the web instead
        if (matches.isEmpty()) {
            Svenskaspel parser = new Svenskaspel();
            matches = parser.GetStryktipsetSelenium(date.getValue().toString());
        }
        // Each derived value is the home-side figure minus the away-side figure under the league's
        // parameter; for example, win-loss ratios of 5 for home and 2 for away give a win count of
        // 3.
        for (SoccerMatchAnalysis match : matches) {
            League info = getLeagueInfo(match, match.getHomeTeam().getTeamLeague());
            match.setLeagueName(match.getHomeTeam().getTeamLeague());
            match.setCountryName(match.getHomeTeam().getCountryName());
            match.setScoringDiffValue(match.getScoringDiffLastGames(info.getScoringDiffLastGame()));
            match.setScoringTotal(match.scoringTotal(info.getScoringTotal(), true) - match.scoringTotal(info.getScoringTotal(), false));
            match.setWinCount(match.winLossRatio(info.getWinLossRatio(), true) - match.winLossRatio(info.getWinLossRatio(), false));
            match.setWinLossRatio(match.winLossRatioHomeAndAway(info.getWinLossRatioHomeAndAway(), true) - match.winLossRatioHomeAndAway(info.getWinLossRatioHomeAndAway(), false) );
        }

        addMatchesToTable(matches);
    }

    /**
     * Caches league settings by league name and fetches by the home team's league id on a miss; if
     * that fetch returns null, the null is stored, but get then returns null again, so the next
     * call fetches once more.
     */
    private League getLeagueInfo(SoccerMatch match, String leagueName) {
        League info = leagueInfoMap.get(leagueName);
        if (info == null) {
            info = GuiMysql.getInstance().getLeagueInfo(match.getHomeTeam().getTeamLeagueId());
            leagueInfoMap.put(leagueName, info);
        }
        return info;
    }

    /**
     * Runs one league after another on the calling thread, printing a 1-based progress counter
     * such as "Starting 2/5"; today's date is passed in ISO form to the goal-statistics step.
     */
    @FXML
    private void calculateTestData() {

        List<League> prioLeagues = GuiMysql.getInstance().getLeaguesWithPrio();
        int i = 1;
        for (League l : prioLeagues) {
            System.out.println("Starting " + (i++) + "/" + prioLeagues.size() + " " + LocalDateTime.now() + " with " + l.getLeagueName());
            GuiMysql.getInstance().calculateWinLossRatioHomeAndAwayStat(l.getLeagueId(), l.getWinLossRatioHomeAndAway());
            GuiMysql.getInstance().addScoringDiffStatistics(l.getLeagueId(), l.getScoringDiffLastGame());

            GuiMysql.getInstance().calculateWinLossRatioStat(l.getLeagueId(), l.getWinLossRatio());
            GuiMysql.getInstance().getSoccerMatchesWithGoalStats(l.getLeagueId(), LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE), l.getScoringTotal());
            System.out.println("Finished " + LocalDateTime.now() + " with " + l.getLeagueName());

        }
    }
}
