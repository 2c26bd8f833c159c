/*
 * Accumulates, across every match reported to it, how often each outcome followed a given measure
 * value, and turns those counts into outcome fractions. Seven maps each nest lookback length, then
 * measure value, to a WinDrawLoss counter; each add method updates one map and the matching get
 * method reads the same map back. All callers share the single INSTANCE, so counts pile up for as
 * long as the program runs and nothing here clears them. Adds must come before gets, since an
 * unseen lookback or value yields an all-zero GamePercentages.
 */
package tests.objects;

import java.util.HashMap;
import java.util.Map;

public class XBestGamesWinPercentageStatistics {

    /**
     * Outer key is the lookback length, inner key the measure value seen at that length; the other
     * six maps use the same layout.
     */
    Map<Integer, Map<Integer, WinDrawLoss>> homeWinLossRatioMap = new HashMap<>();
    Map<Integer, Map<Integer, WinDrawLoss>> awayWinLossRatioMap = new HashMap<>();
    Map<Integer, Map<Integer, WinDrawLoss>> homeWinLossRatioHomeAndAwayMap = new HashMap<>();
    Map<Integer, Map<Integer, WinDrawLoss>> awayWinLossRatioHomeAndAwayMap = new HashMap<>();
    Map<Integer, Map<Integer, WinDrawLoss>> homeScoringTotal = new HashMap<>();
    Map<Integer, Map<Integer, WinDrawLoss>> awayScoringTotal = new HashMap<>();
    Map<Integer, Map<Integer, WinDrawLoss>> scoringDiffLastGamesMap = new HashMap<>();

    /**
     * Only instance, since the constructor is private; every caller reads and writes the same
     * seven maps.
     */
    public static final XBestGamesWinPercentageStatistics INSTANCE = new XBestGamesWinPercentageStatistics();

    private XBestGamesWinPercentageStatistics() {}

    /**
     * Fetches or creates the inner map and counter, bumps the counter for each true flag, then
     * stores both back. The two puts at the end are needed because getOrDefault does not insert
     * its default, so a lookback or value seen for the first time would otherwise be lost.
     */
    public void addHomeWinLossRatio(int lookback, int value, boolean win, boolean draw, boolean loss) {
        Map<Integer, WinDrawLoss> winDrawLossValueMap = homeWinLossRatioMap.getOrDefault(lookback, new HashMap<>());
        WinDrawLoss winDrawLoss = winDrawLossValueMap.getOrDefault(value, new WinDrawLoss());
        // Flags are checked independently: two true flags count two outcomes and raise total by
        // two, while all false still stores a counter with total 0.
        if(win) {
            winDrawLoss.addWin();
        }
        if(draw) {
            winDrawLoss.addDraw();
        }
        if(loss) {
            winDrawLoss.addLoss();
        }
        // Re-putting an existing counter changes nothing, since it is the same object; for a new
        // counter this put is what records it.
        winDrawLossValueMap.put(value, winDrawLoss);
        homeWinLossRatioMap.put(lookback, winDrawLossValueMap);
    }

    /**
     * Same steps as addHomeWinLossRatio, applied to awayWinLossRatioMap.
     */
    public void addAwayWinLossRatio(int lookback, int value, boolean win, boolean draw, boolean loss) {
        Map<Integer, WinDrawLoss> winDrawLossValueMap = awayWinLossRatioMap.getOrDefault(lookback, new HashMap<>());
        WinDrawLoss winDrawLoss = winDrawLossValueMap.getOrDefault(value, new WinDrawLoss());
        if(win) {
            winDrawLoss.addWin();
        }
        if(draw) {
            winDrawLoss.addDraw();
        }
        if(loss) {
            winDrawLoss.addLoss();
        }
        winDrawLossValueMap.put(value, winDrawLoss);
        awayWinLossRatioMap.put(lookback, winDrawLossValueMap);
    }

    /**
     * Same steps as addHomeWinLossRatio, applied to homeWinLossRatioHomeAndAwayMap.
     */
    public void addHomeWinLossRatioHomeAndAwayMap(int lookback, int value, boolean win, boolean draw, boolean loss) {
        Map<Integer, WinDrawLoss> winDrawLossValueMap = homeWinLossRatioHomeAndAwayMap
                .getOrDefault(lookback, new HashMap<>());
        WinDrawLoss winDrawLoss = winDrawLossValueMap.getOrDefault(value, new WinDrawLoss());
        if(win) {
            winDrawLoss.addWin();
        }
        if(draw) {
            winDrawLoss.addDraw();
        }
        if(loss) {
            winDrawLoss.addLoss();
        }
        winDrawLossValueMap.put(value, winDrawLoss);
        homeWinLossRatioHomeAndAwayMap.put(lookback, winDrawLossValueMap);
    }

