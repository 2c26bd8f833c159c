/*
 * Finds, for one league, the lookback (number of previous games, 1 to 19) at which each of four
 * pre-match indicators best predicts results, and saves those lookbacks as league settings.
 * runTest walks every season and lookback. Each analyze method resets the shared counters and
 * sends every match's home-minus-away indicator through checkBetResults. printResults then folds
 * that season's win and draw rates into a per-lookback Res list. Because the counters and
 * gamesLookback are shared fields, the analyses must run one after another, with gamesLookback set
 * before each run.
 */
package tests;

import data.GuiMysql;
import data.TestDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import objects.SoccerMatch;
import objects.SoccerMatchAnalysis;

import tests.objects.LeagueDTO;

public class RelevanceTest extends TestClass {

    /**
     * Fixed lookbacks used only by analyzeCombination, unlike the four sweeping analyses, which
     * read gamesLookback.
     */
    int scoringDiffLastGames = 8;
    int scoringTotal = 4;
    int winLossRationHomeAndAway = 12;
    int winLossRatio = 2;

    /**
     * Per-run tallies keyed by indicator value; each analyze method replaces them, checkBetResults
     * fills them, and printResults reads the totals before the next run clears them.
     */
    Map<Float, Integer> winsOnDiff = new HashMap<>();
    Map<Float, Integer> lossesOnDiff = new HashMap<>();
    int totalWins = 0;
    int totalLosses = 0;
    int draws = 0;
    int drawsCorrect = 0;
    int gamesLookback = 10;
    /**
     * Best single-run win rate across every analysis and season, so bestLookback is not tied to
     * one indicator.
     */
    float bestPercent = 0;
    int bestLookback = 0;

    /**
     * One Res per lookback for each indicator, accumulated across all seasons; runTest ranks these
     * lists at the end.
     */
    List<Res> resultsDiffTotalGoals = new ArrayList<>();
    List<Res> resultsDiffHomeAway = new ArrayList<>();
    List<Res> resultsWinningForm = new ArrayList<>();
    List<Res> resultsWinnignFormHomeVsAway = new ArrayList<>();
    List<Res> results = new ArrayList<>();

    /**
     * Filled only by analyzeCombination, keyed by season; runTest prints whatever it holds.
     */
    Map<String, Float> resultsCombined = new HashMap<>();
    String season;
    private float bestDrawPercent;

    @Override
    public void runTest() {
        TestDatabase database = TestDatabase.getInstance();

        LeagueDTO leagueDTO = database.getLeagueDTO(leagueId);

        LinkedHashMap<String, List<SoccerMatch>> matches = getMatchesOrderedBySeason(leagueDTO);

        // Starts false, so the branch below never fires and every season, including the first, is
        // analysed.
        boolean skipFirst = false;
        for (Map.Entry<String, List<SoccerMatch>> seasonMatches : matches.entrySet()) {
            if (skipFirst) {
                skipFirst = false;
                continue;
            }

            // Sweeps lookbacks 1 to 19; each lookback adds one season's rates to the matching Res,
            // so a list ends with 19 entries.
            for (int i = 1; i < 20; i++) {
                gamesLookback = i;
                season = seasonMatches.getKey();
                analyzeDiffHomeAway(seasonMatches.getValue(), resultsDiffHomeAway);
                analyzeDiffTotalGoals(seasonMatches.getValue(), resultsDiffTotalGoals);
                analyzeWinnigForm(seasonMatches.getValue(), resultsWinningForm);
                analyzeWinnigFormHomeVsAway(seasonMatches.getValue(), resultsWinnignFormHomeVsAway);
            }
        }

        resultsCombined.forEach((k, v) -> System.out.println(k + " result " + v));

        // Sorting descending and taking the first picks the lookback with the highest summed win
        // rate; get() throws if the list is empty, which happens when the league has no seasons.
        GuiMysql.getInstance().updateLegueSetting(leagueId, "scoringDiffLastGame", resultsDiffHomeAway.stream().sorted((r1, r2) -> Float.compare(r2.getResult(), r1.getResult())).findFirst().get().getLookback());
        GuiMysql.getInstance().updateLegueSetting(leagueId, "scoringTotal", resultsDiffTotalGoals.stream().sorted((r1, r2) -> Float.compare(r2.getResult(), r1.getResult())).findFirst().get().getLookback());
        // The winLossRatio setting comes from the list built with analysis.winLossRatio, and
        // winLossRatioHomeAndAway from the one built with winLossRatioHomeAndAway.
        GuiMysql.getInstance().updateLegueSetting(leagueId, "winLossRatio", resultsWinnignFormHomeVsAway.stream().sorted((r1, r2) -> Float.compare(r2.getResult(), r1.getResult())).findFirst().get().getLookback());
        GuiMysql.getInstance().updateLegueSetting(leagueId, "winLossRatioHomeAndAway", resultsWinningForm.stream().sorted((r1, r2) -> Float.compare(r2.getResult(), r1.getResult())).findFirst().get().getLookback());

        // Draw settings use getDrawPercent, a ratio pooled over all seasons, rather than a sum of
        // per-season rates.
        GuiMysql.getInstance().updateLegueSetting(leagueId, "drawDiffHomeAway", resultsDiffHomeAway.stream().sorted((r1, r2) -> Float.compare(r2.getDrawPercent(), r1.getDrawPercent())).findFirst().get().getLookback());
        GuiMysql.getInstance().updateLegueSetting(leagueId, "drawDiffTotalGoals", resultsDiffTotalGoals.stream().sorted((r1, r2) -> Float.compare(r2.getDrawPercent(), r1.getDrawPercent())).findFirst().get().getLookback());
        GuiMysql.getInstance().updateLegueSetting(leagueId, "drawWinningForm", resultsWinnignFormHomeVsAway.stream().sorted((r1, r2) -> Float.compare(r2.getDrawPercent(), r1.getDrawPercent())).findFirst().get().getLookback());
        GuiMysql.getInstance().updateLegueSetting(leagueId, "drawWinningFormHomeAway", resultsWinningForm.stream().sorted((r1, r2) -> Float.compare(r2.getDrawPercent(), r1.getDrawPercent())).findFirst().get().getLookback());

        System.out.println("Best percent " + bestPercent + " best lookback " + bestLookback);
    }

