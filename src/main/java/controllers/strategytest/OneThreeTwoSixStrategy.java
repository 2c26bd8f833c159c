/*
 * Backtests a 1-3-2-6 staking progression over a stored list of soccer matches and shows the
 * outcome in a JavaFX column. The constructors stack three panels in order: a base-stake input,
 * counter rows and a scrollable summary. runTest walks the matches one group at a time, as
 * returned by filterTodaysMatches. It keeps only matches with a market priced strictly between 1.9
 * and 2.1, orders them through MatchPercentDTO, and places each bet into one of up to five open
 * sequences, with stakes of 1, 3, 2 and 6 times the base. Each finished sequence is drawn as a
 * coloured box by addSequenceToStat, with its net result from calculateSequenceSum.
 */
package controllers.strategytest;

import components.FloatStatRow;
import components.NumberStatRow;

import interfaces.strategytest.BettingStrategyInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;

import objects.Percentages;
import objects.SoccerMatch;
import objects.SoccerMatchAnalysis;

public class OneThreeTwoSixStrategy extends VBox implements BettingStrategyInterface{

    /**
     * Working copy filled by setMatches; runTest reads it by index.
     */
    List<SoccerMatch> matches = new ArrayList<>();
    private FloatStatRow betAmount;
    private NumberStatRow sequencesPlayedStatRow;
    private NumberStatRow sequencesWonStatRow;
    private NumberStatRow sequenceLostFirstStatRow;
    private NumberStatRow sequenceLostSecondStatRow;
    private NumberStatRow sequenceLostThirdStatRow;
    private FloatStatRow wonLossBankStatRow;
    private ScrollPane matchesSummaryScrollPane;

    /**
     * Panels are added in this order, which fixes their top-to-bottom position in the VBox.
     */
    public OneThreeTwoSixStrategy() {
        buildSettingsGuiPanel();
        buildStatGuiPanel();
        buildMatchSummaryPanel();
    }

    /**
     * Copies the matches before the panels are built; nothing is computed until runTest is called.
     */
    public OneThreeTwoSixStrategy(List<SoccerMatch> matches) {
        setMatches(matches);
        buildSettingsGuiPanel();
        buildStatGuiPanel();
        buildMatchSummaryPanel();
    }


    @Override
    public void setMatches(List<SoccerMatch> matches) {
        // Clears and then copies the given elements, so later changes to the caller's list do not
        // reach this one; a null list makes addAll throw NullPointerException after the clear.
        this.matches.clear();
        this.matches.addAll(matches);
    }

    @Override
    public void buildSettingsGuiPanel() {
        // Base stake, 10 by default; getBetAmout reads its current value for every bet rather than
        // caching it.
        betAmount = new FloatStatRow("Bet Amount", 10);
        this.getChildren().add(betAmount);
    }

    @Override
    public void buildStatGuiPanel() {
        // Every row starts at zero and runTest only adjusts them, never resets them, so a second
        // run adds to the first run's totals.
        this.sequencesPlayedStatRow = new NumberStatRow("Number of matches played", 0);
        this.sequencesWonStatRow = new NumberStatRow ("Number of Sequences won", 0);
        this.sequenceLostFirstStatRow = new NumberStatRow ("Number of Secuences lost first", 0);
        this.sequenceLostSecondStatRow = new NumberStatRow ("Number of Secuences lost Second", 0);
        this.sequenceLostThirdStatRow = new NumberStatRow ("Number of Secuences lost Third", 0);
        this.wonLossBankStatRow = new FloatStatRow("Amount won or lost", 0);

        this.getChildren().add(sequencesPlayedStatRow);
        this.getChildren().add(sequencesWonStatRow);
        this.getChildren().add(sequenceLostFirstStatRow);
        this.getChildren().add(sequenceLostSecondStatRow);
        this.getChildren().add(sequenceLostThirdStatRow);
        this.getChildren().add(wonLossBankStatRow);
    }

    @Override
    public void buildMatchSummaryPanel() {
        // The content must stay a VBox, because addSequenceToStat casts it to VBox to append each
        // finished sequence.
        matchesSummaryScrollPane = new ScrollPane();
        matchesSummaryScrollPane.setContent(new VBox());
        matchesSummaryScrollPane.setMaxHeight(200);
        this.getChildren().add(matchesSummaryScrollPane);
    }

