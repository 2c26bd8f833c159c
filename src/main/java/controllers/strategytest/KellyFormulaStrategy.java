/*
 * Builds a strategy panel with stat rows for matches played, matches won and the bank result.
 * runTest goes through every match: it wraps the matches that filterTodaysMatches returns for that
 * match in SoccerMatchAnalysis objects, calculates their win percentages, and then calls
 * shouldBetOn, which always returns "1X2". A private KellyFormulaBet subtracts odds derived from
 * an analysis's calculated percentages from the bookmaker odds for home, draw and away, and keeps
 * the outcome with the largest difference.
 */
package controllers.strategytest;

import components.FloatStatRow;
import components.NumberStatRow;

import interfaces.strategytest.BettingStrategyInterface;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.layout.VBox;

import objects.SoccerMatch;
import objects.SoccerMatchAnalysis;

public class KellyFormulaStrategy extends VBox implements BettingStrategyInterface {

    public static final String NAME = "Kelly Formula";

    /**
     * Set by setMatches; runTest iterates it, so it must be set first.
     */
    List<SoccerMatch> matches;

    private float startingBank = 1000.0F;

    private FloatStatRow wonLossBankStatRow;
    private NumberStatRow sequencesPlayedStatRow;
    private NumberStatRow sequencesWonStatRow;

    public KellyFormulaStrategy() {
        // Build
        buildSettingsGuiPanel();
        buildStatGuiPanel();
        buildMatchSummaryPanel();
    }

    @Override
    public void setMatches(List<SoccerMatch> matches) {
        this.matches = matches;
    }

    @Override
    public void buildSettingsGuiPanel() {
    }

    @Override
    public void buildStatGuiPanel() {
        sequencesPlayedStatRow = new NumberStatRow("Number of matches played",0);
        sequencesWonStatRow = new NumberStatRow("Number of matches won",0);
        wonLossBankStatRow = new FloatStatRow("Amount won or lost", 0.0F);
        getChildren().add(sequencesPlayedStatRow);
        getChildren().add(sequencesWonStatRow);
        getChildren().add(wonLossBankStatRow);
    }

    @Override
    public void buildMatchSummaryPanel() {

    }

    @Override
    public void runTest() {
        // The day's list is filtered again for each match, so a day with n matches is analysed n
        // times.
        for(SoccerMatch match : matches){
            // - get match
            // - filter today's matches
            List<SoccerMatchAnalysis> todaysMatches = filterTodaysMatches(matches, match)
                    .stream()
                    .map(SoccerMatchAnalysis::new).collect(Collectors.toList());
            // - calculate each matches winPercentages
            todaysMatches.forEach(SoccerMatchAnalysis::calculateWinPercentages);
            shouldBetOn(match);
        }
    }

    @Override
    public String shouldBetOn(SoccerMatch match) {
        return "1X2";
    }

    @Override
    public List<?> sortMatchesOnBetPotential(List<SoccerMatch> matches) {
        return null;
    }

    /**
     * Empties each stat row and appends newly built ones to this VBox, so the counters start again
     * from zero.
     */
    public void reset(){
        sequencesPlayedStatRow.getChildren().clear();
        sequencesWonStatRow.getChildren().clear();
        wonLossBankStatRow.getChildren().clear();

        buildStatGuiPanel();
        buildMatchSummaryPanel();
    }

    /**
     * Holds, for one analysed match, the bookmaker odds minus the calculated odds for each outcome
     * and the outcome chosen from them.
     */
    private class KellyFormulaBet
    {
        private String toBetOn;
        private float diffOdds1Calculated;
        private float diffOddsXCalculated;
        private float diffOdds2Calculated;

        /**
         * The three setters must run before bestBetValue, because it reads the fields they fill.
         */
        public KellyFormulaBet(SoccerMatchAnalysis match){
            // calculate and set values
            setDiffOdds1Calculated(match);
            setDiffOddsXCalculated(match);
            setDiffOdds2Calculated(match);
            bestBetValue(match);
        }

        /**
         * Comparisons are strict, so when two outcomes tie for the largest difference no branch
         * runs and toBetOn stays null.
         */
        private void bestBetValue(SoccerMatchAnalysis match){
            float diffOdds1Calculated = getDiffOdds1Calculated(match);
            float diffOddsXCalculated = getDiffOddsXCalculated(match);
            float diffOdds2Calculated = getDiffOdds2Calculated(match);
            if(diffOdds1Calculated > diffOddsXCalculated && diffOdds1Calculated > diffOdds2Calculated)
            {
                toBetOn = "1";
            }
            else if(diffOddsXCalculated > diffOdds1Calculated && diffOddsXCalculated > diffOdds2Calculated)
            {
                toBetOn = "X";
            }
            else if(diffOdds2Calculated > diffOdds1Calculated && diffOdds2Calculated > diffOddsXCalculated)
            {
                toBetOn = "2";
            }
        }

        /**
         * The match argument is ignored in each of these getters, which return the stored field.
         */
        private float getDiffOdds1Calculated(SoccerMatchAnalysis match){
            return this.diffOdds1Calculated;
        }

        private float getDiffOddsXCalculated(SoccerMatchAnalysis match){
            return this.diffOddsXCalculated;
        }

        private float getDiffOdds2Calculated(SoccerMatchAnalysis match){
            return this.diffOdds2Calculated;
        }

        /**
         * For example, bookmaker odds of 2.5 against converted odds of 2.0 give a difference of
         * 0.5 for a home win.
         */
        private void setDiffOdds1Calculated(SoccerMatchAnalysis match){
            float winOddsCalculated = convertPercentageToOdds(match.getCalculatedPercentages().getHomeWinPercentage());
            this.diffOdds1Calculated = match.getOdds1()-winOddsCalculated;
        }

        private void setDiffOddsXCalculated(SoccerMatchAnalysis match){
            float drawOddsCalculated = convertPercentageToOdds(match.getCalculatedPercentages().getDrawPercentage());
            this.diffOddsXCalculated = match.getOddsX()-drawOddsCalculated;
        }

        private void setDiffOdds2Calculated(SoccerMatchAnalysis match){
            float loseOddsCalculated = convertPercentageToOdds(match.getCalculatedPercentages().getAwayWinPercentage());
            this.diffOdds2Calculated = match.getOdds2()-loseOddsCalculated;
        }

        public void compareTo(KellyFormulaBet kellyFormulaBet2){

        }
    }
}