    /**
     * Positive scoring difference bets on home and negative on away; zero is scored as a draw
     * prediction.
     */
    private void analyzeDiffHomeAway(List<SoccerMatch> matches, List<Res> resultsDiffHomeAway) {
        System.out.println("Analysis Diff Home Away");

        winsOnDiff = new HashMap<>();
        lossesOnDiff = new HashMap<>();
        totalWins = 0;
        totalLosses = 0;
        draws = 0;
        drawsCorrect = 0;
        for (SoccerMatch soccerMatch : matches) {
            SoccerMatchAnalysis soccerMatchAnalysis = new SoccerMatchAnalysis(soccerMatch);
            //difference in goals scored away vs home
            checkBetResults(soccerMatch, soccerMatchAnalysis.getScoringDiffLastGames(gamesLookback));
        }
        printResults(sortMap(winsOnDiff), sortMap(lossesOnDiff), true, resultsDiffHomeAway);
    }

    private TreeMap<Float, Integer> sortMap(Map<Float, Integer> map) {
        map.entrySet().stream().sorted(Map.Entry.comparingByKey());

        // TreeMap orders entries by ascending key, e.g. keys 3.0, -2.0, 1.0 print as -2.0, 1.0,
        // 3.0.
        TreeMap<Float, Integer> winsSorted = new TreeMap<>(map);
        return winsSorted;
    }

    private void analyzeDiffTotalGoals(List<SoccerMatch> matches, List<Res> resultsDiffTotalGoals) {
        System.out.println("Analysis Diff total goals");

        winsOnDiff = new HashMap<>();
        lossesOnDiff = new HashMap<>();
        totalWins = 0;
        totalLosses = 0;
        draws = 0;
        drawsCorrect = 0;
        for (SoccerMatch soccerMatch : matches) {
            SoccerMatchAnalysis analysis = new SoccerMatchAnalysis(soccerMatch);

            //total goals home left vs total away left
            int homeTeamGoals = analysis.scoringTotal(gamesLookback, true);
            int awayTeamGoals = analysis.scoringTotal(gamesLookback, false);
            // Example: home scored 9, away 6 over the lookback, so diff 3 predicts a home win.
            int diff = homeTeamGoals - awayTeamGoals;

            checkBetResults(soccerMatch, diff);
        }
        printResults(sortMap(winsOnDiff), sortMap(lossesOnDiff), true, resultsDiffTotalGoals);
    }

    private void analyzeWinnigForm(List<SoccerMatch> matches, List<Res> resultsWinningForm) {
        System.out.println("annalysis Winning form homeAndAway!");
        winsOnDiff = new HashMap<>();
        lossesOnDiff = new HashMap<>();
        totalWins = 0;
        totalLosses = 0;
        draws = 0;
        drawsCorrect = 0;
        for (SoccerMatch soccerMatch : matches) {
            SoccerMatchAnalysis analysis = new SoccerMatchAnalysis(soccerMatch);

            //difference in winning games
            int homeWinsCount = analysis.winLossRatioHomeAndAway(gamesLookback, true);
            int awayWinsCount = analysis.winLossRatioHomeAndAway(gamesLookback, false);
            // Same sign rule as the other analyses: home count 4 and away count 1 give diff 3,
            // which predicts home.
            int diff = homeWinsCount - awayWinsCount;

            checkBetResults(soccerMatch, diff);
        }
        printResults(sortMap(winsOnDiff), sortMap(lossesOnDiff), true, resultsWinningForm);
    }

