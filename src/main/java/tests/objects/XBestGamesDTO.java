/*
 * Collects, for one match, seven integer measures per lookback length taken from a
 * SoccerMatchAnalysis, plus an optional GamePercentages result. Callers fix the lookback range
 * through the constructor, then call calculateAllData, which fills valuesMap with one Values entry
 * per length. The map stays empty until that call.
 */
package tests.objects;

import java.util.HashMap;
import java.util.Map;

import objects.SoccerMatch;
import objects.SoccerMatchAnalysis;

public class XBestGamesDTO {

    // Objects

    SoccerMatch match;


    // ATTRIBUTES

    private int maxLookback = 15;
    /**
     * Together with maxLookback this bounds an inclusive range of lookbacks; the defaults 1 to 15
     * yield 15 map entries.
     */
    private int minLookback = 1;
    /**
     * Keyed by lookback length; calling calculateAllData again replaces each earlier Values under
     * the same key.
     */
    Map<Integer, Values> valuesMap = new HashMap<>();


    // Win, draw and loss percentages for this match
    private GamePercentages percenage;


    // Constructors

    public XBestGamesDTO() { }

    /**
     * If min exceeds max, the loop in calculateAllData never runs and valuesMap stays empty.
     */
    public XBestGamesDTO(int min, int max) {
        this.minLookback = min;
        this.maxLookback = max;
    }

    // Getters Setters

    public SoccerMatch getMatch() {
        return match;
    }

    public void setMatch(SoccerMatch match) {
        this.match = match;
    }

    public Map<Integer, Values> getValuesMap() {
        return valuesMap;
    }

    public void calculateAllData(SoccerMatchAnalysis sma) {
        for(int i = minLookback; i <= maxLookback; i++) {
            // Each analysis call gets the lookback and, for the paired measures, true and then
            // false; the seven results fill the Values fields in constructor order, so the true
            // call feeds the home field and the false call the away field.
            valuesMap.put(i, new Values(sma.winLossRatio(i, true), sma.winLossRatio(i, false),
                    sma.winLossRatioHomeAndAway(i, true), sma.winLossRatioHomeAndAway(i, false),
                    sma.scoringTotal(i, true), sma.scoringTotal(i, false),
                    sma.getScoringDiffLastGames(i)));
        }
    }

    public void setPercentages(GamePercentages percenages) {
        this.percenage = percenages;
    }

    public GamePercentages getPercenage() {
        return percenage;
    }

    /**
     * Plain holder for the seven measures of one lookback; the no-arg constructor leaves all of
     * them at 0.
     */
    public static class Values {

        int homeWinLossRatio;
        int awayWinLossRatio;
        int homeWinLossRatioHomeAndAway;
        int awayWinLossRatioHomeAndAway;
        int homeScoringTotal;
        int awayScoringTotal;
        int scoringDiffLastGames;

        public Values() { }

        public Values(int homeWinLossRatio, int awayWinLossRatio, int homeWinLossRatioHomeAndAway,
                      int awayWinLossRatioHomeAndAway, int homeScoringTotal, int awayScoringTotal,
                      int scoringDiffLastGames) {
            this.homeWinLossRatio = homeWinLossRatio;
            this.awayWinLossRatio = awayWinLossRatio;
            this.homeWinLossRatioHomeAndAway = homeWinLossRatioHomeAndAway;
            this.awayWinLossRatioHomeAndAway = awayWinLossRatioHomeAndAway;
            this.homeScoringTotal = homeScoringTotal;
            this.awayScoringTotal = awayScoringTotal;
            this.scoringDiffLastGames = scoringDiffLastGames;
        }

        // Getters

        public int getHomeWinLossRatio() { return homeWinLossRatio; }

        public int getAwayWinLossRatio() { return awayWinLossRatio; }

        public int getHomeWinLossRatioHomeAndAway() { return homeWinLossRatioHomeAndAway; }

        public int getAwayWinLossRatioHomeAndAway() { return awayWinLossRatioHomeAndAway; }

        public int getHomeScoringTotal() { return homeScoringTotal; }

        public int getAwayScoringTotal() { return awayScoringTotal; }

        public int getScoringDiffLastGames() { return scoringDiffLastGames; }

    }

}