    @Override
    public void runTest() {
        // Open sequences, each a list of bets in the order they were placed; a new one is stored
        // only while fewer than sequenceLimit are open.
        List<List<betSequenceDTO>> sequences = new ArrayList<>();
        int sequenceLimit = 5;
        List<SoccerMatch> todaysMatches;
        // After each pass, i moves past the whole group returned for the current match plus one
        // more index: for i = 0 and a group of 3 matches, the next pass starts at i = 4.
        // todaysMatches is always assigned in the body before the update clause reads it.
        for (int i = 0; i < matches.size(); i += todaysMatches.size(), i++) {

            SoccerMatch match = matches.get(i);
            // Incremented once per outer pass, not once per bet.
            sequencesPlayedStatRow.increaseValue();

            todaysMatches = filterTodaysMatches(matches, match);

            // Only matches with a qualifying market survive, sorted ascending by the difference
            // stored for that market, so the lowest value is bet first.
            List<MatchPercentDTO> listOfPotentialMatchesOrdered = sortMatchesOnBetPotential(todaysMatches);
            // Finished sequences are collected here and removed only after the whole group is
            // processed, so until then they still count toward the five-sequence limit.
            List<List<betSequenceDTO>> sequencesToRemove = new ArrayList<>();

            for (MatchPercentDTO matchPercentDTO : listOfPotentialMatchesOrdered) {
                String betOn = shouldBetOn(matchPercentDTO.match);
                boolean addingToSequence = false;
                float odds = getCurrentMatchOdds(matchPercentDTO.match, betOn);
                List<betSequenceDTO> currentSequence = new ArrayList<>();

                // Picks the first open sequence that has no bet on the same calendar date as the
                // match at index i. If none qualifies, currentSequence stays a fresh empty list
                // and this bet becomes step one.
                for (List<betSequenceDTO> sequence : sequences) {
                    if (sequence.stream().noneMatch(m -> m.match.getGameDate().toLocalDate().isEqual(match.getGameDate().toLocalDate()))) {
                        currentSequence = sequence;
                        addingToSequence = true;
                        break;
                    }
                }

                // The stake depends on how many bets the chosen list already holds: with a base of
                // 10, an empty list gets 10 and a list holding three bets gets 60.
                float currentBetAmount = getBetAmout(currentSequence);
                // The stake is deducted up front, and a win later adds back the gross return stake
                // * odds, so a 10 bet at odds 2.0 nets +10 and a loss nets -10.
                wonLossBankStatRow.decreaseValue(currentBetAmount);
                currentSequence.add(new betSequenceDTO(matchPercentDTO.match, currentBetAmount, odds, betOn));
                // When five sequences are already open, the fresh list is not stored, so the bet
                // is still staked and settled below but is not kept for later steps.
                if (!addingToSequence && sequences.size() < sequenceLimit) {
                    sequences.add(currentSequence);
                }
                // A bet wins when the match result string is contained in its market code, so a
                // two-character code such as 1X matches either of its characters.
                if (!betOn.contains(matchPercentDTO.match.getMatchResult())) {
                    // The list size equals the step just played. A loss at any step ends the
                    // sequence.
                    switch (currentSequence.size()) {
                        case 1 -> {
                            sequenceLostFirstStatRow.increaseValue();
                            sequencesToRemove.add(currentSequence);
                        }
                        case 2 -> {
                            sequenceLostSecondStatRow.increaseValue();
                            sequencesToRemove.add(currentSequence);
                        }
                        case 3 -> {
                            sequenceLostThirdStatRow.increaseValue();
                            sequencesToRemove.add(currentSequence);
                        }
                        // A loss on the fourth bet ends the sequence without changing any counter
                        // row; only the bank and the summary panel reflect it.
                        case 4 -> sequencesToRemove.add(currentSequence);
                    }
                }
                else {
                    // Wins on steps one to three leave the sequence open for the next stake; only
                    // a win on step four counts as a won sequence and closes it.
                    wonLossBankStatRow.increaseValue(currentBetAmount * odds);
                    if (currentSequence.size() == 4) {
                        sequencesWonStatRow.increaseValue();
                        sequencesToRemove.add(currentSequence);
                    }
                }

            }
            // Each finished sequence is rendered before it is dropped from the open list.
            for (List<betSequenceDTO> toRemove : sequencesToRemove) {
                addSequenceToStat(toRemove);
            }
            sequences.removeAll(sequencesToRemove);
            sequencesToRemove.clear();
        }
    }

