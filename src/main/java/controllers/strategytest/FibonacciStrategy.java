/*
 * Runs a back-test that bets on draws by stake progression and shows the results as rows in this
 * VBox. runTest walks the matches one day at a time, puts them in order of calculated draw
 * percentage, and sends each match with draw odds over the threshold to an open FibonacciSequence
 * or to a new one. Each sequence raises its stake by Fibonacci multipliers until a draw pays out
 * or its steps run out. Stakes, payouts and counts go straight into the stat rows, and the open
 * sequences in fibonacciSequences carry over from day to day.
 */
package controllers.strategytest;

import components.FloatStatRow;
import components.IntTableStatRow;
import components.NumberStatRow;

import interfaces.strategytest.BettingStrategyInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javafx.scene.layout.VBox;

import objects.SoccerMatch;
import objects.SoccerMatchAnalysis;

public class FibonacciStrategy extends VBox implements BettingStrategyInterface {

    public static final String NAME = "Fibonacci";

    /**
     * Set by setMatches and read by runTest, so it must be set before a test runs.
     */
    List<SoccerMatch> matches;

    private FloatStatRow betAmount;

    private FloatStatRow wonLossBankStatRow;
    private NumberStatRow sequencesPlayedStatRow;
    private IntTableStatRow resultStatRow;

    /**
     * Cap on open sequences; when it is reached, no new sequence starts that day.
     */
    private final int maxActiveFibonacciSequences = 4;
    /**
     * Open sequences only; an entry is removed when its draw wins or its steps run out, and reset
     * clears it.
     */
    private final List<FibonacciSequence> fibonacciSequences;
    private NumberStatRow sequencesWonStatRow;

    /**
     * The settings row is built first, so the bet amount sits above the stat rows in the VBox.
     */
    public FibonacciStrategy() {
        // Init
        this.fibonacciSequences = new ArrayList<>();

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
        // Base stake; every sequence step multiplies its current value.
        betAmount = new FloatStatRow("Bet Amount", 10.0F);
        getChildren().add(betAmount);
    }

    @Override
    public void buildStatGuiPanel() {
        sequencesPlayedStatRow = new NumberStatRow("Number of sequences played",0);
        sequencesWonStatRow = new NumberStatRow("Number of sequences won",0);
        resultStatRow = new IntTableStatRow("Longest sequence without win");
        wonLossBankStatRow = new FloatStatRow("Amount won or lost", 0.0F);
        getChildren().add(sequencesPlayedStatRow);
        getChildren().add(sequencesWonStatRow);
        getChildren().add(resultStatRow);
        getChildren().add(wonLossBankStatRow);
    }

    @Override
    public void buildMatchSummaryPanel() {

    }

    @Override
    public void runTest() {
        // Lowest running bank value reached; it starts at zero and is printed only when a sequence
        // runs out.
        float lowestBankAmount = 0.0F;
        List<SoccerMatch> sortedMatchList;
        // check per day
        for(int i=0; i< matches.size(); i+=sortedMatchList.size()) {
            // The loop header steps past the day's list to the next day's first match, so matches
            // are expected to be grouped by date.
            SoccerMatch m = matches.get(i);
            // get one day matches
            List<SoccerMatch> soccerMatches = filterTodaysMatches(matches, m);
            // sort them per bet consideration
            sortedMatchList = sortMatchesOnBetPotential(soccerMatches);
            // check per match of the day from most probable bet to least
            for (SoccerMatch match : sortedMatchList) {
                // get soccerSequence, should one be available
                // or if a sequence should be started for this match
                boolean removeSequence = false;
                String shouldBetOn = shouldBetOn(match);
                FibonacciSequence activeSequence = null;
                if (shouldBetOn.equals("X")) {
                    // Takes the first open sequence with no bet on this match's calendar date, so
                    // a sequence places at most one bet per day.
                    Optional<FibonacciSequence> fibSeq = fibonacciSequences.stream().filter(fs -> !fs.containsMatchFromSameDate(match)).findFirst();
                    if (fibSeq.isPresent()) {
                        activeSequence = fibSeq.get();

                        // add this match as bet to the SoccerSequence
                        // if the sequence has no further step the funds are lost
                        // and the soccerSequence is marked for removal
                        if(activeSequence.bets.size() + 1 > FibonacciSequence.fibonacciSequence.size()){
                            System.out.println("System FAILED " + match.getGameDate() + " lost "+activeSequence.totalBetValue+" current bank " + wonLossBankStatRow.getValue());
                            System.out.println("Lowest bank amount " + lowestBankAmount);
                            removeSequence = true;
                        } else {
                            activeSequence.addBet(match);
                            // The stake leaves the bank when placed, and a win later adds back the
                            // whole payout.
                            wonLossBankStatRow.decreaseValue(activeSequence.currentBetValue);
                            if(wonLossBankStatRow.getValue() < lowestBankAmount){
                                lowestBankAmount = wonLossBankStatRow.getValue();
                            }
                        }
                    } else {
                        // start a new sequence unless the max amount of active sequences is reached
                        if(fibonacciSequences.size() >= maxActiveFibonacciSequences){
                            // Leaves the loop over this day's matches, so lower-ranked matches
                            // that day are not bet on and the next day starts.
                            break;
                        }
                        activeSequence = new FibonacciSequence(match);
                        sequencesPlayedStatRow.increaseValue();
                        wonLossBankStatRow.decreaseValue(activeSequence.currentBetValue);
                        fibonacciSequences.add(activeSequence);
                        if(wonLossBankStatRow.getValue() < lowestBankAmount){
                            lowestBankAmount = wonLossBankStatRow.getValue();
                        }
                    }
                }

                if(activeSequence != null){
                    if(removeSequence){
                        // Its stakes were already taken from the bank, so dropping it leaves the
                        // loss in place; continue skips the result check.
                        this.fibonacciSequences.remove(activeSequence);
                        continue;
                    }
                    // run bet, check result
                    if (match.getMatchResult().equals("X")) {
                        // Records how many bets the winning sequence needed.
                        resultStatRow.increaseValue(activeSequence.bets.size());
                        sequencesWonStatRow.increaseValue();
                        // Payout is the last stake times the draw odds, e.g. a 20.0 stake at odds
                        // 3.0 adds 60.0.
                        float wonAmount = activeSequence.currentBetValue * match.getOddsX();
                        wonLossBankStatRow.increaseValue(wonAmount);
                        this.fibonacciSequences.remove(activeSequence);
                    }
                }
            }
        }
        // Sequences still open here keep their stakes deducted from the bank.
        System.out.println("FibonacciStrategy.runTest() lest unresolved sequences: ");
        this.fibonacciSequences.forEach(fs -> {
            System.out.println("Sequence: "+fs.bets.size()+" outstanding bets value: "+fs.totalBetValue);
        });
    }

