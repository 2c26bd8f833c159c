/*
 * Stores counts of wins, draws and losses for the home and away team of a match, keyed by the
 * lookback length they were computed over. Each of the six maps is written by its setter and read
 * by its getter with the same lookback key. A later set for the same key replaces the value, and a
 * getter returns -1 when nothing was stored for that key.
 */
package objects;

import java.util.HashMap;
import java.util.Map;

public class SoccerMatchCalcBestValue extends SoccerMatch {
    /**
     * Keys are lookback lengths, and each value is the count for that lookback.
     */
    private Map<Integer, Integer> homeWins = new HashMap<>();
    private Map<Integer, Integer> homeDraws = new HashMap<>();
    private Map<Integer, Integer> homeLosses = new HashMap<>();
    private Map<Integer, Integer> awayWins = new HashMap<>();
    private Map<Integer, Integer> awayDraws = new HashMap<>();
    private Map<Integer, Integer> awayLosses = new HashMap<>();

    public void setHomeWins(int lookback, int value) {
        homeWins.put(lookback, value);
    }

    public void setHomeDraws(int lookback, int value) {
        homeDraws.put(lookback, value);
    }

    public void setHomeLosses(int lookback, int value) {
        homeLosses.put(lookback, value);
    }

    public int getHomeWins(int lookback) {
        return homeWins.getOrDefault(lookback, -1);
    }

    public int getHomeDraws(int lookback) {
        return homeDraws.getOrDefault(lookback, -1);
    }

    public int getHomeLosses(int lookback) {
        return homeLosses.getOrDefault(lookback, -1);
    }

    public void setAwayWins(int lookback, int value) {
        awayWins.put(lookback, value);
    }

    public void setAwayDraws(int lookback, int value) {
        awayDraws.put(lookback, value);
    }

    public void setAwayLosses(int lookback, int value) {
        awayLosses.put(lookback, value);
    }

    public int getAwayWins(int lookback) {
        return awayWins.getOrDefault(lookback, -1);
    }

    public int getAwayDraws(int lookback) {
        return awayDraws.getOrDefault(lookback, -1);
    }

    public int getAwayLosses(int lookback) {
        return awayLosses.getOrDefault(lookback, -1);
    }
}