    /**
     * Builds one summary box per finished sequence: a length line, two labels per bet (teams and
     * result, then market, stake and odds), the net sum and a background colour chosen by length.
     */
    private void addSequenceToStat(List<betSequenceDTO> toRemove) {
        VBox sequenceStat = new VBox();

        Label sequenceLengthLabel = new Label("Sequence length: " + toRemove.size());
        sequenceStat.getChildren().add(sequenceLengthLabel);
        for (betSequenceDTO seq : toRemove) {

            Label label = new Label(seq.match.getHomeTeam().getTeamName() + " " + seq.match.getAwayTeam().getTeamName() + " " + seq.match.getMatchResult());
            Label resultLabel = new Label(" Bet on: " + seq.bet.betOn + " " + seq.bet.betAmount + " " + seq.bet.odds);
            sequenceStat.getChildren().add(label);
            sequenceStat.getChildren().add(resultLabel);
        }
        Double sum = calculateSequenceSum(toRemove);
        Label sumLabel = new Label("Sum: " + sum);
        sequenceStat.getChildren().add(sumLabel);
        // In runTest, lengths one to three only finish on a loss, so length 1 falls to the default
        // dark red and longer losing runs get red or firebrick. Length 4 is green when its last
        // bet won and aquamarine when it lost.
        switch (toRemove.size()) {
            case 2:
                sequenceStat.setStyle("-fx-background-color: red");
                break;
            case 3:
                sequenceStat.setStyle("-fx-background-color: firebrick");
                break;
            case 4:
                if (toRemove.get(3).isWin()) {
                    sequenceStat.setStyle("-fx-background-color: green");
                }
                else {
                    sequenceStat.setStyle("-fx-background-color: aquamarine");
                }
                break;
            default:
                sequenceStat.setStyle("-fx-background-color: darkred");

        }

        ((VBox)matchesSummaryScrollPane.getContent()).getChildren().add(sequenceStat);
    }

    /**
     * Returns net profit, relying on runTest's rule that every bet before the last one won: each
     * won bet adds stake * odds - stake, and a losing last bet subtracts its stake. With base 10
     * and odds 2.0 throughout, length 3 gives 10 + 30 - 20 = 20, a won length 4 gives 10 + 30 + 20
     * + 60 = 120, and a lost length 4 gives 10 + 30 + 20 - 60 = 0.
     */
    private Double calculateSequenceSum(List<betSequenceDTO> toRemove) {
        if (toRemove.size() == 1){
            return (double) -toRemove.get(0).bet.betAmount;
        }
        else if (toRemove.size() == 2){
            double sum = 0;
            sum += (toRemove.get(0).bet.betAmount * toRemove.get(0).bet.odds) - toRemove.get(0).bet.betAmount;
            sum -= toRemove.get(1).bet.betAmount;
            return sum;
        }
        else if (toRemove.size() == 3){
            double sum = 0;
            sum += (toRemove.get(0).bet.betAmount * toRemove.get(0).bet.odds) - toRemove.get(0).bet.betAmount;
            sum += (toRemove.get(1).bet.betAmount * toRemove.get(1).bet.odds) - toRemove.get(1).bet.betAmount;
            sum -= toRemove.get(2).bet.betAmount;
            return sum;
        }
        else if (toRemove.size() == 4){
            if (toRemove.get(3).isWin()){
                double sum = 0;
                sum += (toRemove.get(0).bet.betAmount * toRemove.get(0).bet.odds) - toRemove.get(0).bet.betAmount;
                sum += (toRemove.get(1).bet.betAmount * toRemove.get(1).bet.odds) - toRemove.get(1).bet.betAmount;
                sum += (toRemove.get(2).bet.betAmount * toRemove.get(2).bet.odds) - toRemove.get(2).bet.betAmount;
                sum += (toRemove.get(3).bet.betAmount * toRemove.get(3).bet.odds) - toRemove.get(3).bet.betAmount;
                return sum;
            }
            else {
                double sum = 0;
                sum += (toRemove.get(0).bet.betAmount * toRemove.get(0).bet.odds) - toRemove.get(0).bet.betAmount;
                sum += (toRemove.get(1).bet.betAmount * toRemove.get(1).bet.odds) - toRemove.get(1).bet.betAmount;
                sum += (toRemove.get(2).bet.betAmount * toRemove.get(2).bet.odds) - toRemove.get(2).bet.betAmount;
                sum -= toRemove.get(3).bet.betAmount;
                return sum;
            }
        }
        else {
            // Any other length, including an empty list, yields 0.0.
            return 0.0;
        }

    }

