/*
 * Builds one summary row for a match from its team names, its odds and its score. The last label
 * is the bank after the bet is settled.
 */
package components;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import objects.SoccerMatch;

//Row with teams, odds, result and the resulting bank; green when the bet won, red otherwise
public class MatchSummaryPanelRow extends HBox {

    public MatchSummaryPanelRow(SoccerMatch match, float bank, float odds, float betAmount) {
        String matchTeams = match.getHomeTeam().getTeamName() + " vs " + match.getAwayTeam().getTeamName();
        String matchResult = match.getHomeScore() + " : " + match.getAwayScore();
        // The odds are rounded to two decimals in the default locale, so 1.857 is shown as 1.86.
        String matchOdds = String.format("%.2f", odds);

        this.setSpacing(5);

        this.getChildren().add(new Label(matchTeams));
        this.getChildren().add(new Label(matchOdds));
        this.getChildren().add(new Label(matchResult));
        // A draw counts as a win because the test is >=. For example, with a bank of 100, a stake
        // of 10 and odds of 2.5, a win shows 100 + 25 - 10 = 115 and a loss shows 90.
        if (match.getHomeScore() >= match.getAwayScore()) {
            this.getChildren().add(new Label(String.valueOf(bank + (betAmount * odds) - betAmount )));
            this.setStyle("-fx-background-color: green");
        } else {
            this.getChildren().add(new Label(String.valueOf(bank - betAmount)));
            this.setStyle("-fx-background-color: red");
        }
    }
}