    /**
     * Same steps as addHomeWinLossRatio, applied to awayWinLossRatioHomeAndAwayMap.
     */
    public void addAwayWinLossRatioHomeAndAwayMap(int lookback, int value, boolean win, boolean draw, boolean loss) {
        Map<Integer, WinDrawLoss> winDrawLossValueMap = awayWinLossRatioHomeAndAwayMap
                .getOrDefault(lookback, new HashMap<>());
        WinDrawLoss winDrawLoss = winDrawLossValueMap.getOrDefault(value, new WinDrawLoss());
        if(win) {
            winDrawLoss.addWin();
        }
        if(draw) {
            winDrawLoss.addDraw();
        }
        if(loss) {
            winDrawLoss.addLoss();
        }
        winDrawLossValueMap.put(value, winDrawLoss);
        awayWinLossRatioHomeAndAwayMap.put(lookback, winDrawLossValueMap);
    }

    /**
     * Same steps as addHomeWinLossRatio, applied to the homeScoringTotal map.
     */
    public void addHomeScoringTotal(int lookback, int value, boolean win, boolean draw, boolean loss) {
        Map<Integer, WinDrawLoss> winDrawLossValueMap = homeScoringTotal.getOrDefault(lookback, new HashMap<>());
        WinDrawLoss winDrawLoss = winDrawLossValueMap.getOrDefault(value, new WinDrawLoss());
        if(win) {
            winDrawLoss.addWin();
        }
        if(draw) {
            winDrawLoss.addDraw();
        }
        if(loss) {
            winDrawLoss.addLoss();
        }
        winDrawLossValueMap.put(value, winDrawLoss);
        homeScoringTotal.put(lookback, winDrawLossValueMap);
    }

    /**
     * Same steps as addHomeWinLossRatio, applied to the awayScoringTotal map.
     */
    public void addAwayScoringTotal(int lookback, int value, boolean win, boolean draw, boolean loss) {
        Map<Integer, WinDrawLoss> winDrawLossValueMap = awayScoringTotal.getOrDefault(lookback, new HashMap<>());
        WinDrawLoss winDrawLoss = winDrawLossValueMap.getOrDefault(value, new WinDrawLoss());
        if(win) {
            winDrawLoss.addWin();
        }
        if(draw) {
            winDrawLoss.addDraw();
        }
        if(loss) {
            winDrawLoss.addLoss();
        }
        winDrawLossValueMap.put(value, winDrawLoss);
        awayScoringTotal.put(lookback, winDrawLossValueMap);
    }

    /**
     * Same steps as addHomeWinLossRatio, applied to scoringDiffLastGamesMap.
     */
    public void addScoringDiffLastGamesMap(int lookback, int value, boolean win, boolean draw, boolean loss) {
        Map<Integer, WinDrawLoss> winDrawLossValueMap = scoringDiffLastGamesMap
                .getOrDefault(lookback, new HashMap<>());
        WinDrawLoss winDrawLoss = winDrawLossValueMap.getOrDefault(value, new WinDrawLoss());
        if(win) {
            winDrawLoss.addWin();
        }
        if(draw) {
            winDrawLoss.addDraw();
        }
        if(loss) {
            winDrawLoss.addLoss();
        }
        winDrawLossValueMap.put(value, winDrawLoss);
        scoringDiffLastGamesMap.put(lookback, winDrawLossValueMap);
    }

    // CALCULATING PERCENTAGES:

    public GamePercentages getAwayScoringWinPercentage(int lookback, int awayScoringTotal) {
        // Looks up the counter for this lookback and away scoring value, then divides each count
        // by the total. Example: 3 wins, 1 draw and 0 losses give 0.75, 0.25 and 0.0, which as
        // odds are about 1.33, 4.0 and Infinity.
        Map<Integer, WinDrawLoss> mappedValues = this.awayScoringTotal.getOrDefault(lookback, new HashMap<>());
        WinDrawLoss values = mappedValues.getOrDefault(awayScoringTotal, null);
        // No counter for this pair: returns a GamePercentages with all three values at 0.
        if(values == null) {
            return new GamePercentages();
        }
        // The float casts avoid integer division; a counter stored with total 0 gives 0f/0f, which
        // is NaN for all three values.
        return new GamePercentages(
                (float) values.getWins() / (float) values.getTotal(),
                (float) values.getDraws() / (float) values.getTotal(),
                (float) values.getLosses() / (float) values.getTotal());
    }

    /**
     * Same lookup and division as getAwayScoringWinPercentage, applied to the homeScoringTotal
     * map.
     */
    public GamePercentages getHomeScoringWinPercentage(int lookback, int homeScoringTotal) {
        Map<Integer, WinDrawLoss> mappedValues = this.homeScoringTotal.getOrDefault(lookback, new HashMap<>());
        WinDrawLoss values = mappedValues.getOrDefault(homeScoringTotal, null);
        if(values == null) {
            return new GamePercentages();
        }
        return new GamePercentages(
                (float) values.getWins() / (float) values.getTotal(),
                (float) values.getDraws() / (float) values.getTotal(),
                (float) values.getLosses() / (float) values.getTotal());
    }