    /**
     * Maps a market code from shouldBetOn to the bookmaker's single price or to the combined
     * two-outcome price; any other code gives 0.
     */
    private float getCurrentMatchOdds(SoccerMatch match, String betOn) {
        float odds;
        switch (betOn) {
            case "1" -> {
                odds = match.getOdds1();
            }
            case "X" -> {
                odds = match.getOddsX();
            }
            case "2" -> {
                odds = match.getOdds2();
            }
            case "1X" -> {
                odds = calculate1XOdds(match);
            }
            case "X2" -> {
                odds = calculateX2Odds(match);
            }
            case "12" -> {
                odds = calculate12Odds(match);
            }
            default -> {
                odds = 0;
            }
        }
        return odds;
    }

    // Stake for the next step of the 1-3-2-6 progression, based on how many bets the sequence already holds
    private float getBetAmout(List<betSequenceDTO> sequence) {
        // With a base of 10 the four steps stake 10, 30, 20 and 60; a size above 3 also falls back
        // to the base stake.
        int sequenceStep = sequence.size();
        if (sequenceStep == 1) {
            return (3 * this.betAmount.getValue());
        }
        if (sequenceStep == 2) {
            return (2 * this.betAmount.getValue());
        }
        if (sequenceStep == 3) {
            return (6 * this.betAmount.getValue());
        }
        return this.betAmount.getValue();
    }

    @Override
    public String shouldBetOn(SoccerMatch match) {
        // Both bounds are exclusive, so a price must lie strictly between 1.9 and 2.1.
        float lowerLimit = 1.9f;
        float upperLimit = 2.1f;

        String returnValue;

        // Markets are tried in a fixed order, 1, X, 2, 1X, X2, 12, and the first one in range is
        // chosen: home odds of 1.95 with draw odds of 2.05 return "1". An empty string means no
        // market qualifies.
        if (match.getOdds1() > lowerLimit && match.getOdds1() < upperLimit) {
            returnValue = "1";
        } else if (match.getOddsX() > lowerLimit && match.getOddsX() < upperLimit) {
            returnValue = "X";
        } else if (match.getOdds2() > lowerLimit && match.getOdds2() < upperLimit) {
            returnValue = "2";
        } else if (calculate1XOdds(match) > lowerLimit && calculate1XOdds(match) < upperLimit) {
            returnValue = "1X";
        } else if (calculateX2Odds(match) > lowerLimit && calculateX2Odds(match) < upperLimit) {
            returnValue = "X2";
        } else if (calculate12Odds(match) > lowerLimit && calculate12Odds(match) < upperLimit) {
            returnValue = "12";
        } else {
            returnValue = "";
        }
        return returnValue;
    }

    @Override
    public List<MatchPercentDTO> sortMatchesOnBetPotential(List<SoccerMatch> matches) {
        // Drops matches for which shouldBetOn finds no market, so runTest only ever bets on one of
        // the six codes.
        List<SoccerMatch> filteredGames = new ArrayList<>();
        for (SoccerMatch sm : matches) {
            if (!shouldBetOn(sm).equals("")) {
                filteredGames.add(sm);
            }
        }
        return sortMatches(filteredGames);
    }

    /**
     * One placed bet tied to its match; runTest keeps each sequence as an ordered list of these.
     */
    private class betSequenceDTO {
        Bet bet;
        SoccerMatch match;

        betSequenceDTO(SoccerMatch match, float betAmount, float odds, String betOn) {
            this.match = match;
            this.bet = new Bet(betAmount, odds, betOn);
        }

        /**
         * Re-derives the outcome from the stored match with the same containment test runTest
         * uses; a null match counts as a loss.
         */
        public boolean isWin() {
            if (match != null) {
                if (bet.betOn.contains(match.getMatchResult())) {
                    return true;
                }
                return false;
            }
            return false;
        }
    }

    /**
     * Stake, price and market code, fixed at the moment the bet is placed.
     */
    private class Bet {
        private float betAmount;
        private float odds;
        String betOn;

        Bet(float betAmount, float odds, String betOn) {
            this.betAmount = betAmount;
            this.odds = odds;
            this.betOn = betOn;
        }
    }

    /**
     * Wrapping each match runs its analysis once in the MatchPercentDTO constructor; the stream is
     * then sorted by compareTo, and because sorting an ordered stream is stable, equal values keep
     * their input order.
     */
    private List<MatchPercentDTO> sortMatches(List<SoccerMatch> matches) {
        List<MatchPercentDTO> dtoList = new ArrayList<>();
        for (SoccerMatch match : matches) {
            dtoList.add(new MatchPercentDTO(match));
        }

        return dtoList.stream().sorted().collect(Collectors.toList());
    }

