/*
 * Simulates a Fibonacci staking plan on draws over one league season. runTest groups the league's
 * matches by season and analyses only the second entry. analyseSeason walks that season's matches
 * and queues those with a draw share above the limit once both teams have played more than ten
 * games. At each new day it places the queued bets and then settles the previous day's bets. A
 * losing bet keeps its series open and raises the next stake in it along the Fibonacci list, while
 * a draw pays out and closes the series; the bank and the bets list hold this state between steps.
 */
package tests;

import com.google.common.collect.Lists;

import data.TestDatabase;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import objects.OverUnder;
import objects.SoccerMatch;

import tests.objects.LeagueDTO;
import tests.objects.Standing;

public class FibonacciDrawTest extends TestClass {
    TestDatabase database;
    List<SoccerMatch> matches;
    Map<String, List<SoccerMatch>> matchesBySeason = new HashMap<>();
    /**
     * A team needs strictly more than this many earlier games this season before its matches are
     * considered.
     */
    private int atleastXGamesPlayed = 10;
    /**
     * A match is queued only when its draw share is above this value; 30 draws in 100 games gives
     * 0.30 and passes.
     */
    private float drawPercentageLimit = 0.25f;

    /**
     * Multipliers of the base stake, indexed by how many bets a series already holds; once a
     * series holds 14 bets the next lookup is past the end and throws.
     */
    List<Integer> fibonacciSequence = Lists.newArrayList(1, 1, 2, 3, 5, 8, 13, 21, 34, 55, 89, 144, 233, 377);

    /**
     * Placed bets not yet paid out; every bet of a series stays here until one of them ends in a
     * draw.
     */
    List<BetDTO> bets = new ArrayList<>();

    float bank;
    int currentBetSeries;

    private class BetDTO {
        SoccerMatch soccerMatch;
        float betAmount;
        float oddsX;
        int betSeriesId;

        public BetDTO(int betSeriesId, SoccerMatch soccerMatch, float betAmount, float oddsX) {
            this.soccerMatch = soccerMatch;
            this.betAmount = betAmount;
            this.oddsX = oddsX;
            this.betSeriesId = betSeriesId;
        }

        @Override
        public String toString() {
            return soccerMatch.getHomeTeamName() + " - " + soccerMatch.getAwayTeamName() + " bet amount " + betAmount + " betSeries: " + betSeriesId;
        }
    }

    private float betAmount = 10.0f;

    /**
     * Matches picked during the current day, placed when the next day starts.
     */
    List<SoccerMatch> betsToPlace = new ArrayList<>();

    @Override
    public void runTest() {
        currentBetSeries = 0;
        bank = startingBank;
        database = TestDatabase.getInstance();
        LeagueDTO leagueDTO = database.getLeagueDTO(leagueId);

        LinkedHashMap<String, List<SoccerMatch>> matches = this.getMatchesOrderedBySeason(leagueDTO);
        boolean skipFirst = true;

        // Entries keep the order the LinkedHashMap was filled in; the first is skipped and the
        // loop stops after the second, so fewer than two seasons means nothing is analysed.
        for(Map.Entry<String, List<SoccerMatch>> entry : matches.entrySet()) {
            if(!skipFirst) {
                this.analyseSeason(entry.getKey(), entry.getValue());
                break;
            }
            skipFirst = false;
        }
    }

    private void analyseSeason(String season, List<SoccerMatch> seasonMatches) {
        SoccerMatch tempSm = seasonMatches.get(0);
        LocalDate currentBetDate = tempSm.getGameDate().toLocalDate();
        List<OverUnder> statsOverUnderWithDrawStats = database.getStatsOverUnderWithDrawStats(tempSm.getHomeTeam().getTeamLeagueId(), tempSm.getGameDate().format(DateTimeFormatter.ISO_LOCAL_DATE));
        for(SoccerMatch soccerMatch : seasonMatches) {
            //Check if two teams have played more games than xlimit
            List<Standing> standings = getStandings(seasonMatches.stream().filter(p -> p.getGameDate().toLocalDate().isBefore(soccerMatch.getGameDate().toLocalDate())).toList());

            // Standings come from this season's matches on earlier days only; teams are matched by
            // name, and a team absent from them skips the match.
            Optional<Standing> homeTeamStandingOptional = standings.stream().filter(s -> s.getTeamName().equals(soccerMatch.getHomeTeamName())).findFirst();
            Optional<Standing> awayTeamStandingOptional = standings.stream().filter(s -> s.getTeamName().equals(soccerMatch.getAwayTeamName())).findFirst();
            if(homeTeamStandingOptional.isPresent() && awayTeamStandingOptional.isPresent()) {
                Standing homeTeamStanding = homeTeamStandingOptional.get();
                Standing awayTeamStanding = awayTeamStandingOptional.get();

                if(homeTeamStanding.getGamesPlayed() > atleastXGamesPlayed && awayTeamStanding.getGamesPlayed() > atleastXGamesPlayed) {
                    //Is it a new day?
                    if(!soccerMatch.getGameDate().toLocalDate().isEqual(currentBetDate)) {
                        //First, place bets for matches to be placed
                        this.placeBets(betAmount, statsOverUnderWithDrawStats);
                        // The queued bets were checked against the previous day's statistics, so
                        // the reload comes only after they are placed; then the bets on that
                        // previous day's matches are settled.
                        statsOverUnderWithDrawStats = database.getStatsOverUnderWithDrawStats(soccerMatch.getHomeTeam().getTeamLeagueId(), soccerMatch.getGameDate().format(DateTimeFormatter.ISO_LOCAL_DATE));
                        checkCurrentUnresolvedBets(currentBetDate);
                        currentBetDate = soccerMatch.getGameDate().toLocalDate();
                    }
                    float roundedDiff = database.getRoundedDiff(soccerMatch);

                    Optional<OverUnder> drawStat = statsOverUnderWithDrawStats.stream().filter(p -> p.getKey().equals(roundedDiff)).findFirst();
                    // if there are no stats then no bet should be placed
                    if(drawStat.isPresent()) {
                        OverUnder overUnder = drawStat.get();
                        float drawPercentage = Float.valueOf(overUnder.getDraws()) / overUnder.getTotalGames();

                        if(drawPercentage > drawPercentageLimit) {
                            soccerMatch.setRoundedDiff(roundedDiff);
                            soccerMatch.setDrawPercetage(drawPercentage);
                            betsToPlace.add(soccerMatch);
                        }
                    }
                }
            }
        }
        System.out.println("Season done, final bank " + bank + " outstanding bets:");
        bets.forEach(b -> System.out.println(b.toString()));
    }

