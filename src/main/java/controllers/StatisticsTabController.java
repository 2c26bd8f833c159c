/*
 * Fills a JavaFX table with over/under goal statistics for one league and date, and can select the
 * row whose diff equals a given value. setOverUnderTable fetches OverUnder records from GuiMysql
 * and turns each into a map whose keys match the cell value factories bound in initialize. It then
 * replaces the table's items with those maps. Each over/under cell is a count summed from the
 * record's goal list, followed by the result of calcMinOdds for that count in parentheses.
 * initialize must run before setOverUnderTable because it creates statLines, and it also makes the
 * FXML-loaded controller the shared instance.
 */
package controllers;

import data.GuiMysql;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.MapValueFactory;

import objects.OverUnder;

public class StatisticsTabController implements Initializable {

    @FXML
    private TableView<Map<String, Object>> statsTable;
    @FXML TableColumn<Map, Float> diffColumn = new TableColumn<>("Diff");
    @FXML TableColumn<Map, String> u05 = new TableColumn<>("Under 0.5");
    @FXML TableColumn<Map, String> o05 = new TableColumn<>("Over 0.5");
    @FXML TableColumn<Map, String> u15 = new TableColumn<>("Under 1.5");
    @FXML TableColumn<Map, String> o15 = new TableColumn<>("Over 1.5");
    @FXML TableColumn<Map, String> u25 = new TableColumn<>("Under 2.5");
    @FXML TableColumn<Map, String> o25 = new TableColumn<>("Over 2.5");
    @FXML TableColumn<Map, String> u35 = new TableColumn<>("Under 3.5");
    @FXML TableColumn<Map, String>  o35 = new TableColumn<>("Over 3.5");
    @FXML TableColumn<Map, String> u45 = new TableColumn<>("Under 4.5");
    @FXML TableColumn<Map, String> o45 = new TableColumn<>("Over 4.5");
    @FXML TableColumn<Map,String>  u55 = new TableColumn<>("Under 5.5");
    @FXML TableColumn<Map, String> o55 = new TableColumn<>("Over 5.5");
    @FXML TableColumn<Map, String> u65 = new TableColumn<>("Under 6.5");
    @FXML TableColumn<Map, String> o65 = new TableColumn<>("Over 6.5");

    /**
     * Working list of row maps; cleared and rebuilt on every setOverUnderTable call, then copied
     * into the table.
     */
    private  ObservableList<Map<String, Object>> statLines;


    private static StatisticsTabController instance;

    /**
     * Creates a bare controller on first use if none exists yet; such an object has no FXML
     * controls injected, so initialize overwrites instance with the loaded controller that does.
     */
    public static StatisticsTabController getInstance() {
        if (instance == null) {
            synchronized (StatisticsTabController.class) {
                if (instance == null) {
                    instance = new StatisticsTabController();
                }
            }
        }
        return instance;
    }


    public void initialize(URL location, ResourceBundle resources) {
        // Each MapValueFactory reads the row map entry under its key, so these keys must match the
        // ones put in setOverUnderTable; a key missing from a row leaves that cell empty.
        diffColumn.setCellValueFactory(new MapValueFactory("diff"));
        u05.setCellValueFactory(new MapValueFactory<>("u05"));
        o05.setCellValueFactory(new MapValueFactory<>("o05"));
        u15.setCellValueFactory(new MapValueFactory<>("u15"));
        o15.setCellValueFactory(new MapValueFactory<>("o15"));
        u25.setCellValueFactory(new MapValueFactory<>("u25"));
        o25.setCellValueFactory(new MapValueFactory<>("o25"));
        u35.setCellValueFactory(new MapValueFactory<>("u35"));
        o35.setCellValueFactory(new MapValueFactory<>("o35"));
        u45.setCellValueFactory(new MapValueFactory<>("u45"));
        o45.setCellValueFactory(new MapValueFactory<>("o45"));
        u55.setCellValueFactory(new MapValueFactory<>("u55"));
        o55.setCellValueFactory(new MapValueFactory<>("o55"));
        u65.setCellValueFactory(new MapValueFactory<>("u65"));
        o65.setCellValueFactory(new MapValueFactory<>("o65"));

        statLines = FXCollections.observableArrayList();
        instance = this;
    }

