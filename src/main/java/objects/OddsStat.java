/*
 * Counts home wins, draws and away wins plus goal numbers for a group of matches, and reports each
 * outcome's share of the games as text with two decimals. The add methods keep gamesCount equal to
 * the sum of the three counts, but the setters write only their own field.
 */
package objects;

import java.util.ArrayList;

public class OddsStat {

    int homeWin = 0;
    int draw = 0;
    int awayWin = 0;

    int gamesCount = 0;

    public void addHomeWin() {
        this.homeWin += 1;
        this.gamesCount += 1;
    }

    public void addDraw() {
        this.draw += 1;
        this.gamesCount += 1;
    }

    public void addAwayWin() {
        this.awayWin += 1;
        this.gamesCount += 1;
    }

    public int getHomeWin() {
        return homeWin;
    }

    public void setHomeWin(int homeWin) {
        this.homeWin = homeWin;
    }

    public int getDraw() {
        return draw;
    }

    public void setDraw(int draw) {
        this.draw = draw;
    }

    public int getAwayWin() {
        return awayWin;
    }

    public void setAwayWin(int awayWin) {
        this.awayWin = awayWin;
    }

    public int getGamesCount() {
        return gamesCount;
    }

    public void setGamesCount(int gamesCount) {
        this.gamesCount = gamesCount;
    }

    /**
     * The float cast avoids integer division, so 3 home wins in 4 games gives "75.00". With no
     * games, 0/0 gives NaN, which prints as "NaN". String.format uses the default locale, so the
     * decimal separator may be a comma.
     */
    public String getHomeWinPercent(){
        return String.format("%.2f", (float)homeWin / gamesCount * 100);
    }

    public String getDrawPercent(){
        return String.format("%.2f", (float)draw / gamesCount * 100);
    }

    public String getAwayWinPercent(){
        return String.format("%.2f", (float)awayWin / gamesCount * 100);
    }

    @Override
    public String toString() {
        return "(" + getHomeWinPercent() + ", " + getDrawPercent() + ", " + getAwayWinPercent() + ")";
    }

    /**
     * This list is kept apart from the outcome counts, so its size need not match gamesCount.
     */
    private ArrayList<Integer> goalScored = new ArrayList<>();

    public void addGoalsScored(int numGoals) {
        this.goalScored.add(numGoals);
    }

    /**
     * An empty list falls back to -1, returned as "-1.00".
     */
    public String getAvgGoalsScores() {
        return String.format("%.2f" , goalScored.stream()
                .mapToInt(Integer::intValue)
                .average()
                .orElse(-1));
    }

}