    private void analyzeWinnigFormHomeVsAway(List<SoccerMatch> matches, List<Res> resultsWinnignFormHomeVsAway) {
        System.out.println("annalysis Winning form homeVsAway!");
        winsOnDiff = new HashMap<>();
        lossesOnDiff = new HashMap<>();
        totalWins = 0;
        totalLosses = 0;
        draws = 0;
        drawsCorrect = 0;
        for (SoccerMatch soccerMatch : matches) {
            SoccerMatchAnalysis analysis = new SoccerMatchAnalysis(soccerMatch);

            //difference in winning games
            int homeWinsCount = analysis.winLossRatio(gamesLookback, true);
            int awayWindCount = analysis.winLossRatio(gamesLookback, false);
            int diff = homeWinsCount - awayWindCount;

            checkBetResults(soccerMatch, diff);
        }
        printResults(sortMap(winsOnDiff), sortMap(lossesOnDiff), true, resultsWinnignFormHomeVsAway);
    }

    /**
     * Bets only when all four indicators, each read at its own fixed field lookback, agree in
     * sign; the stake key is their integer average.
     */
    private void analyzeCombination(List<SoccerMatch> matches) {
        System.out.println("analysis Combination!");
        winsOnDiff = new HashMap<>();
        lossesOnDiff = new HashMap<>();
        totalWins = 0;
        totalLosses = 0;
        draws = 0;
        drawsCorrect = 0;
        int betOnHome = 0;
        int betOnAway = 0;
        int noBet = 0;

        for (SoccerMatch soccerMatch : matches) {
            SoccerMatchAnalysis analysis = new SoccerMatchAnalysis(soccerMatch);

            int homeWinsCount = analysis.winLossRatio(winLossRatio, true);
            int awayWindCount = analysis.winLossRatio(winLossRatio, false);
            int homeWinLossRatioCount = analysis.winLossRatioHomeAndAway(winLossRationHomeAndAway, true);
            int awayWinLossRatioCount = analysis.winLossRatioHomeAndAway(winLossRationHomeAndAway, false);
            int homeScoringTotal = analysis.scoringTotal(scoringTotal, true);
            int awayScoringTotal = analysis.scoringTotal(scoringTotal, false);
            int scoringDiffLastGamesDiff = analysis.getScoringDiffLastGames(scoringDiffLastGames);

            int winsCountDiff = homeWinsCount - awayWindCount;
            int winLossRatioDiff = homeWinLossRatioCount - awayWinLossRatioCount;
            int scoringTotalDiff = homeScoringTotal - awayScoringTotal;

            int testValue = 0;
            if (scoringDiffLastGamesDiff < 0 && winsCountDiff < 0 && winLossRatioDiff < 0 && scoringTotalDiff < 0) {
                // Integer division truncates toward zero: -1, -2, -1, -1 sum to -5, giving -1.
                // Since each term is at least 1 in magnitude, the average is never 0 inside either
                // branch.
                testValue = (scoringDiffLastGamesDiff + winsCountDiff + winLossRatioDiff + scoringTotalDiff) / 4;
                betOnAway++;
            } else if (scoringDiffLastGamesDiff > 0 && winsCountDiff > 0 && winLossRatioDiff > 0 && scoringTotalDiff > 0) {
                testValue = (scoringDiffLastGamesDiff + winsCountDiff + winLossRatioDiff + scoringTotalDiff) / 4;
                betOnHome++;
            } else {
                noBet++;
            }

            // A zero testValue marks a match with no bet, so it skips checkBetResults and is not
            // counted as a draw prediction.
            if (testValue != 0) {
                checkBetResults(soccerMatch, testValue);
            }
        }
        TreeMap<Float, Integer> winsSorted = sortMap(winsOnDiff);
        TreeMap<Float, Integer> lossesSorted = sortMap(lossesOnDiff);

        printResults(winsSorted, lossesSorted, true, results);

        // Divides counts of distinct decider keys, not match totals: winning keys {1,2} and losing
        // keys {1} give 2 / 3, about 0.667.
        resultsCombined.put(season, (float) winsSorted.size() /
                (winsSorted.size() + lossesSorted.size()));

        System.out.println("No Bet " + noBet);
        System.out.println("Bet on home: " + betOnHome + " bet on away: " + betOnAway);
    }