    /**
     * Precomputes, for one match, model odds from the SoccerMatchAnalysis percentages and their
     * difference from the bookmaker's odds for all six markets, so comparisons only read fields.
     */
    private class MatchPercentDTO implements Comparable<MatchPercentDTO> {
        SoccerMatch match;
        Percentages percentages;
        float calculatedOdds1;
        float calculatedOddsX;
        float calculatedOdds2;
        float diffOdds1;
        float diffOddsX;
        float diffOdds2;
        private final float diff1X;
        private final float diffX2;
        private final float diff12;

        public MatchPercentDTO(SoccerMatch match) {
            this.match = match;
            SoccerMatchAnalysis sma = new SoccerMatchAnalysis(match);
            this.percentages = sma.calculateWinPercentages();
            this.calculatedOdds1 = convertPercentageToOdds(this.percentages.getHomeWinPercentage());
            this.calculatedOddsX = convertPercentageToOdds(this.percentages.getDrawPercentage());
            this.calculatedOdds2 = convertPercentageToOdds(this.percentages.getAwayWinPercentage());
            // Single markets: model price minus bookmaker price.
            this.diffOdds1 = calculatedOdds1 - match.getOdds1();
            this.diffOddsX = calculatedOddsX - match.getOddsX();
            this.diffOdds2 = calculatedOdds2 - match.getOdds2();

            // Two-outcome markets: combined bookmaker price minus combined model price.
            this.diff1X = calculate1XOdds(match) - calculate1XOdds(calculatedOdds1, calculatedOddsX);
            this.diffX2 = calculateX2Odds(match) - calculateX2Odds(calculatedOddsX, calculatedOdds2);
            this.diff12 = calculate12Odds(match) - calculate12Odds(calculatedOdds1, calculatedOdds2);

        }

        public Percentages getPercentages() {
            return percentages;
        }

        public float getCalculatedOdds1() {
            return calculatedOdds1;
        }

        public float getCalculatedOddsX() {
            return calculatedOddsX;
        }

        public float getCalculatedOdds2() {
            return calculatedOdds2;
        }

        public float getDiffOdds1() {
            return diffOdds1;
        }

        public float getDiffOddsX() {
            return diffOddsX;
        }

        public float getDiffOdds2() {
            return diffOdds2;
        }

        public float getDiff1X() {
            return diff1X;
        }

        public float getDiffX2() {
            return diffX2;
        }

        public float getDiff12() {
            return diff12;
        }