    @Override
    public String shouldBetOn(SoccerMatch match) {
        // Only draws are bet on; any match with draw odds under the threshold gets an empty string
        // and is skipped by runTest.
        if(match.getOddsX() >= 2.618){
            return "X";
        }
        return "";
    }

    @Override
    public List<SoccerMatch> sortMatchesOnBetPotential(List<SoccerMatch> matches) {
        // The lambda's parameters are swapped, so the list sorts in place by descending draw
        // percentage and the same list is returned; each comparison builds two new analyses.
        matches.sort((m2, m1) -> Float.compare(
                new SoccerMatchAnalysis(m1).calculateWinPercentages().getDrawPercentage(),
                new SoccerMatchAnalysis(m2).calculateWinPercentages().getDrawPercentage()));
        return matches;
    }

    /**
     * Clears open sequences and each stat row's contents, then appends newly built stat rows to
     * this VBox; the bet amount is kept.
     */
    public void reset(){
        this.fibonacciSequences.clear();

        sequencesPlayedStatRow.getChildren().clear();
        sequencesWonStatRow.getChildren().clear();
        resultStatRow.getChildren().clear();
        wonLossBankStatRow.getChildren().clear();

        buildStatGuiPanel();
        buildMatchSummaryPanel();
    }

    private class FibonacciSequence
    {
        /**
         * Stake multipliers; index 0 is skipped because the constructor's first stake is already
         * one base unit.
         */
        public static final List<Integer> fibonacciSequence = Arrays.asList(1,1,2,3,5,8,13,21,34,55);

        /**
         * Inner class, so it reads the outer betAmount each time it is called.
         */
        FibonacciSequence(SoccerMatch match){
            this.bets.add(match);
            this.totalBetValue += betAmount.getValue();
            this.currentBetValue = betAmount.getValue();
        }
        List<SoccerMatch> bets = new ArrayList<>();
        float totalBetValue = 0.0F;
        float currentBetValue = 0.0F;

        public void addBet(SoccerMatch match){
            // With base 10 the stakes run 10, 10, 20, 30, 50, and after three bets totalBetValue
            // is 40.
            totalBetValue += (betAmount.getValue() * fibonacciSequence.get(bets.size()));
            currentBetValue = (betAmount.getValue() * fibonacciSequence.get(bets.size()));
            bets.add(match);
        }

        public boolean containsBet(SoccerMatch match){
            return bets.contains(match);
        }

        /**
         * Compares only the local date part, so two matches on the same day at different times
         * count as the same date.
         */
        public boolean containsMatchFromSameDate(SoccerMatch match){
            return bets.stream().anyMatch(b -> b.getGameDate().toLocalDate().isEqual(match.getGameDate().toLocalDate()));
        }
    }
}
