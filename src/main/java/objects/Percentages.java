/*
 * Collects four kinds of scores for each of home win, draw and away win, then turns them into
 * three shares that add up to 1. Callers add to the scores through the set methods, then call
 * calculatePercentages, then read the three shares. The share getters return 0 until that call.
 * getCalculation does the same arithmetic but returns the result as text and stores nothing.
 */
package objects;

public class Percentages {
    /**
     * Each score starts at 0 and changes only through its setter, which adds to it rather than
     * replacing it.
     */
    private int scoringDiffHomeWin = 0;
    private int scoringDiffDraw = 0;
    private int scoringDiffAwayWin = 0;

    private int totalGoalsHomeWin = 0;
    private int totalGoalsDraw = 0;
    private int totalGoalsAwayWin = 0;

    private int winLossRatioHomeAndAwayHomeWin = 0;
    private int winLossRatioHomeAndAwayDraw = 0;
    private int winLossRatioHomeAndAwayAwayWin = 0;

    private int winLossRatioHomeWin = 0;
    private int winLossRatioDraw = 0;
    private int winLossRatioAwayWin = 0;


    private float homeWinPercentage = 0;
    private float drawPercentage = 0;
    private float awayWinPercentage = 0;

    public int getTotalGoalsHomeWin() {
        return totalGoalsHomeWin;
    }

    /**
     * Adds to the running total instead of overwriting it, like every set method here, so calling
     * it twice with 2 leaves 4.
     */
    public void setTotalGoalsHomeWin(int totalGoalsHomeWin) {
        this.totalGoalsHomeWin += totalGoalsHomeWin;
    }

    public int getTotalGoalsDraw() {
        return totalGoalsDraw;
    }

    public void setTotalGoalsDraw(int totalGoalsDraw) {
        this.totalGoalsDraw += totalGoalsDraw;
    }

    public int getWinLossRatioHomeAndAwayHomeWin() {
        return winLossRatioHomeAndAwayHomeWin;
    }

    public void setWinLossRatioHomeAndAwayHomeWin(int winLossRatioHomeAndAwayHomeWin) {
        this.winLossRatioHomeAndAwayHomeWin += winLossRatioHomeAndAwayHomeWin;
    }

    public int getWinLossRatioHomeAndAwayDraw() {
        return winLossRatioHomeAndAwayDraw;
    }

    public void setWinLossRatioHomeAndAwayDraw(int winLossRatioHomeAndAwayDraw) {
        this.winLossRatioHomeAndAwayDraw += winLossRatioHomeAndAwayDraw;
    }

    public int getWinLossRatioHomeAndAwayAwayWin() {
        return winLossRatioHomeAndAwayAwayWin;
    }

    public void setWinLossRatioHomeAndAwayAwayWin(int winLossRatioHomeAndAwayAwayWin) {
        this.winLossRatioHomeAndAwayAwayWin += winLossRatioHomeAndAwayAwayWin;
    }

    public int getWinLossRatioHomeWin() {
        return winLossRatioHomeWin;
    }

    public void setWinLossRatioHomeWin(int winLossRatioHomeWin) {
        this.winLossRatioHomeWin += winLossRatioHomeWin;
    }

    public int getWinLossRatioDraw() {
        return winLossRatioDraw;
    }

    public void setWinLossRatioDraw(int winLossRatioDraw) {
        this.winLossRatioDraw += winLossRatioDraw;
    }

    public int getWinLossRatioAwayWin() {
        return winLossRatioAwayWin;
    }

    public void setWinLossRatioAwayWin(int winLossRatioAwayWin) {
        this.winLossRatioAwayWin += winLossRatioAwayWin;
    }

    public int getTotalGoalsAwayWin() {
        return totalGoalsAwayWin;
    }

    public void setTotalGoalsAwayWin(int totalGoalsAwayWin) {
        this.totalGoalsAwayWin += totalGoalsAwayWin;
    }


    public int getScoringDiffHomeWin() {
        return scoringDiffHomeWin;
    }

    public void setScoringDiffHomeWin(int homeWin) {
        this.scoringDiffHomeWin += homeWin;
    }

    public int getScoringDiffDraw() {
        return scoringDiffDraw;
    }


    public void setScoringDiffDraw(int draws) {
        this.scoringDiffDraw += draws;
    }

    public int getScoringDiffAwayWin() {
        return scoringDiffAwayWin;
    }

    public void setScoringDiffAwayWin(int awayWin) {
        this.scoringDiffAwayWin += awayWin;
    }

