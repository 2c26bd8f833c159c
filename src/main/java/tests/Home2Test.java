/*
 * Grid-searches home-win betting settings for one league over consecutive one-year windows and
 * prints which settings ended a window with a profit. runTest loads the league's matches through
 * getMatches, then for each window replays every lookBack from 4 to 24 against every betMargin
 * from 1 to 34. For each combination it backs the home side whenever the odds implied by recent
 * form, scaled by the margin, are at or below the bookmaker's home odds. Combinations that finish
 * above startingBank are accumulated in possitiveResults across windows, then sorted and printed.
 */
package tests;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import objects.League;
import objects.SoccerMatch;

public class Home2Test extends TestClass {

    private League leagueInfo;
    /**
     * Holds one entry per lookBack and margin pair that has been profitable in at least one
     * window; a later profitable window raises that entry's count and adds to its bank rather than
     * adding a duplicate.
     */
    ArrayList<results> possitiveResults = new ArrayList<results>();

    @Override
    public void setup(String date, float startingBank, float bettingLevel, Float betMargin, int lookBack, int sportId, Integer countryId, Integer leagueId) {
        super.setup(date, startingBank, bettingLevel, betMargin, lookBack, sportId, countryId, leagueId);
        this.leagueInfo = getLeagueInfoById();
    }

