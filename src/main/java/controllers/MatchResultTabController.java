/*
 * Shows matches in a table whose rows are string-keyed maps. initialize binds each column to a map
 * key through MapValueFactory and creates the row list, then setMatches turns each SoccerMatch
 * into such a map and appends it. Country and league are read from the home team.
 */
package controllers;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.MapValueFactory;

import objects.SoccerMatch;

public class MatchResultTabController implements Initializable {

    /**
     * The header text is set here; each column's link to a row key is made in initialize.
     */
    @FXML
    TableColumn<Map, String> homeTeamColumn = new TableColumn<>("Home Team");
    @FXML
    TableColumn<Map, String> awayTeamColumn = new TableColumn<>("Away Team");
    @FXML
    TableColumn<Map, Float> goalsHomeColumn = new TableColumn<>("Goals home");
    @FXML
    TableColumn<Map, Float> goalsAwayColumn = new TableColumn<>("Goals away");
    @FXML
    TableColumn<Map, String> countryColumn = new TableColumn<>("Country");
    @FXML
    TableColumn<Map, String> leagueColumn = new TableColumn<>("League");

    @FXML
    private TableView<Map<String, Object>> matchResultTable;

    private ObservableList<Map<String, Object>> matches;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // These keys must match the ones put into each row in setMatches, or the column's cells
        // stay empty.
        homeTeamColumn.setCellValueFactory(new MapValueFactory<>("homeTeam"));
        awayTeamColumn.setCellValueFactory(new MapValueFactory<>("awayTeam"));
        goalsHomeColumn.setCellValueFactory(new MapValueFactory<>("goalsHome"));
        goalsAwayColumn.setCellValueFactory(new MapValueFactory<>("goalsAway"));
        countryColumn.setCellValueFactory(new MapValueFactory<>("country"));
        leagueColumn.setCellValueFactory(new MapValueFactory<>("league"));
        // The row list is created here, so setMatches has to run after initialize.
        matches = FXCollections.observableArrayList();
    }

    /**
     * Nothing is cleared here; the table shows the matches list, which keeps rows from earlier
     * calls.
     */
    public void setMatches(List<SoccerMatch> upcomingMatches) {
        for (SoccerMatch soccerMatch : upcomingMatches) {
            Map<String, Object> match = new HashMap<>();
            match.put("homeTeam", soccerMatch.getHomeTeam().getTeamName());
            match.put("awayTeam", soccerMatch.getAwayTeam().getTeamName());
            match.put("country", soccerMatch.getHomeTeam().getCountryName());
            match.put("league", soccerMatch.getHomeTeam().getTeamLeague());

            matches.add(match);
        }
        // The same list object is given to the table on every call.
        matchResultTable.setItems(matches);
    }

}
