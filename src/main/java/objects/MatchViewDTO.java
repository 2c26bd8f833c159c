/*
 * Wraps one SoccerMatch for display. The superclass constructor takes the match data, then the
 * league and country names are copied over. The result of the inherited calculateWinPercentages is
 * stored as home, draw and away shares, and each share is turned into odds by
 * BettingStrategyInterface.percentageToOdds. The three double-chance odds are built from the
 * match's own odds1, oddsX and odds2, not from the computed shares. Every value is fixed in the
 * constructor, and the setters only overwrite a field without recomputing anything.
 */
package objects;

import interfaces.strategytest.BettingStrategyInterface;

public class MatchViewDTO extends SoccerMatchAnalysis {

    /**
     * These are filled from the Percentages returned by calculateWinPercentages, and their getters
     * return them unchanged.
     */
    float homeWinPercent;
    float drawPercent;
    float awayWinPercent;

    /**
     * There is one odds value per outcome, each derived only from its own share, so these follow
     * the computed shares rather than the match's odds.
     */
    float calculatedOdds1;
    float calculatedOddsX;
    float calculatedOdds2;

    /**
     * Double-chance odds, each combining two of the match's odds; see calculate1XOdds for how.
     */
    float calculatedOddsOneX;
    float calculatedOddsX2;
    float calculatedOdds12;

    public MatchViewDTO(SoccerMatch soccerMatch) {
        super(soccerMatch);
        // setMatchData leaves league and country out, so they are copied here.
        this.setLeagueName(soccerMatch.getLeagueName());
        this.setCountryName(soccerMatch.getCountryName());

        Percentages p = this.calculateWinPercentages();
        this.homeWinPercent = p.getHomeWinPercentage();
        this.drawPercent = p.getDrawPercentage();
        this.awayWinPercent = p.getAwayWinPercentage();
        calculatedOdds1 = BettingStrategyInterface.percentageToOdds(homeWinPercent);
        calculatedOddsX = BettingStrategyInterface.percentageToOdds(drawPercent);
        calculatedOdds2 = BettingStrategyInterface.percentageToOdds(awayWinPercent);

        // These read the odds from the soccerMatch argument, so they do not depend on the fields
        // set above.
        calculatedOddsOneX = calculate1XOdds(soccerMatch);
        calculatedOddsX2 = calculateX2Odds(soccerMatch);
        calculatedOdds12 = calculate12Odds(soccerMatch);

    }

    public float getCalculatedOdds1() { return calculatedOdds1; }

    public void setCalculatedOdds1(float calculatedOdds1) { this.calculatedOdds1 = calculatedOdds1; }

    public float getCalculatedOddsX() { return calculatedOddsX; }

    public void setCalculatedOddsX(float calculatedOddsX) { this.calculatedOddsX = calculatedOddsX; }

    public float getCalculatedOdds2() { return calculatedOdds2; }

    public void setCalculatedOdds2(float calculatedOdds2) { this.calculatedOdds2 = calculatedOdds2; }

    public float getCalculatedOddsOneX() {
        return calculatedOddsOneX;
    }

    public void setCalculatedOddsOneX(float calculatedOddsOneX) {
        this.calculatedOddsOneX = calculatedOddsOneX;
    }

    public float getCalculatedOddsX2() {
        return calculatedOddsX2;
    }

    public void setCalculatedOddsX2(float calculatedOddsX2) {
        this.calculatedOddsX2 = calculatedOddsX2;
    }

    public float getCalculatedOdds12() {
        return calculatedOdds12;
    }

    public void setCalculatedOdds12(float calculatedOdds12) {
        this.calculatedOdds12 = calculatedOdds12;
    }

    public float getHomeWinPercent() {
        return homeWinPercent;
    }

    public void setHomeWinPercent(float homeWinPercent) {
        this.homeWinPercent = homeWinPercent;
    }

    /**
     * Overrides the inherited getter so it returns the draw share computed here, not the value
     * stored through setDrawPercetage.
     */
    @Override
    public float getDrawPercent() {
        return drawPercent;
    }

    public void setDrawPercent(float drawPercent) {
        this.drawPercent = drawPercent;
    }

    public float getAwayWinPercent() {
        return awayWinPercent;
    }

    public void setAwayWinPercent(float awayWinPercent) {
        this.awayWinPercent = awayWinPercent;
    }

    /**
     * Combines two decimal odds as 1/(1/a + 1/b), written as a*b/(a+b): odds1 2.0 and oddsX 3.0
     * give 6.0/5.0 = 1.2. If both odds are 0, the float division gives NaN instead of throwing.
     */
    private float calculate1XOdds(SoccerMatch soccerMatch) {
        return (soccerMatch.getOddsX() * soccerMatch.getOdds1()) / (soccerMatch.getOddsX() + soccerMatch.getOdds1());
    }

    /**
     * Takes the two odds directly instead of reading them from a match, using the same formula.
     */
    private float calculate1XOdds(float odds1, float oddsX) {
        return (oddsX * odds1) / (oddsX + odds1);
    }

    /**
     * Uses the same combination for draw or away win: oddsX 3.5 and odds2 4.0 give 14/7.5, about
     * 1.87.
     */
    private float calculateX2Odds(SoccerMatch soccerMatch) {
        return (soccerMatch.getOddsX() * soccerMatch.getOdds2()) / (soccerMatch.getOddsX() + soccerMatch.getOdds2());
    }

    private float calculateX2Odds(float oddsX, float odds2) {
        return (oddsX * odds2) / (oddsX + odds2);
    }

    /**
     * Uses the same combination for either side winning: odds1 1.5 and odds2 6.0 give 9/7.5 = 1.2.
     */
    private float calculate12Odds(SoccerMatch soccerMatch) {
        return (soccerMatch.getOdds1() * soccerMatch.getOdds2()) / (soccerMatch.getOdds1() + soccerMatch.getOdds2());
    }

    private float calculate12Odds(float odds1, float odds2) {
        return (odds1 * odds2) / (odds1 + odds2);
    }
}