    /**
     * Same lookup and division as getAwayScoringWinPercentage, applied to homeWinLossRatioMap; the
     * value must equal the integer once passed to addHomeWinLossRatio for the same lookback.
     */
    public GamePercentages getHomeWinRatioPercetage(int lookback, int homeWinLossRatio) {
        Map<Integer, WinDrawLoss> mappedValues = homeWinLossRatioMap.getOrDefault(lookback, new HashMap<>());
        WinDrawLoss values = mappedValues.getOrDefault(homeWinLossRatio, null);
        if(values == null) {
            return new GamePercentages();
        }
        return new GamePercentages(
                (float) values.getWins() / (float) values.getTotal(),
                (float) values.getDraws() / (float) values.getTotal(),
                (float) values.getLosses() / (float) values.getTotal());
    }

    /**
     * Same lookup and division as getAwayScoringWinPercentage, applied to awayWinLossRatioMap.
     */
    public GamePercentages getAwayWinRatioPercetage(int lookback, int awayWinLossRatio) {
        Map<Integer, WinDrawLoss> mappedValues = awayWinLossRatioMap.getOrDefault(lookback, new HashMap<>());
        WinDrawLoss values = mappedValues.getOrDefault(awayWinLossRatio, null);
        if(values == null) {
            return new GamePercentages();
        }
        return new GamePercentages(
                (float) values.getWins() / (float) values.getTotal(),
                (float) values.getDraws() / (float) values.getTotal(),
                (float) values.getLosses() / (float) values.getTotal());
    }

    /**
     * Same lookup and division as getAwayScoringWinPercentage, applied to
     * homeWinLossRatioHomeAndAwayMap.
     */
    public GamePercentages getHomeWinLossRatioHomeAndAwayPercentage(int lookback, int homeWinLossRatioHomeAndAway) {
        Map<Integer, WinDrawLoss> mappedValues = homeWinLossRatioHomeAndAwayMap
                .getOrDefault(lookback, new HashMap<>());
        WinDrawLoss values = mappedValues.getOrDefault(homeWinLossRatioHomeAndAway, null);
        if(values == null) {
            return new GamePercentages();
        }
        return new GamePercentages(
                (float) values.getWins() / (float) values.getTotal(),
                (float) values.getDraws() / (float) values.getTotal(),
                (float) values.getLosses() / (float) values.getTotal());
    }

    /**
     * Same lookup and division as getAwayScoringWinPercentage, applied to
     * awayWinLossRatioHomeAndAwayMap.
     */
    public GamePercentages getAwayWinLossRatioHomeAndAwayPercentage(int lookback, int awayWinLossRatioHomeAndAway) {
        Map<Integer, WinDrawLoss> mappedValues = awayWinLossRatioHomeAndAwayMap
                .getOrDefault(lookback, new HashMap<>());
        WinDrawLoss values = mappedValues.getOrDefault(awayWinLossRatioHomeAndAway, null);
        if(values == null) {
            return new GamePercentages();
        }
        return new GamePercentages(
                (float) values.getWins() / (float) values.getTotal(),
                (float) values.getDraws() / (float) values.getTotal(),
                (float) values.getLosses() / (float) values.getTotal());
    }

    /**
     * Same lookup and division as getAwayScoringWinPercentage, applied to scoringDiffLastGamesMap.
     */
    public GamePercentages getScoringDiffLastGamesPercentage(int lookback, int scoringDiffLastGames) {
        Map<Integer, WinDrawLoss> mappedValues = scoringDiffLastGamesMap.getOrDefault(lookback, new HashMap<>());
        WinDrawLoss values = mappedValues.getOrDefault(scoringDiffLastGames, null);
        if(values == null) {
            return new GamePercentages();
        }
        return new GamePercentages(
                (float) values.getWins() / (float) values.getTotal(),
                (float) values.getDraws() / (float) values.getTotal(),
                (float) values.getLosses() / (float) values.getTotal());
    }

    /**
     * Inner, non-static class, so each counter holds a reference to the enclosing statistics
     * object.
     */
    private class WinDrawLoss {
        int wins = 0;
        int draws = 0;
        int losses = 0;
        /**
         * Each add method raises its own counter and total together, so total always equals wins
         * plus draws plus losses.
         */
        int total = 0;

        public int getWins() {
            return wins;
        }

        public void addWin() {
            this.wins++;
            this.total++;
        }

        public int getDraws() {
            return draws;
        }

        public void addDraw() {
            this.draws++;
            this.total++;
        }

        public int getLosses() {
            return losses;
        }

        public void addLoss() {
            this.losses++;
            this.total++;
        }

        public int getTotal() {
            return total;
        }
    }

}
