/*
 * A JavaFX controller that lets a user pick a past date, narrow soccer data from the GuiMysql
 * database down to one country and league, and then either download historic matches through
 * OddsPortal or run one of many betting-strategy tests. Choosing a date enables the results
 * button, which fills the country box; picking a country fills the league box; picking a league
 * sets which download button is usable and shows the settings panel. The combo boxes hold only
 * display names, so every handler turns the current selection back into an id by searching
 * countriesList or leaguesList by name. Test handlers read bank, bet level, margin and look-back
 * from text fields, using each field's prompt text as the default when it is left empty.
 */
package controllers;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import data.GuiMysql;

import java.net.URL;
import java.time.LocalDate;
import java.util.AbstractMap;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import objects.League;

import org.eclipse.jetty.util.log.Log;

import parser.OddsPortal;

import tests.AddedScoringTest;
import tests.AnalysisBettDrawTest;
import tests.AnalysisBettTest;
import tests.Away2Test;
import tests.AwayTeamWinTest;
import tests.BetOnDifferenceTest;
import tests.Draw2Tests;
import tests.FibonacciDrawTest;
import tests.Home2Test;
import tests.HomeDrawAwayTest;
import tests.HomeTeamWinTest;
import tests.LastResultsTest;
import tests.LeagueTablePositionTest;
import tests.PrioCountriesAllTest;
import tests.RelevanceTest;
import tests.TestClass;
import tests.XBestRatedGamesBettingTest;
import tests.recalcTest;

public class TestsController implements Initializable {

    @FXML
    AnchorPane basePane;

    @FXML
    AnchorPane testSettingsPanel;

    @FXML
    AnchorPane testResultsPanel;

    @FXML
    Button getResults;

    @FXML
    ScrollPane resultsPanel;

    @FXML
    DatePicker date;

    @FXML
    ComboBox<String> countrySelector;

    @FXML
    ComboBox<String> leagueSelector;

    @FXML
    TextField bettingLevel;

    @FXML
    TextField startingBank;

    @FXML
    TextField lookBack;

    @FXML
    TextField betMargin;

    @FXML
    Button calcBestValues;

    @FXML
    Button getLeagueInfoButton;

    @FXML
    Button getMoreLeagueInfoButton;

    @FXML
    Button topLeaguesTest;

    @FXML
    Button homeTest;

    @FXML
    Button drawTest;

    @FXML
    Button awayTest;

    @FXML
    Button homeDrawAwayTest;

    @FXML
    Button homeTeamTest;

    @FXML
    Button awayTeamTest;

    @FXML
    Button addedScoreTest;

    @FXML
    Button recalcTest;

    @FXML
    Button fibonacciDrawTest;

    @FXML
    VBox testPanelVBox;

    /**
     * Name lists that back the two combo boxes; they are refilled in step with countriesList and
     * leaguesList so each shown name has a matching id entry.
     */
    ObservableList<String> countries = FXCollections.observableArrayList();
    ObservableList<String> leagues = FXCollections.observableArrayList();

    /**
     * Country id to name pairs for the chosen date; final, so it is cleared and refilled in place
     * rather than replaced.
     */
    private final List<AbstractMap.SimpleEntry<Integer, String>> countriesList = Lists.newArrayList();
    /**
     * League id to name pairs for the selected country; replaced on every country selection, so
     * league ids always belong to the current country.
     */
    private List<AbstractMap.SimpleEntry<Integer, String>> leaguesList = Lists.newArrayList();

    /**
     * Cached soccer sport id, 0 until getSoccerId loads it; runTestAction and
     * calcBestResultsAction read the field directly, so they see 0 unless getResults or
     * countrySelected has already run.
     */
    private int mSportId;


    @Override
    public void initialize(URL location, ResourceBundle resources) {
        getResults.setDisable(true);

        basePane.setPrefWidth(0);
        basePane.setPrefHeight(0);

        VBox.setVgrow(testPanelVBox, Priority.ALWAYS);

        // Results can only be fetched for dates that are not in the future
        date.valueProperty().addListener((observable, oldValue, newValue) -> {
            // A cleared picker gives null, which also disables the button, so a country load
            // always has a date to use.
            getResults.setDisable(newValue == null || newValue.isAfter(LocalDate.now()));
        });

        countrySelector.setItems(countries);
        leagueSelector.setItems(leagues);
        // Stays hidden until leagueSelected reveals it, so test settings only appear once a league
        // is chosen.
        testSettingsPanel.setVisible(false);
    }

    @FXML
    void getLeagueInfo() {
        String country = countrySelector.getValue().trim();
        String league = leagueSelector.getValue().trim();

        OddsPortal op = new OddsPortal();

        // Always asks for the current calendar year as the season; older seasons go through
        // getMoreLeagueInfo instead.
        op.getHistoricMatches("soccer", country, league, String.valueOf(LocalDate.now().getYear()));
    }

