/*
 * Fills a league standings table from GuiMysql.getLeagueTable, one map row per team, and answers
 * questions about those rows: highlighting a named team and measuring how far apart two teams'
 * rows are. initialize binds each column to a row key and stores the FXML-loaded controller as the
 * shared instance, so other code reaches the populated table through getInstance. Rows must be
 * loaded with setLeagueStandingsTable before the lookup methods find anything.
 */
package controllers;

import com.google.common.collect.Maps;

import data.GuiMysql;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.MapValueFactory;

import objects.TeamStanding;

public class MatchStatTabController implements Initializable {

    /**
     * These keys are used both in the column bindings and in the row maps, so they must stay
     * identical in both places.
     */
    private static final String GOALS_CONCEDED = "goalsConceded";
    private static final String GOALS_SCORED = "goalsScored";
    private static final String POINTS_STRING = "points";
    private static final String GAMES_PLAYED = "gamesPlayed";
    private static MatchStatTabController instance = null;

    @FXML
    @SuppressWarnings(value = "unused")
    TableView<Map<String, Object>> matchStatTable;

    @FXML
    TableColumn<Map, String> team = new TableColumn<>("team");
    @FXML
    TableColumn<Map, Integer> gamesPlayed = new TableColumn<>(GAMES_PLAYED);
    @FXML
    TableColumn<Map, Integer> win = new TableColumn<>("win");
    @FXML
    TableColumn<Map, Integer> draw = new TableColumn<>("draw");
    @FXML
    TableColumn<Map, Integer> loss = new TableColumn<>("loss");
    @FXML
    TableColumn<Map, Integer> points = new TableColumn<>(POINTS_STRING);
    @FXML
    TableColumn<Map, Float> goalsScored = new TableColumn<>(GOALS_SCORED);
    @FXML
    TableColumn<Map, Float> goalsConceded = new TableColumn<>(GOALS_CONCEDED);
    @FXML
    TableColumn<Map, Float> diff = new TableColumn<>("diff");

    /**
     * Creates an instance under a lock only if none exists yet; initialize later overwrites the
     * field with the FXML-loaded controller.
     */
    public static MatchStatTabController getInstance() {
        if (instance == null) {
            synchronized (MatchStatTabController.class) {
                if (instance == null) {
                    instance = new MatchStatTabController();
                }
            }
        }
        return instance;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        team.setCellValueFactory(new MapValueFactory<>("team"));
        gamesPlayed.setCellValueFactory(new MapValueFactory<>(GAMES_PLAYED));
        win.setCellValueFactory(new MapValueFactory<>("win"));
        draw.setCellValueFactory(new MapValueFactory<>("draw"));
        loss.setCellValueFactory(new MapValueFactory<>("loss"));
        points.setCellValueFactory(new MapValueFactory<>(POINTS_STRING));
        goalsScored.setCellValueFactory(new MapValueFactory<>(GOALS_SCORED));
        goalsConceded.setCellValueFactory(new MapValueFactory<>(GOALS_CONCEDED));
        diff.setCellValueFactory(new MapValueFactory<>("diff"));

        // Registers the controller that FXML loading created, replacing any instance made by
        // getInstance.
        instance = this;
    }

    @SuppressWarnings("unused")
    public void setLeagueStandingsTable(int leagueId, String season, int countryId, String date) {
        List<TeamStanding> res = GuiMysql.getInstance().getLeagueTable(leagueId, season, countryId, date);
        // The table is cleared first so it shows only the standings from this query.
        matchStatTable.getItems().clear();
        for (TeamStanding ts : res) {
            Map<String, Object> line = Maps.newHashMap();
            // Games played is derived as wins + draws + losses, for example 10 + 5 + 3 = 18. The
            // goals columns then hold the totals divided by that count, giving per-game values.
            int numGamesPlayed = ts.getWins() + ts.getDraws() + ts.getLosses();
            line.put("team", ts.getTeamName());
            line.put(GAMES_PLAYED, numGamesPlayed);
            line.put("win", ts.getWins());
            line.put("draw", ts.getDraws());
            line.put("loss", ts.getLosses());
            line.put(POINTS_STRING, ts.getPoints());
            line.put(GOALS_SCORED, ts.getGoalsScored() / numGamesPlayed);
            line.put(GOALS_CONCEDED, ts.getGoalsConceded() / numGamesPlayed);
            line.put("diff", ts.getGoalDiff());
            matchStatTable.getItems().add(line);
        }
    }

    public void setTeamSelected(String teamName, boolean homeTeam) {
        TableView.TableViewSelectionModel<Map<String, Object>> selectionModel = matchStatTable.getSelectionModel();
        // Finds the first row whose team equals the name. If no row matches, the selection is left
        // unchanged.
        Optional<Map<String, Object>> optional = matchStatTable.getItems().stream().filter(p -> p.get("team").equals(teamName)).findFirst();
        if (optional.isPresent()) {
            // Multiple selection lets a later call add a second team's row, so both teams can stay
            // highlighted together.
            selectionModel.setSelectionMode(SelectionMode.MULTIPLE);
            int indexOf = matchStatTable.getItems().indexOf(optional.get());
            selectionModel.select(indexOf);
        }
    }

    public void clearSelection() {
        TableView.TableViewSelectionModel<Map<String, Object>> selectionModel = matchStatTable.getSelectionModel();
        selectionModel.clearSelection();
    }

    /**
     * Returns the distance between the two teams' row indices, in the order getLeagueTable
     * returned them. Rows 2 and 7 give 5, and the result is 0 when either team has no row.
     */
    public int getTeamPositionDiff(String homeTeamName, String awayTeamName) {
        int result = 0;
        Optional<Map<String, Object>> homeTeamOptional = matchStatTable.getItems().stream().filter(p -> p.get("team").equals(homeTeamName)).findFirst();
        Optional<Map<String, Object>> awayTeamOptional = matchStatTable.getItems().stream().filter(p -> p.get("team").equals(awayTeamName)).findFirst();
        if (homeTeamOptional.isPresent() && awayTeamOptional.isPresent()) {
            Map<String, Object> homeTeam = homeTeamOptional.get();
            Map<String, Object> awayTeam = awayTeamOptional.get();
            int homeTeamPos = matchStatTable.getItems().indexOf(homeTeam);
            int awayTeamPos = matchStatTable.getItems().indexOf(awayTeam);
            result = Math.abs(homeTeamPos - awayTeamPos);
        }
        return result;
    }
}