    public void setOverUnderTable(int leagueId, String gameDate) {
        List<OverUnder> statsOverUnder = GuiMysql.getInstance().getStatsOverUnder(leagueId, gameDate);
        statLines.clear();

        for (OverUnder ou : statsOverUnder) {
            Map<String, Object> line = new HashMap<>();
            // A row is added only when no existing row's "diff" compares equal by == to this
            // record's key.
            if (statLines.stream().noneMatch(p -> p.get("diff") == ou.getKey())) {
                line.put("diff" , ou.getKey());
                // Index 0 of the goal list alone forms the under-0.5 count; each under X.5 sums
                // indices 0 to X and each over X.5 sums from index X+1 on, so for goals [2,5,3,1]
                // u15 is 2+5=7 and o15 is 3+1=4.
                line.put("u05", ou.getGoals().get(0) + " (" + ou.calcMinOdds(ou.getGoals().get(0)) + ")");
                line.put("o05", getOverStat(ou,1) + " ("+ ou.calcMinOdds(getOverStat(ou, 1)) + ")");
                line.put("u15", getUnderStat(ou,2) + " (" + ou.calcMinOdds(getUnderStat(ou, 2)) + ")");
                line.put("o15", getOverStat(ou,2) + " (" + ou.calcMinOdds(getOverStat(ou, 2)) + ")" );
                line.put("u25", getUnderStat(ou,3) + " (" + ou.calcMinOdds(getUnderStat(ou, 3)) + ")");
                line.put("o25", getOverStat(ou,3) + " (" + ou.calcMinOdds(getOverStat(ou, 3)) + ")" );
                line.put("u35", getUnderStat(ou,4) + " (" + ou.calcMinOdds(getUnderStat(ou, 4)) + ")");
                line.put("o35", getOverStat(ou,4) + " (" + ou.calcMinOdds(getOverStat(ou, 4)) + ")" );
                line.put("u45", getUnderStat(ou,5) + " (" + ou.calcMinOdds(getUnderStat(ou, 5)) + ")");
                line.put("o45" , getOverStat(ou,5) + " (" + ou.calcMinOdds(getOverStat(ou, 5)) + ")");
                line.put("u55", getUnderStat(ou,6) + " (" + ou.calcMinOdds(getUnderStat(ou, 6)) + ")");
                line.put("o55", getOverStat(ou,6) + " (" + ou.calcMinOdds(getOverStat(ou, 6)) + ")");
                line.put("u65", getUnderStat(ou,7) + " (" + ou.calcMinOdds(getUnderStat(ou, 7)) + ")");
                line.put("o65", getOverStat(ou,7) + " (" + ou.calcMinOdds(getOverStat(ou, 7)) + ")");
                statLines.add(line);
            }
        }

        // The table's items are replaced rather than appended to, so rows from an earlier league
        // or date do not remain.
        statsTable.getItems().clear();
        statsTable.getItems().addAll(statLines);
        diffColumn.setSortable(true);
    }

    /**
     * Sums the first min(size, atMostXGoals) entries, so a short list never reads past its end;
     * with goals [2,5,3] and atMostXGoals 7 the loop stops after three entries and returns 10.
     */
    private int getUnderStat(OverUnder ou, float atMostXGoals) {
        ArrayList<Integer> goals = ou.getGoals();
        int sum = 0;
        for (int i = 0; i < (goals.size()<atMostXGoals ? goals.size() : atMostXGoals); i++) {
            sum+= goals.get(i);
        }
        return sum;
    }

    /**
     * Sums entries from index atLeastXGoals to the end; when atLeastXGoals is at or beyond the
     * list size the loop does not run and the result is 0.
     */
    private int getOverStat(OverUnder ou, int atLeastXGoals) {
        ArrayList<Integer> goals = ou.getGoals();
        int sum = 0;
        for (int i = atLeastXGoals; i < goals.size(); i++) {
            sum+= goals.get(i);
        }
        return sum;
    }

    /**
     * Selects the first row whose "diff" value, cast to float, equals value; if no row matches,
     * the current selection is left as it is.
     */
    public void markValueInTable(float value) {
        TableView.TableViewSelectionModel<Map<String, Object>> selectionModel = statsTable.getSelectionModel();
        Optional<Map<String, Object>> optional = statsTable.getItems().stream().filter(p -> ((float)p.get("diff")) == value).findFirst();
        if (optional.isPresent()) {
            // In SINGLE mode, select replaces any existing selection, so only the matching row
            // stays selected.
            selectionModel.setSelectionMode(SelectionMode.SINGLE);
            int indexOf = statsTable.getItems().indexOf(optional.get());
            selectionModel.select(indexOf);
        }
    }
}