    @FXML
    private void addedScoreTestAction() {
        AddedScoringTest test = new AddedScoringTest();
        // Arguments are date, bank, bet level, margin, look-back, sport id, country and league;
        // this group of tests gets an empty date and a literal sport id of 1. Float.valueOf and
        // Integer.valueOf throw NumberFormatException when a field holds text that is not a
        // number.
        test.setup("", Float.valueOf(getStartingBank()), Float.valueOf(getBetLevel()), Float.valueOf(getBetMargin()), Integer.valueOf(getLookback()), 1, getCountryIdFromSelector(), getLeagueIdFromSelector());
        test.runTest();
    }

    @FXML
    private void analysisDrawTests() {
        TestClass test = new AnalysisBettDrawTest();

        // Date-driven tests pass the picker value in ISO yyyy-MM-dd form, use -1 for margin and
        // look-back, and look the sport id up by name instead of using 1.
        test.setup(date.getValue().toString(), Float.valueOf(getStartingBank()), Float.valueOf(getBetLevel()), -1F, -1, GuiMysql.getInstance().getSportId("soccer"), getCountryIdFromSelector(), getLeagueIdFromSelector());
        test.runTest();
    }

    @FXML
    private void analysisTets() {
        TestClass test = new AnalysisBettTest();

        test.setup(date.getValue().toString(), Float.valueOf(getStartingBank()), Float.valueOf(getBetLevel()), -1F, -1, GuiMysql.getInstance().getSportId("soccer"), getCountryIdFromSelector(), getLeagueIdFromSelector());
        test.runTest();
    }

    @FXML
    private void awayTeamTestAction() {
        AwayTeamWinTest test = new AwayTeamWinTest();

        test.setup("", Float.valueOf(getStartingBank()), Float.valueOf(getBetLevel()), Float.valueOf(getBetMargin()), Integer.valueOf(getLookback()), 1, getCountryIdFromSelector(), getLeagueIdFromSelector());
        test.runTest();
    }

    @FXML
    private void awayTestAction() {
        Away2Test test = new Away2Test();

        test.setup("", Float.valueOf(getStartingBank()), Float.valueOf(getBetLevel()), Float.valueOf(getBetMargin()), Integer.valueOf(getLookback()), 1, getCountryIdFromSelector(), getLeagueIdFromSelector());
        test.runTest();
    }

    @FXML
    private void calcBestResultsAction() {
        LastResultsTest test = new LastResultsTest();
        // The button is disabled at once, so a second click cannot queue another run while this
        // one is pending.
        calcBestValues.setDisable(true);

        // The caption is saved before it is replaced by "RUNNING..." so it can be put back when
        // the calculation ends.
        String buttonText = calcBestValues.getText();
        // The whole block, including the calculation, is queued to run later on the JavaFX
        // application thread.
        Platform.runLater(() -> {
            calcBestValues.setText("RUNNING...");
            test.calcBestResults(mSportId, getCountryIdFromSelector(), getLeagueIdFromSelector());
            calcBestValues.setDisable(false);
            calcBestValues.setText(buttonText);
        });
    }

    @FXML
    private void countrySelected(ActionEvent event) {
        // Skips a cleared selection and the "Country" placeholder, so no league lookup runs
        // without a real country.
        if (!(countrySelector.getValue() == null || countrySelector.getValue().equals("Country"))) {
            leagueSelector.setDisable(false);

            int countryId = getCountryIdFromSelector();
            int sportId = getSoccerId();

            // Leagues are filtered by the same picker date as the countries, which keeps both
            // lists consistent for one day.
            leaguesList = GuiMysql.getInstance().getLeaguesByDate(sportId, countryId, date.getValue().toString());

            leagues.clear();
            // A "League" placeholder goes first; it has no entry in leaguesList, so
            // getLeagueIdFromSelector returns null while it is selected.
            leagues.add("League");
            leaguesList.forEach(l -> leagues.add(l.getValue()));
        }
    }

    @FXML
    private void drawTestAction() {
        Draw2Tests test = new Draw2Tests();

        test.setup("", Float.valueOf(getStartingBank()), Float.valueOf(getBetLevel()), Float.valueOf(getBetMargin()), Integer.valueOf(getLookback()), 1, getCountryIdFromSelector(), getLeagueIdFromSelector());
        test.runTest();
    }

    @FXML
    private void fibonacciDrawTestAction() {
        TestClass test = new FibonacciDrawTest();

        test.setup(date.getValue().toString(), Float.valueOf(getStartingBank()), Float.valueOf(getBetLevel()), -1F, -1, GuiMysql.getInstance().getSportId("soccer"), getCountryIdFromSelector(), getLeagueIdFromSelector());
        test.runTest();
    }