    private void placeBets(float betAmount, List<OverUnder> statsOverUnderWithDrawStats) {
        // Highest draw share first, so the strongest match takes the first open series.
        betsToPlace.sort((b1, b2) -> Float.compare(b2.getDrawPercent(), b1.getDrawPercent()));
        for(SoccerMatch sm : betsToPlace) {
            // The statistics passed in are the ones the match was queued with, so this check
            // repeats the earlier one.
            Optional<OverUnder> drawStat = statsOverUnderWithDrawStats.stream().filter(p -> p.getKey().equals(sm.getRoundedDiff())).findFirst();
            if(drawStat.isPresent()) {
                OverUnder overUnder = drawStat.get();
                float drawPercentage = Float.valueOf(overUnder.getDraws()) / overUnder.getTotalGames();
                if(drawPercentage > drawPercentageLimit) {
                    this.placeBet(sm, betAmount);
                }
            }
        }
        betsToPlace.clear();
    }

    private void checkCurrentUnresolvedBets(LocalDate currentBetDate) {
        // toList gives a separate list, so removing series from bets below does not disturb this
        // loop.
        List<BetDTO> activeBets = bets.stream().filter(p -> p.soccerMatch.getGameDate().toLocalDate().equals(currentBetDate)).toList();
        for(BetDTO betDTO : activeBets) {
            if(betDTO.soccerMatch.getHomeScore() == betDTO.soccerMatch.getAwayScore()) {
                // The payout is stake times the match's draw odds and includes the stake taken at
                // placement; a stake of 30 at 3.5 adds 105.
                bank = bank + (betDTO.betAmount * betDTO.soccerMatch.getOddsX());
                System.out.println("Total winnings " + betDTO.betAmount * betDTO.soccerMatch.getOddsX() + " New bank: " + bank + " odds " + betDTO.oddsX);
                System.out.println("REMOVING BETS");
                bets.stream().filter(p -> p.betSeriesId == betDTO.betSeriesId).forEach(b -> System.out.println(b));
                // Removing every bet of the winning series closes it; losing bets stay and keep
                // their series open.
                bets.removeIf(p -> p.betSeriesId == betDTO.betSeriesId);
            }
        }
    }

    private void placeBet(SoccerMatch soccerMatch, float betAmount) {
        // A series already holding a bet on this match's day cannot take another, so only series
        // without such a bet count as open.
        List<BetDTO> todaysBets = bets.stream().filter(p -> p.soccerMatch.getGameDate().toLocalDate().equals(soccerMatch.getGameDate().toLocalDate())).toList();
        Optional<BetDTO> openBetSeries = bets.stream().filter(p -> !todaysBets.stream().map(b -> b.betSeriesId).toList().contains(p.betSeriesId)).findFirst();
        int currentBetLosses;
        int betSeries;
        if(openBetSeries.isPresent()) {
            BetDTO betDTO = openBetSeries.get();
            currentBetLosses = (int)bets.stream().filter(p -> p.betSeriesId == betDTO.betSeriesId).count();
            betSeries = betDTO.betSeriesId;
        } else {
            currentBetLosses = 0;
            Optional<BetDTO> max = bets.stream().max((b1, b2) -> Integer.compare(b1.betSeriesId, b2.betSeriesId));
            if(max.isPresent()) {
                // A new series takes the id after the highest one still in bets, or 0 when no bets
                // are open.
                betSeries = max.get().betSeriesId + 1;
            } else {
                betSeries = 0;
            }
        }

        // The count of bets in the series picks the multiplier: three bets give index 3,
        // multiplier 3 and a stake of 30 with the base of 10; a new series uses index 0.
        float currentBetAmount = betAmount * fibonacciSequence.get(currentBetLosses);

        bets.add(new BetDTO(betSeries, soccerMatch, currentBetAmount, soccerMatch.getOddsX()));
        bank = bank - currentBetAmount;

        System.out.println(soccerMatch.getGameDate().toLocalDate() + " Betting on " + soccerMatch.getHomeTeamName() + " - " + soccerMatch.getAwayTeamName() +  " amount " + currentBetAmount +" the " + currentBetLosses + " in seqence with draw percent: " + soccerMatch.getDrawPercent() + " result " + soccerMatch.getHomeScore() + " - " + soccerMatch.getAwayScore());
    }
}