    /**
     * Tallies each prediction by the decider value. A draw result under a nonzero decider counts
     * as a loss, e.g. decider 2 with score 1-1 adds to lossesOnDiff[2.0].
     */
    private void checkBetResults(SoccerMatch soccerMatch, float decider) {
        if (decider > 0) {
            if (soccerMatch.getHomeScore() > soccerMatch.getAwayScore()) {
                winsOnDiff.put(decider, winsOnDiff.getOrDefault((decider), 0) + 1);
                totalWins++;
            } else {
                lossesOnDiff.put(decider, lossesOnDiff.getOrDefault((decider), 0) + 1);
                totalLosses++;
            }
        } else if (decider < 0) {
            if (soccerMatch.getHomeScore() < soccerMatch.getAwayScore()) {
                winsOnDiff.put(decider, winsOnDiff.getOrDefault((decider), 0) + 1);
                totalWins++;
            } else {
                lossesOnDiff.put(decider, lossesOnDiff.getOrDefault((decider), 0) + 1);
                totalLosses++;
            }
        } else {
            draws++;
            if (soccerMatch.getHomeScore() == soccerMatch.getAwayScore()) {
                drawsCorrect++;
            }
        }
    }

    /**
     * The onlyPercentages flag, when true, suppresses the per-key breakdown; every caller shown
     * passes true.
     */
    private void printResults(TreeMap<Float, Integer> winsSorted, TreeMap<Float, Integer> lossesSorted, boolean onlyPercentages, List<Res> resultsArray) {
        StringBuilder winsBuilder = new StringBuilder();
        winsSorted.forEach((k, v) -> winsBuilder.append(k + " wins " + v + "\n"));

        StringBuilder lossesBuilder = new StringBuilder();
        lossesSorted.forEach((k, v) -> lossesBuilder.append(k + " losses " + v + "\n"));

        if (!onlyPercentages) {
            System.out.println("Analyze Home Away Result");
            System.out.println("Wins");
            System.out.println(winsBuilder.toString());
            System.out.println("Losses");
            System.out.println(lossesBuilder.toString());
        }

        // Example: 30 wins and 20 losses give 0.6. With no decided bets, 0f/0 yields NaN.
        float winValue = (float) totalWins / (totalWins + totalLosses);

        // Matches on lookback so each season adds to the same Res. Result becomes a sum of
        // per-season rates, e.g. 0.6 + 0.55 + 0.5 = 1.65 over three seasons, while draw counts add
        // up raw.
        Optional<Res> optional = resultsArray.stream().filter(p -> p.getLookback() == gamesLookback).findFirst();
        if (optional.isPresent()) {
            Res result = optional.get();
            result.setResult(result.getResult() + winValue);
            result.setDrawsPlayed(result.getDrawsPlayed() + draws);
            result.setDrawCorrect(result.getDrawCorrect() + drawsCorrect);
            resultsArray.set(resultsArray.indexOf(result), result);
        } else {
            Res result = new Res(gamesLookback, winValue, drawsCorrect, draws);
            resultsArray.add(result);
        }


        // Compared against runs of every analysis, not only the current one.
        if (winValue > bestPercent) {
            bestPercent = winValue;
            bestLookback = gamesLookback;
        }

        // Gives NaN when no zero-decider matches occurred; NaN never beats bestDrawPercent, so it
        // is ignored here.
        float drawValue = (float) drawsCorrect / draws;
        if (drawValue > bestDrawPercent) {
            bestDrawPercent = drawValue;
            bestDrawLookback = gamesLookback;
        }

        System.out.println("Totals " + gamesLookback);
        System.out.println(winValue + " % total " + (totalWins + totalLosses));
        System.out.println("Draws " + (float) drawsCorrect / draws + " % total " + draws);
    }

    /**
     * Accumulator for one lookback: result is the sum of seasonal win rates, and drawCorrect and
     * drawsPlayed are raw counts summed across seasons.
     */
    class Res {
        int lookback = 0;
        float result = 0;
        float drawCorrect = 0;
        int drawsPlayed = 0;

        public Res() {
        }

        public Res(int lookback, float result, float drawCorrect, int drawsPlayed) {
            this.lookback = lookback;
            this.result = result;
            this.drawCorrect = drawCorrect;
            this.drawsPlayed = drawsPlayed;
        }

        public int getLookback() {
            return lookback;
        }

        public float getResult() {
            return result;
        }

        public float getDrawCorrect() {
            return drawCorrect;
        }

        public int getDrawsPlayed() {
            return drawsPlayed;
        }

        public void setLookback(int lookback) {
            this.lookback = lookback;
        }

        public void setResult(float result) {
            this.result = result;
        }

        public void setDrawCorrect(float drawResult) {
            this.drawCorrect = drawResult;
        }

        public void setDrawsPlayed(int drawsPlayed) {
            this.drawsPlayed = drawsPlayed;
        }

        /**
         * Float division of pooled counts, e.g. 12 correct of 40 draw predictions gives 0.3; zero
         * drawsPlayed yields NaN or infinity.
         */
        public float getDrawPercent() {
            return drawCorrect / drawsPlayed;
        }
    }
}
