/*
 * Builds the analyzer's league picker. When the screen loads, it asks GuiMysql for the soccer
 * sport id, reads that sport's leagues and adds one check box per league to leagueList. The check
 * boxes are kept nowhere else, so their ticked state lives only in the list's children.
 */
package controllers;

import data.GuiMysql;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import objects.League;

public class AnalyzerController implements Initializable {
    @FXML
    VBox leagueList;

    @FXML
    Label bankLabel;
    @FXML
    TextField bankTextField;
    @FXML
    Label percentLabel;
    @FXML
    TextField percentTextField;
    @FXML
    HBox topPanelBox;

    @FXML
    private void runTest() {
    }

    public void initialize(URL location, ResourceBundle resources) {
        // Lets the league list take any spare horizontal space inside an HBox parent.
        HBox.setHgrow(leagueList, Priority.ALWAYS);
        populateLeagueList();
    }

    private void populateLeagueList() {
        List<League> leagues = GuiMysql.getInstance().getLeagues(GuiMysql.getInstance().getSportId("Soccer"));

        for (League league : leagues) {
            CheckBox c = new CheckBox(league.getLeagueName() + " (" + league.getCountryName() + ")");
            // A box starts ticked when isPrio() is true. Its label has the form "League
            // (Country)".
            c.selectedProperty().set(league.isPrio());
            leagueList.getChildren().add(c);
        }
    }
}