        @Override
        public int compareTo(MatchPercentDTO matchPercentDTO) {
            // Each side is measured by the difference for its own chosen market, so two matches
            // bet on different markets are still ordered on one scale. Both codes are recomputed
            // with shouldBetOn on every comparison.
            String betOn1 = shouldBetOn(this.match);
            String betOn2 = shouldBetOn(matchPercentDTO.match);
            if (betOn1.equals("1")) {
                if (betOn2.equals("1")) {
                    return Float.compare(this.diffOdds1, matchPercentDTO.getDiffOdds1());
                } else if (betOn2.equals("X")) {
                    return Float.compare(this.diffOdds1, matchPercentDTO.getDiffOddsX());
                } else if (betOn2.equals("2")) {
                    return Float.compare(this.diffOdds1, matchPercentDTO.getDiffOdds2());
                } else if (betOn2.equals("1X")) {
                    return Float.compare(this.diffOdds1, matchPercentDTO.getDiff1X());
                } else if (betOn2.equals("X2")) {
                    return Float.compare(this.diffOdds1, matchPercentDTO.getDiffX2());
                } else if (betOn2.equals("12")) {
                    return Float.compare(this.diffOdds1, matchPercentDTO.getDiff12());
                }
            } else if (betOn1.equals("X")) {
                if (betOn2.equals("1")) {
                    return Float.compare(this.diffOddsX, matchPercentDTO.getDiffOdds1());
                } else if (betOn2.equals("X")) {
                    return Float.compare(this.diffOddsX, matchPercentDTO.getDiffOddsX());
                } else if (betOn2.equals("2")) {
                    return Float.compare(this.diffOddsX, matchPercentDTO.getDiffOdds2());
                } else if (betOn2.equals("1X")) {
                    return Float.compare(this.diffOddsX, matchPercentDTO.getDiff1X());
                } else if (betOn2.equals("X2")) {
                    return Float.compare(this.diffOddsX, matchPercentDTO.getDiffX2());
                } else if (betOn2.equals("12")) {
                    return Float.compare(this.diffOddsX, matchPercentDTO.getDiff12());
                }
            } else if (betOn1.equals("2")) {
                if (betOn2.equals("1")) {
                    return Float.compare(this.diffOdds2, matchPercentDTO.getDiffOdds1());
                } else if (betOn2.equals("X")) {
                    return Float.compare(this.diffOdds2, matchPercentDTO.getDiffOddsX());
                } else if (betOn2.equals("2")) {
                    return Float.compare(this.diffOdds2, matchPercentDTO.getDiffOdds2());
                } else if (betOn2.equals("1X")) {
                    return Float.compare(this.diffOdds2, matchPercentDTO.getDiff1X());
                } else if (betOn2.equals("X2")) {
                    return Float.compare(this.diffOdds2, matchPercentDTO.getDiffX2());
                } else if (betOn2.equals("12")) {
                    return Float.compare(this.diffOdds2, matchPercentDTO.getDiff12());
                }
            } else if (betOn1.equals("1X")) {
                if (betOn2.equals("1")) {
                    return Float.compare(this.diff1X, matchPercentDTO.getDiffOdds1());
                } else if (betOn2.equals("X")) {
                    return Float.compare(this.diff1X, matchPercentDTO.getDiffOddsX());
                } else if (betOn2.equals("2")) {
                    return Float.compare(this.diff1X, matchPercentDTO.getDiffOdds2());
                } else if (betOn2.equals("1X")) {
                    return Float.compare(this.diff1X, matchPercentDTO.getDiff1X());
                } else if (betOn2.equals("X2")) {
                    return Float.compare(this.diff1X, matchPercentDTO.getDiffX2());
                } else if (betOn2.equals("12")) {
                    return Float.compare(this.diff1X, matchPercentDTO.getDiff12());
                }
            } else if (betOn1.equals("X2")) {
                if (betOn2.equals("1")) {
                    return Float.compare(this.diffX2, matchPercentDTO.getDiffOdds1());
                } else if (betOn2.equals("X")) {
                    return Float.compare(this.diffX2, matchPercentDTO.getDiffOddsX());
                } else if (betOn2.equals("2")) {
                    return Float.compare(this.diffX2, matchPercentDTO.getDiffOdds2());
                } else if (betOn2.equals("1X")) {
                    return Float.compare(this.diffX2, matchPercentDTO.getDiff1X());
                } else if (betOn2.equals("X2")) {
                    return Float.compare(this.diffX2, matchPercentDTO.getDiffX2());
                } else if (betOn2.equals("12")) {
                    return Float.compare(this.diffX2, matchPercentDTO.getDiff12());
                }
            } else if (betOn1.equals("12")) {
                if (betOn2.equals("1")) {
                    return Float.compare(this.diff12, matchPercentDTO.getDiffOdds1());
                } else if (betOn2.equals("X")) {
                    return Float.compare(this.diff12, matchPercentDTO.getDiffOddsX());
                } else if (betOn2.equals("2")) {
                    return Float.compare(this.diff12, matchPercentDTO.getDiffOdds2());
                } else if (betOn2.equals("1X")) {
                    return Float.compare(this.diff12, matchPercentDTO.getDiff1X());
                } else if (betOn2.equals("X2")) {
                    return Float.compare(this.diff12, matchPercentDTO.getDiffX2());
                } else if (betOn2.equals("12")) {
                    return Float.compare(this.diff12, matchPercentDTO.getDiff12());
                }
            }
            // Reached only when a code is not one of the six, which sortMatchesOnBetPotential
            // already filters out; such pairs compare as equal.
            return 0;
        }

        private float getDiffToBetOn(String whatToBetOn) {
            if (whatToBetOn.equals("1")) {
                return this.diffOdds1;
            }
            if (whatToBetOn.equals("X")) {
                return this.diffOddsX;
            }
            if (whatToBetOn.equals("2")) {
                return this.diffOdds2;
            }
            if (whatToBetOn.equals("1X")) {
                return this.diff1X;
            }
            if (whatToBetOn.equals("X2")) {
                return this.diffX2;
            }
            if (whatToBetOn.equals("12")) {
                return this.diff12;
            }
            return 0;
        }
    }
}
