/*
 * Replays one league's stored matches in groups that share an identical game date-time. Each match
 * is predicted from statistics built only from earlier groups, and then the group's real results
 * are fed back in. For each group, every match gets an XBestGamesDTO filled from a
 * SoccerMatchAnalysis. getPercenages then turns its lookback-5 values into normalized
 * win/draw/loss percentages through the shared XBestGamesWinPercentageStatistics singleton. For
 * groups after 2020, any bookmaker odds above the calculated odds are printed. The group's
 * outcomes are recorded into that same singleton only after its predictions, so no result leaks
 * into its own prediction.
 */
package tests;

import data.GuiMysql;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import objects.SoccerMatch;
import objects.SoccerMatchAnalysis;

import tests.objects.GamePercentages;
import tests.objects.XBestGamesDTO;
import tests.objects.XBestGamesWinPercentageStatistics;

public class XBestRatedGamesBettingTest extends TestClass{

    /**
     * Shared database accessor, used here only to load the league's matches at the start of
     * runTest.
     */
    GuiMysql db = GuiMysql.getInstance();
    /**
     * Work queue of matches still to replay. runTest fills it and then drains it group by group,
     * so it is empty again when runTest returns.
     */
    List<SoccerMatch> matches = new ArrayList<>();
    @Override
    public void runTest() {
        // The order of the returned list decides the order in which groups are replayed, and so
        // which groups count as history for later ones.
        matches.addAll(db.getLeagueMatches("2015-01-01", 15290));
        while (!matches.isEmpty()) {
            LocalDateTime date = matches.get(0).getGameDate();
            // isEqual compares the full date-time, so two matches on the same day at different
            // times form separate groups, and the later group can use the earlier one's results.
            List<SoccerMatch> todaysMatches = matches.stream().filter(m -> date.isEqual(m.getGameDate())).toList();
            // Removing the group always removes at least the first element, whose date equals
            // itself, so the loop makes progress and ends once every match is handled.
            matches.removeAll(todaysMatches);

            List<XBestGamesDTO> gamesCalculated = new ArrayList<>();
            //Calculate values
            for (SoccerMatch match : todaysMatches) {
                // Each match gets its own analysis and DTO, and the DTO keeps the match so the
                // later loops can read odds and scores from it.
                SoccerMatchAnalysis matchAnalysis = new SoccerMatchAnalysis(match);
                //5 Ligger fast här
                XBestGamesDTO dto = new XBestGamesDTO(5,5);
                dto.calculateAllData(matchAnalysis);
                dto.setMatch(match);
                gamesCalculated.add(dto);
            }

            for (XBestGamesDTO dto : gamesCalculated) {
                // Percentages for the whole group are set before any of the group's results enter
                // the shared statistics below, so no match is judged with its own outcome.
                dto.setPercentages(getPercenages(dto, 5));
            }

                // Groups up to and including midnight at the start of 2020-01-01 only build up
                // statistics, while later groups also print suggestions. The statistics below are
                // updated in both cases.
                if (todaysMatches.get(0).getGameDate().isAfter(LocalDateTime.of(2020,01,01,00,00))) {
                for (XBestGamesDTO dto : gamesCalculated) {
                    boolean bet = false;
                    String message = "";
                    // A bet is flagged when the bookmaker pays more than the calculated odds. The
                    // printed diff is calculated minus bookmaker, so it is negative here:
                    // calculated 2.0 against bookmaker 2.5 gives -0.5.
                    if (dto.getMatch().getOdds1() > dto.getPercenage().getWinOdds()) {
                        message = "Bet on Home! Diff is: " + (dto.getPercenage().getWinOdds() - dto.getMatch().getOdds1());
                        bet = true;
                    }
                    // The three checks are independent, and each passing one overwrites message.
                    // When several outcomes qualify, only the last one is printed (away over draw
                    // over home), though bet is set either way.
                    if (dto.getMatch().getOddsX() > dto.getPercenage().getDrawOdds()) {
                        message = "Bet on Draw! Diff is: " + (dto.getPercenage().getDrawOdds() - dto.getMatch().getOddsX());
                        bet = true;
                    }
                    if (dto.getMatch().getOdds2() > dto.getPercenage().getLossOdds()) {
                        message = "Bet on Away! Diff is: " + (dto.getPercenage().getLossOdds() - dto.getMatch().getOdds2());
                        bet = true;
                    }
                    if (bet) {
                        System.out.println(dto.getMatch().getHomeTeamName() + " - " + dto.getMatch().getAwayTeamName() + " (" + dto.getMatch().getOdds1() + ", " + dto.getMatch().getOddsX() + ", " + dto.getMatch().getOdds2() + ") Result: " + dto.getMatch().getHomeScore() + " - " + dto.getMatch().getAwayScore());
                        System.out.println("calculated percent: " + dto.getPercenage().toString());
                        System.out.println("Calculated odds; " + dto.getPercenage().toOddsString());
                        System.out.println(message);
                    }

                }
            }



            //calc winning etc
            for (XBestGamesDTO dto : gamesCalculated) {
                // Each of the seven calls stores the match's lookback-5 value for one metric,
                // together with the actual result as home-win, draw and away-win flags.
                XBestGamesWinPercentageStatistics
                        .INSTANCE.addHomeWinLossRatio(5,
                                dto.getValuesMap().get(5).getHomeWinLossRatio(),
                                (dto.getMatch().getHomeScore() > dto.getMatch().getAwayScore()), //hemma vinst
                                (dto.getMatch().getHomeScore() == dto.getMatch().getAwayScore()), //Lika || !vinst
                                (dto.getMatch().getHomeScore() < dto.getMatch().getAwayScore())); //borta vinst


                // Away-side metrics get the flags in away-team order: the first flag is an away
                // win and the last a home win. This way, each metric's win flag means a win for
                // the team it describes.
                XBestGamesWinPercentageStatistics
                        .INSTANCE.addAwayWinLossRatio(5,
                                dto.getValuesMap().get(5).getAwayWinLossRatio(),
                                (dto.getMatch().getHomeScore() < dto.getMatch().getAwayScore()), //borta vinst
                                (dto.getMatch().getHomeScore() == dto.getMatch().getAwayScore()), //lika || !vinst
                                (dto.getMatch().getHomeScore() > dto.getMatch().getAwayScore())); //hemma vinst

                XBestGamesWinPercentageStatistics
                        .INSTANCE.addHomeWinLossRatioHomeAndAwayMap(5,
                                dto.getValuesMap().get(5).getHomeWinLossRatioHomeAndAway(),
                                (dto.getMatch().getHomeScore() > dto.getMatch().getAwayScore()), //hemma vinst
                                (dto.getMatch().getHomeScore() == dto.getMatch().getAwayScore()), //Lika || !vinst
                                (dto.getMatch().getHomeScore() < dto.getMatch().getAwayScore())); //borta vinst


                XBestGamesWinPercentageStatistics
                        .INSTANCE.addAwayWinLossRatioHomeAndAwayMap(5,
                                dto.getValuesMap().get(5).getAwayWinLossRatioHomeAndAway(),
                                (dto.getMatch().getHomeScore() < dto.getMatch().getAwayScore()), //borta vinst
                                (dto.getMatch().getHomeScore() == dto.getMatch().getAwayScore()), //lika || !vinst
                                (dto.getMatch().getHomeScore() > dto.getMatch().getAwayScore())); //hemma vinst

                XBestGamesWinPercentageStatistics
                        .INSTANCE.addHomeScoringTotal(5,
                                dto.getValuesMap().get(5).getHomeScoringTotal(),
                                (dto.getMatch().getHomeScore() > dto.getMatch().getAwayScore()), //hemma vinst
                                (dto.getMatch().getHomeScore() == dto.getMatch().getAwayScore()), //Lika || !vinst
                                (dto.getMatch().getHomeScore() < dto.getMatch().getAwayScore())); //borta vinst

                XBestGamesWinPercentageStatistics
                        .INSTANCE.addAwayScoringTotal(5,
                                dto.getValuesMap().get(5).getAwayScoringTotal(),
                                (dto.getMatch().getHomeScore() < dto.getMatch().getAwayScore()), //borta vinst
                                (dto.getMatch().getHomeScore() == dto.getMatch().getAwayScore()), //lika || !vinst
                                (dto.getMatch().getHomeScore() > dto.getMatch().getAwayScore())); //hemma vinst

                // The scoring difference is recorded from the home side, matching getPercenages,
                // which reads its win percent as a home win and its loss percent as an away win.
                XBestGamesWinPercentageStatistics
                        .INSTANCE.addScoringDiffLastGamesMap(5,
                                dto.getValuesMap().get(5).getScoringDiffLastGames(),
                                (dto.getMatch().getHomeScore() > dto.getMatch().getAwayScore()), //hemma vinst
                                (dto.getMatch().getHomeScore() == dto.getMatch().getAwayScore()), //Lika || !vinst
                                (dto.getMatch().getHomeScore() < dto.getMatch().getAwayScore())); //borta vinst
            }


            // Progress line for a finished group, showing the game date-time the group shares.
            System.out.println("End of loop for date: " + todaysMatches.get(0).getGameDate());
        }
    }

