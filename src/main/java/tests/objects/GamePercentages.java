/*
 * Holds win, draw and loss values for one match exactly as callers supply them, and derives
 * decimal odds from each as its reciprocal. The statistics class in this package fills them with
 * outcome counts divided by a total, so those values run from 0 to 1.
 */
package tests.objects;

import objects.SoccerMatch;

public class GamePercentages {

    // Objects

    SoccerMatch match;


    // Attributes

    float winPercent;
    float drawPercent;
    float lossPercent;

    public GamePercentages(float winPercent, float drawPercent, float lossPercent) {
        this.winPercent = winPercent;
        this.drawPercent = drawPercent;
        this.lossPercent = lossPercent;
    }

    /**
     * Leaves all three values at 0.0f, so each odds getter then returns float Infinity.
     */
    public GamePercentages() { }


    // Getters Setters

    public SoccerMatch getMatch() {
        return match;
    }

    public void setMatch(SoccerMatch match) {
        this.match = match;
    }

    public void setWinPercent(float winPercent) {
        this.winPercent = winPercent;
    }

    public void setDrawPercent(float drawPercent) {
        this.drawPercent = drawPercent;
    }

    public void setLossPercent(float lossPercent) {
        this.lossPercent = lossPercent;
    }

    public float getWinPercent() {
        return winPercent;
    }

    public float getDrawPercent() {
        return drawPercent;
    }

    public float getLossPercent() {
        return lossPercent;
    }

    @Override
    public String toString() {
        return "Win: " + winPercent + "%, Draw: " + drawPercent + "%, Loss: " + lossPercent + "%";
    }

    public String toOddsString() {
        return (1/winPercent) + ", " + (1/drawPercent) + ", " + (1 / lossPercent);
    }

    /**
     * Odds are 1 divided by the value, e.g. 0.25 gives 4.0 and 0.5 gives 2.0.
     */
    public float getWinOdds() {
        return 1/winPercent;
    }

    public float getDrawOdds() {
        return 1/drawPercent;
    }

    public float getLossOdds() {
        return 1/lossPercent;
    }
}
