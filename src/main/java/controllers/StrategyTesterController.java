/*
 * Drives a strategy back-test screen where two date pickers choose a range of matches. Every
 * change to either picker revalidates both dates. Validation shows or hides an info label, the
 * strategy panel and the go button, and when the range is valid it reloads the matches. initialize
 * puts the three strategy views into their panels and sets the end date to today, which fires that
 * validation once at startup. The loaded match list is passed to all three strategies, and
 * runTests resets and runs only the Fibonacci one.
 */
package controllers;

import controllers.strategytest.FibonacciStrategy;
import controllers.strategytest.OneThreeTwoSixStrategy;
import controllers.strategytest.OneXStrategy;

import data.GuiMysql;
import data.MatchStatSql;

import java.net.URL;
import java.time.LocalDate;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import objects.SoccerMatch;

public class StrategyTesterController implements Initializable {

    private static StrategyTesterController instance;

    /**
     * Creates a bare controller if none exists; initialize replaces it with the FXML-loaded
     * controller whose controls are set.
     */
    public static StrategyTesterController getInstance() {
        if (instance == null) {
            synchronized (StrategyTesterController.class) {
                if (instance == null) {
                    instance = new StrategyTesterController();
                }
            }
        }
        return instance;
    }

    @FXML
    public DatePicker datePicker;
    @FXML public ListView<SoccerMatch> MatchesListView;

    public DatePicker DP_StartDate;
    public DatePicker DP_EndDate;
    public Label L_InfoText;
    public Pane centerPane;
    @FXML public HBox HBox_testsPanel;
    public Button btn_go;
    public VBox oneXStatPanel;
    public VBox allInPanel;
    public VBox oneThreeTwoSixPanel;
    public VBox FibonacciPanel;
    public VBox KellyFormulaPanel;
    public VBox DutchingPanel;
    public VBox MoneyRacePanel;
    public VBox BetOnDrawPanel;
    public Label Label_LoadedMatches;
    /**
     * Rewritten by checkDatesOk on each date change; both must be true for the panel and button to
     * be shown.
     */
    boolean b_startDateOk = false;
    boolean b_endDateOk  = false;

    private MatchStatSql database = new MatchStatSql();

    OneXStrategy oneXStrategy = new OneXStrategy();
    FibonacciStrategy fibonacciStrategy = new FibonacciStrategy();
    private OneThreeTwoSixStrategy oneThreeTwoSixStrategy = new OneThreeTwoSixStrategy();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        instance = this;
        // The listeners are registered before the end date is set, so setting it to today runs
        // checkDatesOk at startup; with no start date yet, the label asks for one and the panel
        // and button stay hidden.
        DP_StartDate.valueProperty().addListener((observable, oldValue, newValue) -> {
            checkDatesOk();
        });
        DP_EndDate.valueProperty().addListener((observable, oldValue, newValue) -> {
            checkDatesOk();
        });
        DP_EndDate.setValue(LocalDate.now());
        oneXStatPanel.getChildren().add(oneXStrategy);
        oneThreeTwoSixPanel.getChildren().add(oneThreeTwoSixStrategy);
        FibonacciPanel.getChildren().add(fibonacciStrategy);
    }

    /**
     * Both flags are reset on every call. An empty date shows its message and hides the button, as
     * a start after the end does.
     */
    private void checkDatesOk() {
        b_startDateOk = true;
        b_endDateOk  = true;

        if (DP_StartDate.getValue() == null) {
            b_startDateOk = false;
            L_InfoText.setText("Start date cannot be empty");
        }
        else if (DP_EndDate.getValue() == null) {
            b_endDateOk = false;
            L_InfoText.setText("End date cannot be empty");
        }

        else if (DP_StartDate.getValue().isAfter(DP_EndDate.getValue())) {
            L_InfoText.setText("Start date cannot be after end date");
            b_startDateOk = false;
            b_endDateOk = false;
        }
        if (b_startDateOk && b_endDateOk) {
            // hide text
            L_InfoText.setDisable(true);
            L_InfoText.setVisible(false);
            // show strategies
            HBox_testsPanel.setDisable(false);
            HBox_testsPanel.setVisible(true);
            // show button
            btn_go.setDisable(false);
            btn_go.setVisible(true);
            // Matches are reloaded from the database on every change that leaves a valid range,
            // not only when the go button is pressed.
            getMatches();
        } else {
            // show text
            L_InfoText.setDisable(false);
            L_InfoText.setVisible(true);
            // hide strategies
            HBox_testsPanel.setDisable(true);
            HBox_testsPanel.setVisible(false);
            // hide button
            btn_go.setDisable(true);
            btn_go.setVisible(false);
        }
    }

    /**
     * LocalDate.toString gives ISO yyyy-MM-dd strings for the query; the same returned list object
     * is handed to all three strategies, and its size is shown in the label.
     */
    private void getMatches() {
        List<SoccerMatch> matches = GuiMysql.getInstance().getPrioMatches(DP_StartDate.getValue().toString(), DP_EndDate.getValue().toString());
        Label_LoadedMatches.setText(String.valueOf(matches.size()));
        oneXStrategy.setMatches(matches);
        oneThreeTwoSixStrategy.setMatches(matches);
        fibonacciStrategy.setMatches(matches);
    }


    /**
     * Only the Fibonacci strategy is reset and run here; the 1X and 1-3-2-6 strategies receive
     * matches but are not run by this handler.
     */
    public void runTests(ActionEvent actionEvent) {
        fibonacciStrategy.reset();
        fibonacciStrategy.runTest();
    }
}
