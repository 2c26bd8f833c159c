/*
 * Backtests a flat stake on the home side not losing, over a stored match list, and shows running
 * totals in a JavaFX column. The constructors stack a stake input, counter rows and a scrollable
 * summary. runTest then walks the matches in stored order and bets only where the combined 1X
 * price lies strictly between 1.6 and 2.5. It settles each bet on the final score.
 */
package controllers.strategytest;

import components.FloatStatRow;
import components.MatchSummaryPanelRow;
import components.NumberStatRow;

import interfaces.strategytest.BettingStrategyInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;

import objects.SoccerMatch;

public class OneXStrategy extends VBox implements BettingStrategyInterface {

    private final List<SoccerMatch> matches = new ArrayList<>();


    private NumberStatRow matchesPlayedStatRow;
    private NumberStatRow matchesWonStatRow;
    private NumberStatRow matchesLostStatRow;
    private FloatStatRow wonLossBank;
    private FloatStatRow betAmount;
    ScrollPane matchesSummaryScrollPane;


    /**
     * Only the no-argument constructor sets the orange background.
     */
    public OneXStrategy() {
        buildSettingsGuiPanel();
        buildStatGuiPanel();
        buildMatchSummaryPanel();
        this.setStyle("-fx-background-color: orange");
    }

    public OneXStrategy(List<SoccerMatch> matches) {
        buildSettingsGuiPanel();
        buildStatGuiPanel();
        buildMatchSummaryPanel();
        setMatches(matches);
    }

    @Override
    public void buildSettingsGuiPanel() {
        betAmount = new FloatStatRow("Bet Amount", 10);
        this.getChildren().add(betAmount);
    }

    @Override
    public void buildStatGuiPanel() {

        this.matchesPlayedStatRow = new NumberStatRow("Number of matches played", 0);
        this.matchesWonStatRow = new NumberStatRow ("Number of matches won", 0);
        this.matchesLostStatRow = new NumberStatRow ("Number of matches lost", 0);

        this.wonLossBank = new FloatStatRow("Amount won or lost", 0);

        this.getChildren().add(matchesPlayedStatRow);
        this.getChildren().add(matchesWonStatRow);
        this.getChildren().add(matchesLostStatRow);
        this.getChildren().add(wonLossBank);
    }

    @Override
    public void buildMatchSummaryPanel() {
        matchesSummaryScrollPane = new ScrollPane();
        matchesSummaryScrollPane.setContent(new VBox());
        matchesSummaryScrollPane.setMaxHeight(200);
        this.getChildren().add(matchesSummaryScrollPane);
    }

    @Override
    public void setMatches(List<SoccerMatch> matches) {
        this.matches.clear();
        this.matches.addAll(matches);
    }

    @Override
    public void runTest() {
        // Counters, bank and summary rows are not reset here, so each call adds to the earlier
        // totals.
        for (SoccerMatch match : matches) {

            // The price is computed once and reused for the summary row and the payout.
            float oneXOdds = calculate1XOdds(match);
            // The summary row is added before settlement, so it receives the bank value as it
            // stood before this match.
            if (this.shouldBetOn(match).equals("1X")) {
                ((VBox)matchesSummaryScrollPane.getContent()).getChildren().add(new MatchSummaryPanelRow(match, wonLossBank.getValue(), oneXOdds, betAmount.getValue()));
                matchesPlayedStatRow.increaseValue();
                // A home win or a draw wins the bet: with a stake of 10 at odds 1.8 the bank rises
                // by 8, and a loss lowers it by 10.
                if (match.getHomeScore() >= match.getAwayScore()) {
                    matchesWonStatRow.increaseValue();
                    wonLossBank.increaseValue((betAmount.getValue() * oneXOdds) - betAmount.getValue());
                } else {
                    matchesLostStatRow.increaseValue();
                    wonLossBank.decreaseValue(betAmount.getValue());
                }
            }
        }
    }

    @Override
    public String shouldBetOn(SoccerMatch match) {
        // Both bounds are exclusive, so a price of exactly 1.6 or 2.5 is skipped.
        return calculate1XOdds(match) > 1.6 && calculate1XOdds(match) < 2.5 ? "1X" : "";
    }

    @Override
    public List<SoccerMatch> sortMatchesOnBetPotential(List<SoccerMatch> matches) {
        // Returns an immutable empty list whatever the input; runTest walks the matches in stored
        // order instead of ranking them.
        return Collections.emptyList();
    }
}