    @Override
    public void runTest() {
        // Matches come back oldest first, so index 0 is the earliest game; an empty list makes
        // get(0) throw IndexOutOfBoundsException.
        ArrayList<SoccerMatch> matches = getMatches();
        LocalDateTime startDate = matches.get(0).getGameDate();
        LocalDateTime endDate = startDate.plusYears(1);

        // The first window holds games on or after the earliest game's timestamp and strictly
        // before that same moment one year later.
        List<SoccerMatch> matchesFiltered = matches.stream().filter(p -> (p.getGameDate().isAfter(matches.get(0).getGameDate()) || p.getGameDate().equals(matches.get(0).getGameDate())) && p.getGameDate().isBefore(matches.get(0).getGameDate().plusYears(1))).collect(Collectors.toList());

        float betLevel = bettingLevel / 100f; // Convert percentage to fraction (5% -> 0.05)
        LocalDateTime currentDate = matches.get(0).getGameDate();
        LocalDate localDate = currentDate.toLocalDate();
        float betAmount = startingBank * betLevel;

        // Number of games to bet on
        int betOnGameCount = 0;

        // Number of wins
        int wins = 0;

        float bestBankResult = startingBank;
        int bestBetMargin = 0;
        int bestLookBack = 0;

        System.out.println("Home Test 2");

        // Counts the windows processed; the summary prints each combination's count against it,
        // e.g. "At count 3 of 5".
        int i =0;
        // The loop stops at the first empty window, so a full year with no games ends the run even
        // if later games exist.
        while (matchesFiltered.size() > 0) {
            i = i + 1;
            for (int lookBack = 4; lookBack < 25; lookBack++) {
                for (int betMargin = 1; betMargin < 35; betMargin++) {
                    // Turns the percent margin into a multiplier, e.g. betMargin 5 gives 1.05.
                    float betMarginDecimal = 1f + (betMargin/100f);
                    // Each combination replays the window from scratch, with the bank, stake and
                    // counters reset.
                    float bank = startingBank;
                    localDate = currentDate.toLocalDate();
                    betAmount = bank * betLevel;
                    betOnGameCount = 0;
                    wins = 0;
                    for (SoccerMatch match : matchesFiltered) {

                        // Games with a negative score are never bet on, but they can still appear
                        // in other games' history lists.
                        if (match.getHomeScore() < 0 || match.getAwayScore() < 0)
                            continue;

                        // Sorted newest first, limit keeps the latest lookBack games of the window
                        // before this match.
                        List<SoccerMatch> homeMatches = matchesFiltered.stream().filter(p -> p.getGameDate().isBefore(match.getGameDate()) && p.getHomeTeam().getTeamId() == match.getHomeTeam().getTeamId()).sorted((p1, p2) -> p2.getGameDate().compareTo(p1.getGameDate())).limit(lookBack).collect(Collectors.toList());
                        List<SoccerMatch> awayMatches = matchesFiltered.stream().filter(p -> p.getGameDate().isBefore(match.getGameDate()) && p.getAwayTeam().getTeamId() == match.getAwayTeam().getTeamId()).sorted((p1, p2) -> p2.getGameDate().compareTo(p1.getGameDate())).limit(lookBack).collect(Collectors.toList());

                        long hemmaVinster = homeMatches.stream().filter(p -> p.getHomeScore() > p.getAwayScore()).count();
                        long hemmaForluster = homeMatches.stream().filter(p -> p.getHomeScore() < p.getAwayScore()).count();
                        long bortaVinster = awayMatches.stream().filter(p -> p.getAwayScore() > p.getHomeScore()).count();
                        long bortaForluster = awayMatches.stream().filter(p -> p.getAwayScore() < p.getHomeScore()).count();

                        // Home win share is taken over both histories. For example, 3 home wins
                        // plus 2 away-team losses out of 10 games give 50, so fair odds are 2.0,
                        // and with margin 1.05 a bet needs odds1 of at least 2.1. No history gives
                        // NaN and no wins gives Infinity, so the check below fails and no bet is
                        // placed.
                        float homeWinPercent = (hemmaVinster + bortaForluster) / Float.valueOf(homeMatches.size() + awayMatches.size()) * 100;
                        float homeOdds = 100 / homeWinPercent;

                        // The stake is fixed per calendar day: it is recomputed from the bank only
                        // when a later date is reached, so every game on one day risks the same
                        // amount.
                        if(localDate.isBefore(match.getGameDate().toLocalDate())) {
                            betAmount = (bank * betLevel);
                            localDate = match.getGameDate().toLocalDate();
                        }

                        if (homeOdds * betMarginDecimal <= match.getOdds1()) {
                            betOnGameCount++;
                            bank = bank - betAmount;
                            if (match.getHomeScore() > match.getAwayScore()) {
                                wins++;
                                bank = bank + (betAmount * match.getOdds1());
                            }
                        }
                    }
                    // Only profitable runs are recorded; lookBack and betMargin are copied into
                    // effectively final locals so that the lambda can use them.
                    if (bank > startingBank) {
                        int lookBack2 = lookBack;
                        int betMargin2 = betMargin;
                        Optional<results> found = possitiveResults.stream().filter(r -> r.getLookback() == lookBack2 && r.getMargin() == betMargin2).findFirst();
                        if (found.isPresent()) {
                            results results1 = found.get();
                            results1.addCount();
                            results1.addBank(bank);
                        } else {
                            possitiveResults.add(new results(lookBack, betMargin, bank));
                        }
                    }
                }
            }

            // The next window starts one year after the current window's first game and is
            // filtered again from the full match list.
            LocalDateTime startDate2 = matchesFiltered.get(0).getGameDate().plusYears(1);
            LocalDateTime endDate2 = startDate2.plusYears(1);

            matchesFiltered.clear();
            matchesFiltered = matches.stream().filter(p -> (p.getGameDate().isAfter(startDate2) || p.getGameDate().equals(startDate2)) && p.getGameDate().isBefore(endDate2)).collect(Collectors.toList());
        }

        Collections.sort(possitiveResults);
        for (results res : possitiveResults) {
            System.out.println("Lookback "+res.getLookback()+" and margin "+res.getMargin()+" At count "+res.getCount()+" of "+i+" with bank: "+res.getBank());
        }
        return;
    }

    public ArrayList<SoccerMatch> getMatches() {
        ArrayList<SoccerMatch> result = new ArrayList<>();
        String sql = "SELECT res.*, hTeam.name as homeTeamName, aTeam.name as awayTeamName FROM SoccerResults as res Join Team as hTeam ON res.homeTeamId = hTeam.id Join Team as aTeam ON res.awayTeamId = aTeam.id WHERE res.leagueId = ? ORDER BY gameDate ASC";
        try {
            PreparedStatement stat = getConnection().prepareStatement(sql);
            stat.setInt(1, this.leagueId);
            result.addAll(getMatches(stat));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
}
