/*
 * Drives the main window's filter chain, in which choosing a sport, then a country, then a league
 * each narrows the upcoming-match table held by the match tab controller and enables the next
 * selector. Data comes from the GuiMysql singleton. The countriesList and leaguesList caches map
 * displayed names back to ids, so country and league lookups only resolve after sportSelected and
 * countrySelected have filled them. Choosing a league also fills the average-score and goal-count
 * fields, and picks which scraping button is usable. The scraping handlers pass a season string to
 * OddsPortal.getHistoricMatches.
 */
package controllers;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import data.GuiMysql;

import exceptions.SportSelectionException;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.AbstractMap;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;

import objects.SoccerMatch;

import org.eclipse.jetty.util.log.Log;

import parser.OddsPortal;

public class MainController implements Initializable {

    /**
     * SPORT and LEAGUE are placeholder entries shown first in their selectors, and the handlers
     * treat choosing them as nothing chosen.
     */
    public static final String SPORT = "Sport";
    public static final String SOCCER = "soccer";
    public static final String LEAGUE = "League";
    /**
     * Formats today's date as year-month-day text for the league average query in leagueSelected.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    @FXML
    private MatchTabController matchTabController;
    @FXML
    private StatisticsTabController statTabController;
    @FXML
    private MatchStatTabController matchStatTabController;

    /**
     * These lists are bound to the selectors in initialize and sportSelected, so clearing or
     * refilling them changes the controls' choices directly.
     */
    ObservableList<String> sports = FXCollections.observableArrayList();
    ObservableList<String> countries = FXCollections.observableArrayList();
    ObservableList<String> leagues = FXCollections.observableArrayList();
    ObservableList<String> homeTeams = FXCollections.observableArrayList();
    ObservableList<String> awayTeams = FXCollections.observableArrayList();

    @FXML
    private ComboBox<String> sportSelector;
    @FXML
    private ComboBox<String> countrySelector;
    @FXML
    private ComboBox<String> leagueSelector;
    @FXML
    private ChoiceBox<String> homeTeamSelector;
    @FXML
    private ChoiceBox<String> awayTeamSelector;

    @FXML
    private Button resetFilterButton;
    @FXML
    private Button getLeagueInfoButton;
    @FXML
    private Button getMoreLeagueInfo;
    @FXML
    private Button updateStatsTableButton;
    @FXML
    private Button showMatchStatsButton;

    @FXML
    private TextField avgLeagueHomeScoreTxt;
    @FXML
    private TextField avgLeagueAwayScoreTxt;
    @FXML
    public TextField league0Goals;
    @FXML
    public TextField league1Goals;
    @FXML
    public TextField league2Goals;
    @FXML
    public TextField league3Goals;
    @FXML
    public TextField league4Goals;
    @FXML
    public TextField league5Goals;
    @FXML
    public TextField league6Goals; // 6 or more goals

    @FXML
    private Pane glass;

    /**
     * Each list holds (id, name) pairs. sportsList is loaded in initialize, countriesList is
     * rebuilt from upcoming matches in sportSelected, and leaguesList is reloaded in
     * countrySelected; the id lookup helpers search them by the selector's text.
     */
    private List<AbstractMap.SimpleEntry<Integer, String>> sportsList = Lists.newArrayList();
    private final List<AbstractMap.SimpleEntry<Integer, String>> countriesList = Lists.newArrayList();
    private List<AbstractMap.SimpleEntry<Integer, String>> leaguesList = Lists.newArrayList();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        sportsList = GuiMysql.getInstance().getSports();
        // The placeholder goes in first so the selector has a neutral entry that sportSelected
        // ignores.
        sports.add(SPORT); // default sport option
        for (AbstractMap.SimpleEntry<Integer, String> entry : sportsList) {
            if (entry.getValue().equals(SOCCER)) {
                // only soccer is offered
                sports.add(entry.getValue());
            }
        }

        // The match-stats button is enabled only while a row is selected in the match table.
        matchTabController.getTable().getSelectionModel().selectedItemProperty().addListener(
                (obs, oldSelection, newSelection) -> showMatchStatsButton.setDisable(newSelection == null));