    private String getBetLevel() {
        String betLevel;
        // An empty field falls back on the prompt text as the default, and any percent sign is
        // stripped so "2 %" becomes "2" before Float.valueOf parses it.
        betLevel = Strings.isNullOrEmpty(bettingLevel.getText()) ? bettingLevel.getPromptText() : bettingLevel.getText();
        betLevel = betLevel.replace("%", "").trim();

        return betLevel;
    }

    private String getBetMargin() {
        String betM;
        betM = Strings.isNullOrEmpty(betMargin.getText()) ? betMargin.getPromptText() : betMargin.getText();
        betM = betM.replace("%", "").trim();
        return betM;
    }

    @SuppressWarnings("squid:S2095")
    private Integer getCountryIdFromSelector() {
        // Linear search by display name: the first entry whose name equals the selection wins when
        // names repeat, and null comes back when nothing matches, for example before any country
        // is picked.
        Optional<AbstractMap.SimpleEntry<Integer, String>> o = countriesList.stream().filter(p -> p.getValue().equals(countrySelector.getValue())).findFirst();
        return o.isPresent() ? o.get().getKey() : null;
    }

    @SuppressWarnings("squid:S2095")
    private Integer getLeagueIdFromSelector() {
        // Same lookup against the league pairs loaded by countrySelected.
        Optional<AbstractMap.SimpleEntry<Integer, String>> o = leaguesList.stream().filter(p -> p.getValue().equals(leagueSelector.getValue())).findFirst();
        return o.isPresent() ? o.get().getKey() : null;
    }

    private String getLookback() {
        return Strings.isNullOrEmpty(lookBack.getText()) ? lookBack.getPromptText() : lookBack.getText();
    }

    @FXML
    private void getMoreLeagueInfo() {
        String nextParseYear;
        // The last parsed season decides which older season to fetch next.
        String lastParsedYear = GuiMysql.getInstance().getLastParsedYear(leagueSelector.getValue().trim(), getCountryIdFromSelector());

        // Step one season back, either "yyyy-yyyy" or "yyyy"
        if (lastParsedYear.contains("-")) {
            // A range a-b has both ends decreased by one, giving (a-1)-(b-1); Integer.parseInt
            // throws if either part is not a number.
            String[] years = lastParsedYear.split("-");
            int firstYear = Integer.parseInt(years[0]);
            int lastYear = Integer.parseInt(years[1]);

            firstYear--;
            lastYear--;

            nextParseYear = firstYear + "-" + lastYear;
        } else if (lastParsedYear.length() == 4) {
            Integer val = Integer.valueOf(lastParsedYear);
            val--;

            nextParseYear = String.valueOf(val);
        } else {
            Log.getLog().info("Fail to get More league info for %s", lastParsedYear);
            return;
        }


        String country = countrySelector.getValue().trim();
        String league = leagueSelector.getValue().trim();

        OddsPortal op = new OddsPortal();

        op.getHistoricMatches("soccer", country, league, nextParseYear);
    }

    @FXML
    private void getResults() {
        // Both id lists are emptied before reloading, so ids from an earlier date cannot match
        // names in the refreshed boxes.
        countriesList.clear();
        leaguesList.clear();
        initCountries();
    }

    private int getSoccerId() {
        // Any value of 0 or below counts as not loaded, so the database is asked again until it
        // gives a positive id.
        if (mSportId <= 0) {
            mSportId = GuiMysql.getInstance().getSportId("soccer");
        }

        return mSportId;
    }

    private String getStartingBank() {
        return Strings.isNullOrEmpty(startingBank.getText()) ? startingBank.getPromptText() : startingBank.getText();
    }

    @FXML
    private void goalDiffTest() {
        TestClass test = new BetOnDifferenceTest();

        test.setup(date.getValue().toString(), Float.valueOf(getStartingBank()), Float.valueOf(getBetLevel()), -1F, -1, GuiMysql.getInstance().getSportId("soccer"), getCountryIdFromSelector(), getLeagueIdFromSelector());
        test.runTest();

    }

    @FXML
    private void homeDrawAwayTestAction() {
        HomeDrawAwayTest test = new HomeDrawAwayTest();

        test.setup("", Float.valueOf(getStartingBank()), Float.valueOf(getBetLevel()), Float.valueOf(getBetMargin()), Integer.valueOf(getLookback()), 1, getCountryIdFromSelector(), getLeagueIdFromSelector());
        test.runTest();

    }