    /**
     * Prints the three shares unscaled, as values between 0 and 1 followed by a percent sign, and
     * leaves the stored shares untouched.
     */
    public String getCalculation() {

        // number of positive components, used to average them
        int homeWinValues = 0 + ((scoringDiffHomeWin > 0) ? 1 : 0) + ((totalGoalsHomeWin > 0) ? 1 : 0) + ((winLossRatioHomeWin > 0) ? 1 : 0) + ((winLossRatioHomeAndAwayHomeWin > 0) ? 1 : 0);
        int drawWinValues = 0 + ((scoringDiffDraw > 0) ? 1 : 0) + ((totalGoalsDraw > 0) ? 1 : 0) + ((winLossRatioDraw > 0) ? 1 : 0) + ((winLossRatioHomeAndAwayDraw > 0) ? 1 : 0);
        int awayWinValues = 0 + ((scoringDiffAwayWin > 0) ? 1 : 0) + ((totalGoalsAwayWin > 0) ? 1 : 0) + ((winLossRatioAwayWin > 0) ? 1 : 0) + ((winLossRatioHomeAndAwayAwayWin > 0) ? 1 : 0);

        float homeWin = Float.valueOf(scoringDiffHomeWin + totalGoalsHomeWin + winLossRatioHomeWin + winLossRatioHomeAndAwayHomeWin) / homeWinValues;
        float draws = Float.valueOf(scoringDiffDraw + totalGoalsDraw + winLossRatioDraw + winLossRatioHomeAndAwayDraw) / drawWinValues;
        float awayWin = Float.valueOf(scoringDiffAwayWin + totalGoalsAwayWin + winLossRatioAwayWin + winLossRatioHomeAndAwayAwayWin) / awayWinValues;

        float sum = homeWin+draws+awayWin;
        return "(" + homeWin/sum + "%, " + draws/sum +"%, " + awayWin/sum + "%)";
    }

    /**
     * Averages the positive scores for each outcome, then divides each average by the total of the
     * three. For example, home scores 4, 2, 0, -1 have 2 positive values and sum to 5, giving 2.5.
     * Draw scores 1, 1, 1, 1 give 1, and away scores 3, 3, 0, 0 give 3. The total is 6.5, so the
     * shares are about 0.385, 0.154 and 0.462.
     */
    public void calculatePercentages() {
        // These count only scores above 0, and the counts are the divisors below, while zero and
        // negative scores still go into the sums.
        int homeWinValues = 0 + ((scoringDiffHomeWin > 0) ? 1 : 0) + ((totalGoalsHomeWin > 0) ? 1 : 0) + ((winLossRatioHomeWin > 0) ? 1 : 0) + ((winLossRatioHomeAndAwayHomeWin > 0) ? 1 : 0);
        int drawWinValues = 0 + ((scoringDiffDraw > 0) ? 1 : 0) + ((totalGoalsDraw > 0) ? 1 : 0) + ((winLossRatioDraw > 0) ? 1 : 0) + ((winLossRatioHomeAndAwayDraw > 0) ? 1 : 0);
        int awayWinValues = 0 + ((scoringDiffAwayWin > 0) ? 1 : 0) + ((totalGoalsAwayWin > 0) ? 1 : 0) + ((winLossRatioAwayWin > 0) ? 1 : 0) + ((winLossRatioHomeAndAwayAwayWin > 0) ? 1 : 0);

        // Float.valueOf makes the division floating point. A count of 0 with a sum of 0 gives NaN,
        // which then carries into the total and makes every share NaN.
        float homeWin = Float.valueOf(scoringDiffHomeWin + totalGoalsHomeWin + winLossRatioHomeWin + winLossRatioHomeAndAwayHomeWin) / homeWinValues;
        float draws = Float.valueOf(scoringDiffDraw + totalGoalsDraw + winLossRatioDraw + winLossRatioHomeAndAwayDraw) / drawWinValues;
        float awayWin = Float.valueOf(scoringDiffAwayWin + totalGoalsAwayWin + winLossRatioAwayWin + winLossRatioHomeAndAwayAwayWin) / awayWinValues;

        float sum = homeWin+draws+awayWin;

        // The shares add up to 1, within rounding, whenever the three averages are finite and
        // their total is not 0.
        this.homeWinPercentage = homeWin/sum;
        this.drawPercentage = draws/sum;
        this.awayWinPercentage = awayWin/sum;

    }

    /**
     * Setter calls made after calculatePercentages do not change this value until the method runs
     * again.
     */
    public float getHomeWinPercentage() {
        return homeWinPercentage;
    }

    public float getDrawPercentage() {
        return drawPercentage;
    }

    public float getAwayWinPercentage() {
        return awayWinPercentage;
    }
}