        sportSelector.setItems(sports);
        countrySelector.setItems(countries);
        leagueSelector.setItems(leagues);
    }

    @FXML
    private void sportSelected(ActionEvent event) {
        // Leaves every list as it was when nothing or the placeholder is chosen.
        if ((sportSelector.getValue() == null) || (sportSelector.getValue().equals(SPORT))) {
            return;
        }
        countrySelector.setDisable(false);
        // The table name passed here is fixed, so the loaded matches do not depend on which sport
        // entry was chosen.
        List<SoccerMatch> upcomingMatches = GuiMysql.getInstance().getUpcomingMatches("SoccerResults");
        matchTabController.setUpcomingMatches(upcomingMatches); // create the main table data
        // Clearing first means choosing a sport again rebuilds the lists instead of appending
        // duplicates.
        countriesList.clear();
        countries.clear();
        homeTeams.clear();
        awayTeams.clear();

        // Team names are kept once each, in order of first appearance. Countries come only from
        // home teams and are keyed by name, so the first id seen for a country name is the one
        // kept.
        for (SoccerMatch soccerMatch : upcomingMatches) {
            if (!homeTeams.contains(soccerMatch.getHomeTeam().getTeamName()))
                homeTeams.add(soccerMatch.getHomeTeam().getTeamName());
            if (!awayTeams.contains(soccerMatch.getAwayTeam().getTeamName()))
                awayTeams.add(soccerMatch.getAwayTeam().getTeamName());
            if (countriesList.stream().noneMatch(p -> (p != null) && (p.getValue().equals(soccerMatch.getHomeTeam().getCountryName())))) {
                countriesList.add(new AbstractMap.SimpleEntry<>(soccerMatch.getHomeTeam().getCountryId(),
                                soccerMatch.getHomeTeam().getCountryName()));
            }
        }

        countriesList.forEach(c -> countries.add(c.getValue()));
        homeTeamSelector.setItems(homeTeams);
        awayTeamSelector.setItems(awayTeams);
    }

    @FXML
    private void countrySelected(ActionEvent event) {
        if ((countrySelector.getValue() == null) || (countrySelector.getValue().equals("Country"))) {
            return;
        }
        leagueSelector.setDisable(false);

        // Resolves the chosen country name to its id through countriesList.
        int countryId = getCountryIdFromSelector();
        // The sport id comes from matching the selector text against sportsList; no match raises
        // SportSelectionException.
        Optional<AbstractMap.SimpleEntry<Integer, String>> selectedSport = sportsList.stream().filter(p -> p.getValue().equals(sportSelector.getValue())).findFirst();// TODO: optimize
        if (!selectedSport.isPresent()) {
            throw new SportSelectionException("No sport found");
        }
        int sportId = selectedSport.get().getKey();
        // The table is filtered first because the league choices below are taken from the rows
        // still shown, not from leaguesList; leaguesList is kept only for id lookups.
        matchTabController.filterCountryMatches(countrySelector.getValue());
        leaguesList = GuiMysql.getInstance().getLeagues(sportId, countryId);
        List<String> leaguesInTable = Lists.newArrayList();
        matchTabController.getTableMatches().forEach(tr -> leaguesInTable.add(tr.getLeagueName()));
        // The set removes repeated league names, so their order after the placeholder follows the
        // set's iteration, not the table's.
        HashSet<String> newHashSet = Sets.newHashSet(leaguesInTable);
        leagues.clear();
        leagues.add(LEAGUE);
        leagues.addAll(newHashSet);
    }

    /**
     * Returns the id of the first countriesList entry whose name equals the selector text, or null
     * when none matches.
     */
    private Integer getCountryIdFromSelector() {
        Optional<AbstractMap.SimpleEntry<Integer, String>> o = countriesList.stream().filter(p -> p.getValue().equals(countrySelector.getValue())).findFirst();// TODO: optimize
        return o.isPresent() ? o.get().getKey() : null;
    }

    /**
     * Searches the leaguesList loaded by the last countrySelected call. League names shown come
     * from the table, so a name absent from that list yields null.
     */
    private Integer getLeagueIdFromSelector() {
        Optional<AbstractMap.SimpleEntry<Integer, String>> o = leaguesList.stream().filter(p -> p.getValue().equals(leagueSelector.getValue())).findFirst();// TODO: optimize
        return o.isPresent() ? o.get().getKey() : null;
    }

    @FXML
    private void leagueSelected(ActionEvent event) {
        // Choosing the placeholder disables all four league-dependent buttons before returning.
        if ((leagueSelector.getValue() == null) || (leagueSelector.getValue().equals(LEAGUE))) {
            getMoreLeagueInfo.setDisable(true);
            getLeagueInfoButton.setDisable(true);
            updateStatsTableButton.setDisable(true);
            showMatchStatsButton.setDisable(true);
            return;
        }
        homeTeamSelector.setDisable(false);
        awayTeamSelector.setDisable(false);
        showMatchStatsButton.setDisable(false);
        // addToMoreThan6Goals adds to whatever text is present, so without this reset the previous
        // league's total would carry over.
        league6Goals.setText("0"); // resetting the field

        // Once parsing has started for this league only the button that fetches earlier seasons is
        // usable; otherwise only the first fetch is.
        if (GuiMysql.getInstance().getParsingStarted(getCountryIdFromSelector(), getLeagueIdFromSelector())) {
            getLeagueInfoButton.setDisable(true);
            getMoreLeagueInfo.setDisable(false);
        }
        else {
            getLeagueInfoButton.setDisable(false);
            getMoreLeagueInfo.setDisable(true);
        }

        matchTabController.filterLeagueMatches(leagueSelector.getValue(), getCountryIdFromSelector());
        updateStatsTableButton.setDisable(false);

        // Index 0 is shown as the home average and index 1 as the away average.
        List<Float> leagueAvareges = GuiMysql.getInstance().getLeagueAvarages(getLeagueIdFromSelector(), getCountryIdFromSelector(),
                DATE_FORMAT.format(new Date()));
        avgLeagueHomeScoreTxt.setText(leagueAvareges.get(0).toString());
        avgLeagueAwayScoreTxt.setText(leagueAvareges.get(1).toString());

        // Maps goals in a match to how many matches had that total; totals missing from the map
        // display 0.
        Map<Integer, Integer> goalAvgTheSeason = GuiMysql.getInstance().getGoalAvgThisSeason(getLeagueIdFromSelector(), getCountryIdFromSelector());

        league0Goals.setText(goalAvgTheSeason.getOrDefault(0, 0).toString());
        league1Goals.setText(goalAvgTheSeason.getOrDefault(1, 0).toString());
        league2Goals.setText(goalAvgTheSeason.getOrDefault(2, 0).toString());
        league3Goals.setText(goalAvgTheSeason.getOrDefault(3, 0).toString());
        league4Goals.setText(goalAvgTheSeason.getOrDefault(4, 0).toString());
        league5Goals.setText(goalAvgTheSeason.getOrDefault(5, 0).toString());
        // Every key from 6 up is summed, whether or not smaller totals occurred.
        goalAvgTheSeason.forEach((goals, count) -> {
            // For example, with {6: 2, 7: 1, 9: 1} the field goes from 0 to 2, then 3, then 4.
            if (goals >= 6) {
                addToMoreThan6Goals(count);
            }
        });
    }

    /**
     * The argument is a match count added to the field; empty text counts as 0.
     */
    private void addToMoreThan6Goals(Integer goals) {
        String startValue = league6Goals.getText();
        int intStartValue;
        if (startValue.length() <= 0) {
            intStartValue = 0;
        }
        else {
            intStartValue = Integer.parseInt(startValue);
        }
        league6Goals.setText(String.valueOf(intStartValue + goals));
    }

    @FXML
    private void resetFilter() {
        // Puts the selectors back on their placeholders and disables country and league, so the
        // filter chain must start again from the sport.
        sportSelector.setValue(SPORT);
        countrySelector.setValue("Country");
        leagueSelector.setValue(LEAGUE);
        leagueSelector.setDisable(true);
        countrySelector.setDisable(true);
        matchTabController.resetFilter();
    }

    @FXML
    void getLeagueInfo() {
        // Passes trimmed selector text and the current calendar year as the season to the scraper.
        String country = countrySelector.getValue().trim();
        String league = leagueSelector.getValue().trim();

        // The glass pane covers the window while getHistoricMatches runs and is hidden again after
        // the call returns.
        glass.setDisable(false);
        glass.setVisible(true);
        glass.setOpacity(0.8);

        OddsPortal op = new OddsPortal();
        op.getHistoricMatches(sportSelector.getValue().trim(), country, league, String.valueOf(LocalDate.now().getYear()));

        glass.setOpacity(0);
        glass.setVisible(false);
        glass.setDisable(true);
    }

    @FXML
    private void updateStatsTable() {
        // Builds the over/under table for the chosen league, passing an empty string as the second
        // argument.
        statTabController.setOverUnderTable(getLeagueIdFromSelector(), "");
    }

    @FXML
    private void getMoreLeagueInfo() {
        // Works out the season before the last one parsed, so each press fetches one season
        // further back.
        String lastParsedYear = GuiMysql.getInstance().getLastParsedYear(leagueSelector.getValue().trim(), getCountryIdFromSelector());
        String nextParseYear;
        // A two-year season steps both years back by one, so "2010-2011" becomes "2009-2010".
        if (lastParsedYear.contains("-")) {
            String[] years = lastParsedYear.split("-");
            int firstYear = Integer.parseInt(years[0]);
            int lastYear = Integer.parseInt(years[1]);
            nextParseYear = (firstYear - 1) + "-" + (lastYear - 1);
        }
        else if (lastParsedYear.length() == 4) {
            Integer nextYear = Integer.valueOf(lastParsedYear);
            nextYear--;
            nextParseYear = String.valueOf(nextYear);
        }
        else {
            Log.getLogger("getMoreLeagueInfo").info("Fail to get More league info for %s", lastParsedYear);
            return;
        }

        String country = countrySelector.getValue().trim();
        String league = leagueSelector.getValue().trim();

        OddsPortal op = new OddsPortal();
        // Uses the SOCCER constant rather than the sport selector's text.
        op.getHistoricMatches(SOCCER, country, league, nextParseYear);
    }

    @FXML
    private void setMatchStatInfo() {
        // Shows the league's last recorded season, with standings computed up to today's date.
        String season = GuiMysql.getInstance().getLastSeason(getCountryIdFromSelector(), getLeagueIdFromSelector());
        matchStatTabController.setLeagueStandingsTable(getLeagueIdFromSelector(), season,
                getCountryIdFromSelector(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }
}