    @FXML
    private void homeTeamTestAction() {
        HomeTeamWinTest test = new HomeTeamWinTest();

        test.setup("", Float.valueOf(getStartingBank()), Float.valueOf(getBetLevel()), Float.valueOf(getBetMargin()), Integer.valueOf(getLookback()), 1, getCountryIdFromSelector(), getLeagueIdFromSelector());
        test.runTest();
    }

    @FXML
    private void homeTestAction() {
        Home2Test test = new Home2Test();

        test.setup("", Float.valueOf(getStartingBank()), Float.valueOf(getBetLevel()), Float.valueOf(getBetMargin()), Integer.valueOf(getLookback()), 1, getCountryIdFromSelector(), getLeagueIdFromSelector());
        test.runTest();
    }

    private void initCountries() {
        countrySelector.setDisable(false);

        int sportId = getSoccerId();

        countriesList.clear();
        // Countries are limited to the date in the picker; getResults can only be clicked with a
        // non-null date that is not in the future.
        countriesList.addAll(GuiMysql.getInstance().getCountriesBySport(sportId, date.getValue().toString()));

        countries.clear();
        countriesList.forEach(c -> countries.add(c.getValue()));
    }

    @FXML
    private void leagueSelected(ActionEvent event) {
        // Once parsing of this league has started, only the older-season download is enabled;
        // otherwise only the first download is.
        if (GuiMysql.getInstance().getParsingStarted(getCountryIdFromSelector(), getLeagueIdFromSelector())) {
            getLeagueInfoButton.setDisable(true);
            getMoreLeagueInfoButton.setDisable(false);
        } else {
            getLeagueInfoButton.setDisable(false);
            getMoreLeagueInfoButton.setDisable(true);
        }

        testSettingsPanel.setVisible(true);
    }

    @FXML
    private void recalcTestAction() {
        recalcTest test = new recalcTest();

        test.setup("", Float.valueOf(getStartingBank()), Float.valueOf(getBetLevel()), Float.valueOf(getBetMargin()), Integer.valueOf(getLookback()), 1, getCountryIdFromSelector(), getLeagueIdFromSelector());
        test.runTest();
    }

    @FXML
    private void relevanceTest() {
        TestClass test = new RelevanceTest();

        test.setup(date.getValue().toString(), Float.valueOf(getStartingBank()), Float.valueOf(getBetLevel()), -1F, -1, GuiMysql.getInstance().getSportId("soccer"), getCountryIdFromSelector(), getLeagueIdFromSelector());
        test.runTest();
    }

    @FXML
    private void runTestAction() {
        String betLevel = getBetLevel();
        String betM = getBetMargin();
        String startBank = getStartingBank();
        String lookBackVal = getLookback();

        TestClass test = new LastResultsTest();
        // Unlike the other setups, this one passes the cached mSportId rather than 1 or a fresh
        // lookup.
        test.setup(date.getValue().toString(), Float.valueOf(startBank), Float.valueOf(betLevel), Float.valueOf(betM), Integer.valueOf(lookBackVal), mSportId, getCountryIdFromSelector(), getLeagueIdFromSelector());
        test.runTest();
    }

    @FXML
    private void standingsTest() {
        // Runs with no setup call, so it ignores the date, the selectors and the text fields.
        TestClass test = new LeagueTablePositionTest();
        test.runTest();
    }

    @FXML
    private void topLeaguesTestAction() {
        PrioCountriesAllTest prioCountriesAll = new PrioCountriesAllTest();
        prioCountriesAll.runTest();
    }

    @FXML
    private void updatePrioLeagues() {
        // Works through every league marked with a priority, one after another on the calling
        // thread.
        List<League> leaguesWithPrio = GuiMysql.getInstance().getLeaguesWithPrio();

        for (League league : leaguesWithPrio) {
            long startTime = System.currentTimeMillis();
            System.out.println("Starting with " + league.getLeagueName() + " " + new Date());
            RelevanceTest test = new RelevanceTest();
            // Only the league id carries real data; the other arguments are -1, 0 or an empty
            // date.
            test.setup("", -1F, -1F, 0F, -1, -1, -1, league.getLeagueId());
            test.runTest();
            long endTime = System.currentTimeMillis();
            // The elapsed time in milliseconds is the difference of the two clock readings taken
            // around the run.
            System.out.println("Done with " + league.getLeagueName() + " " + new Date() + " took " + (endTime - startTime) + " ms");
        }
    }

    /**
     * Builds and runs the test with no setup call, so no values from this form reach it.
     */
    public void runXBestGamesTest(ActionEvent actionEvent) {
        XBestRatedGamesBettingTest xBestRatedGamesBettingTest = new XBestRatedGamesBettingTest();
        xBestRatedGamesBettingTest.runTest();
    }
}