    /**
     * Builds one win/draw/loss estimate for a DTO at the given lookback. It asks the shared
     * statistics, metric by metric, for the percentages recorded against that DTO's value and
     * combines all seven into one result.
     */
    private GamePercentages getPercenages(XBestGamesDTO dto, int lookback) {
        // A DTO without values for this lookback gets a new empty Values object instead, so all
        // seven lookups still run.
        XBestGamesDTO.Values valuesMap = dto.getValuesMap().getOrDefault(lookback, new XBestGamesDTO.Values());

                GamePercentages homeWinRatioPercetage = XBestGamesWinPercentageStatistics.INSTANCE.getHomeWinRatioPercetage(lookback,
                valuesMap.getHomeWinLossRatio());

        GamePercentages awayWinRatioPercetage = XBestGamesWinPercentageStatistics.INSTANCE.getAwayWinRatioPercetage(lookback,
                valuesMap.getAwayWinLossRatio());

        GamePercentages homeWinLossRatioHomeAndAwayPercentage = XBestGamesWinPercentageStatistics.INSTANCE.getHomeWinLossRatioHomeAndAwayPercentage(lookback,
                valuesMap.getHomeWinLossRatioHomeAndAway());

        GamePercentages awayWinLossRatioHomeAndAwayPercentage = XBestGamesWinPercentageStatistics.INSTANCE.getAwayWinLossRatioHomeAndAwayPercentage(lookback,
                valuesMap.getAwayWinLossRatioHomeAndAway());

        GamePercentages homeScoringWinPercentage = XBestGamesWinPercentageStatistics.INSTANCE.getHomeScoringWinPercentage(lookback,
                valuesMap.getHomeScoringTotal());

        GamePercentages awayScoringWinPercentage = XBestGamesWinPercentageStatistics.INSTANCE.getAwayScoringWinPercentage(lookback,
                valuesMap.getAwayScoringTotal());

        GamePercentages scoringDiffLastGamesPercentage = XBestGamesWinPercentageStatistics.INSTANCE.getScoringDiffLastGamesPercentage(lookback,
                valuesMap.getScoringDiffLastGames());


        // Win sums four home-side win percents, including scoring-diff win. Draw sums all seven
        // draw percents, weighed as four. Loss sums three away-side win percents plus scoring-diff
        // loss. The sums are then scaled by normalize.
        GamePercentages totalPercentages = new GamePercentages(
                homeWinRatioPercetage.getWinPercent() + homeWinLossRatioHomeAndAwayPercentage.getWinPercent() +
                        homeScoringWinPercentage.getWinPercent() + scoringDiffLastGamesPercentage.getWinPercent(),

                (homeWinRatioPercetage.getDrawPercent() + awayWinRatioPercetage.getDrawPercent() +
                        homeWinLossRatioHomeAndAwayPercentage.getDrawPercent() + awayWinLossRatioHomeAndAwayPercentage.getDrawPercent() +
                        homeScoringWinPercentage.getDrawPercent() + awayScoringWinPercentage.getDrawPercent() + scoringDiffLastGamesPercentage.getDrawPercent()) * 4 / 7,

                awayWinRatioPercetage.getWinPercent() + awayWinLossRatioHomeAndAwayPercentage.getWinPercent() +
                        awayScoringWinPercentage.getWinPercent() + scoringDiffLastGamesPercentage.getLossPercent());
        GamePercentages test = totalPercentages;
        // normalize rescales the same object in place, and that object is returned. Example: a win
        // sum of 2.0, a draw sum of 1.4 (times 4/7 gives 0.8) and a loss sum of 1.2 give a total
        // of 4.0, so the result is 0.5, 0.2 and 0.3.
        normalize(totalPercentages);
        return totalPercentages;
    }

    /**
     * Divides each share by the sum of all three, so they add up to 1 whatever scale the inputs
     * used. If all three are zero, each becomes 0/0, which is NaN in float arithmetic.
     */
    private void normalize(GamePercentages gamePercentages) {
        float total = gamePercentages.getWinPercent() + gamePercentages.getDrawPercent() + gamePercentages.getLossPercent();
        float win = gamePercentages.getWinPercent() / total;
        float draw = gamePercentages.getDrawPercent() / total;
        float loss = gamePercentages.getLossPercent() / total;
        gamePercentages.setWinPercent(win);
        gamePercentages.setDrawPercent(draw);
        gamePercentages.setLossPercent(loss);

    }
}
