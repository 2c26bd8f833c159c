/*
 * Searches, one year of a league at a time, for the lookback and margin pairs that would have
 * grown the bank on away bets. Each year window starts one year after the previous window's first
 * match. Every pair of lookback 4 to 24 and margin 1 to 34 is replayed over that window from the
 * starting bank. A match is bet when the fair away odds, built from the home team's recent home
 * games and the away team's recent away games and raised by the margin, are at most the offered
 * away odds. Pairs that end above the starting bank are tallied in possitiveResults and printed,
 * sorted by how many windows they succeeded in.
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

public class Away2Test extends TestClass {
    private League leagueInfo;
    /**
     * Holds one entry per lookback and margin pair that beat the starting bank in at least one
     * window.
     */
    ArrayList<results> possitiveResults = new ArrayList<>();

    @Override
    public void setup(String date, float startingBank, float bettingLevel, Float betMargin, int lookBack, int sportId, Integer countryId, Integer leagueId) {
        super.setup(date, startingBank, bettingLevel, betMargin, lookBack, sportId, countryId, leagueId);
        leagueInfo = this.getLeagueInfoById();
    }

    @Override
    public void runTest() {
        // Every league match, oldest first; an empty league makes get(0) throw.
        ArrayList<SoccerMatch> matches = getMatches();
        LocalDateTime startDate = matches.get(0).getGameDate();

        // The first window holds matches from the first match's time up to, but not including, one
        // year later.
        List<SoccerMatch> matchesFiltered = matches.stream().filter(p ->
                        (p.getGameDate().isAfter(matches.get(0).getGameDate()) || p.getGameDate().equals(matches.get(0).getGameDate()))
                                && p.getGameDate().isBefore(matches.get(0).getGameDate().plusYears(1)))
                .collect(Collectors.toList());

        float betLevel = (this.bettingLevel/100f);
        LocalDateTime currentDate = matches.get(0).getGameDate();
        LocalDate localDate = currentDate.toLocalDate();
        float betAmount = this.startingBank * betLevel;
        int betOnGameCount = 0;
        int wins = 0;
        float bestBankResult = this.startingBank;
        int bestBetMargin = 0;
        int bestLookBack = 0;
        System.out.println("Away Test 2");
        int i = 0;
        // Each pass covers one window and i counts the passes; the loop ends at the first window
        // that has no matches.
        while (matchesFiltered.size() > 0) {
            i++;
            // 21 lookbacks times 34 margins gives 714 replays per window.
            for (int lookBack = 4; lookBack < 25; lookBack++) {
                for (int betMargin = 1; betMargin < 35; betMargin++) {
                    // A margin of 5 gives a factor of 1.05.
                    float betMarginDecimal = 1 + betMargin / 100f;
                    float bank = this.startingBank;
                    localDate = currentDate.toLocalDate();
                    betAmount = bank * betLevel;

                    betOnGameCount = 0;
                    wins = 0;
                    for (SoccerMatch match : matchesFiltered) {
                        // Viktigt att kolla matcher med faktiska resultat
                        if (match.getHomeScore() >= 0 && match.getAwayScore() >= 0) {

                            // Hämta x minst från dagen
                            List<SoccerMatch> homeMatches = matchesFiltered.stream()
                                    .filter(p -> p.getGameDate().isBefore(match.getGameDate()) && p.getHomeTeam().getTeamId() == match.getHomeTeam().getTeamId())
                                    .sorted((p1, p2) -> p2.getGameDate().compareTo(p1.getGameDate()))
                                    .limit(lookBack)
                                    .collect(Collectors.toList());

                            // Keeps the newest lookBack away games of the away team within this
                            // window before the match; sorting newest first lets limit keep the
                            // most recent ones. The home list above is built the same way from the
                            // home team's home games.
                            List<SoccerMatch> awayMatches = matchesFiltered.stream()
                                    .filter(p -> p.getGameDate().isBefore(match.getGameDate()) && p.getAwayTeam().getTeamId() == match.getAwayTeam().getTeamId())
                                    .sorted((p1, p2) -> p2.getGameDate().compareTo(p1.getGameDate()))
                                    .limit(lookBack)
                                    .collect(Collectors.toList());

                            // Only home-team losses and away-team wins feed the percentage; draws
                            // add to the list sizes but to neither count.
                            long hemmaVinster = homeMatches.stream().filter(p -> p.getHomeScore() > p.getAwayScore()).count();
                            long hemmaForluster = homeMatches.stream().filter(p -> p.getHomeScore() < p.getAwayScore()).count();
                            long bortaVinster = awayMatches.stream().filter(p -> p.getAwayScore() > p.getHomeScore()).count();
                            long bortaForluster = awayMatches.stream().filter(p -> p.getAwayScore() < p.getHomeScore()).count();

                            // Räkna ut hem eller bort %
                            float awayWinPercent = ((bortaVinster + hemmaForluster) / Float.valueOf(homeMatches.size() + awayMatches.size())) * 100;
                            // Turns the percentage into fair odds: 3 away wins plus 2 home losses
                            // out of 10 games is 50%, giving 2.0. With no earlier games the
                            // percentage is 0/0, which is NaN, and with no wins it is 0, giving
                            // infinite odds; in both cases the test below fails and nothing is
                            // bet.
                            float awayOdds = 100 / awayWinPercent;


                            // localDate and betAmount start again with each combination, so the
                            // stake follows this combination's bank once per day.
                            if (localDate.isBefore(match.getGameDate().toLocalDate())) {
                                // A bank of 950 at level 2 gives a stake of 19 for every bet on
                                // that day.
                                betAmount = bank * betLevel;
                                localDate = match.getGameDate().toLocalDate();
                            }

                            // With fair odds of 2.0 and a margin of 5, the offered away odds must
                            // be at least 2.1.
                            if (awayOdds * betMarginDecimal <= match.getOdds2()) {
                                betOnGameCount++;
                                // The stake is always taken; a win returns the stake times the
                                // away odds, so 19 at 2.4 adds back 45.6.
                                bank = bank - betAmount;

                                if (match.getAwayScore() > match.getHomeScore()) {
                                    wins++;
                                    bank = bank + (betAmount * match.getOdds2());
                                }
                            }
                        }
                    }

                    // Only pairs ending above the starting bank are tallied.
                    if (bank > this.startingBank) {
                        // Copies give the lambda below effectively final values.
                        int lookBack2 = lookBack;
                        int betMargin2 = betMargin;

                        Optional<results> findFirst = possitiveResults.stream().filter(r -> r.getLookback() == lookBack2 && r.getMargin() == betMargin2).findFirst();
                        if (findFirst.isPresent()) {
                            results res = findFirst.get();
                            // A repeated pair raises its count and averages its bank with the new
                            // one: 1100 then 1300 gives 1200, and a later 1000 gives 1100, so
                            // later windows weigh more.
                            res.addCount();
                            res.addBank(bank);
                        } else {
                            possitiveResults.add(new results(lookBack, betMargin, bank));
                        }
                    }
                }
            }
            // The next window starts one year after this window's first match, not after its last,
            // and spans one year.
            LocalDateTime startDate2 = matchesFiltered.get(0).getGameDate().plusYears(1);
            LocalDateTime endDate2 = startDate2.plusYears(1);
            matchesFiltered.clear();

            matchesFiltered = matches.stream().filter(p -> (p.getGameDate().isAfter(startDate2) || p.getGameDate().equals(startDate2)) && p.getGameDate().isBefore(endDate2)).collect(Collectors.toList());
       }
        // Sorted by count, highest first, then by bank, highest first.
        Collections.sort(possitiveResults);

        for (results res : possitiveResults) {
            System.out.println("Lookback " + res.getLookback() + " and margin " + res.getMargin() + " At count " + res.getCount() + " of " + i +  " with bank: " + res.getBank());
        }
    }

    /**
     * Loads all of the league's results with both team names, oldest first; on an SQLException the
     * trace is printed and the list comes back empty.
     */
    public ArrayList<SoccerMatch> getMatches() {
        ArrayList<SoccerMatch> result = new ArrayList<SoccerMatch>();

        String sql = "SELECT res.*, hTeam.name as homeTeamName, aTeam.name as awayTeamName FROM SoccerResults as res "
                + "Join Team as hTeam ON res.homeTeamId = hTeam.id "
                + "Join Team as aTeam ON res.awayTeamId = aTeam.id "
                + "WHERE res.leagueId = ? ORDER BY gameDate ASC";

        try {
            PreparedStatement stat = this.getConnection().prepareStatement(sql);
            stat.setInt(1, this.leagueId);
            result.addAll(this.getMatches(stat));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Tallies one lookback and margin pair across windows; count starts at 1 for the window that
     * created the entry.
     */
    public class results implements Comparable<results> {
        int lookback;
        int margin;
        int count;
        float bank;

        public results(int lookback, int margin, float bank) {
            this.lookback = lookback;
            this.margin = margin;
            this.bank = bank;
            this.count = 1;
        }


        public float getBank() {
            return this.bank;
        }

        public void addBank(float bank) {
            this.bank = (this.bank + bank)/2;
        }

        public void addCount() {
            this.count++;
        }

        public int getCount() {
            return this.count;
        }
        public int getLookback() {
            return lookback;
        }

        public int getMargin() {
            return margin;
        }

        public void setLookback(int lookback) {
            this.lookback = lookback;
        }

        public void setMargin(int margin) {
            this.margin = margin;
        }

        @Override
        public int compareTo(results res) {
            int returnValue = 0;

            if (this.count > res.getCount()) {
                returnValue = -1;
            } else if (this.count == res.getCount()){
                if (this.bank > res.getBank()) {
                    returnValue = -1;
                } else if (this.bank < res.getBank()) {
                    returnValue = 1;
                } else {
                    returnValue = 0;
                }
            }  else if (this.count < res.getCount()) {
                returnValue = 1;
            }

            return returnValue;
        }
    }
}
