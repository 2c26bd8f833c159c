/*
 * Searches lookback windows (4 to 24) and margins (1 to 34 percent) for betting on draws, running
 * the whole search again over consecutive one-year windows of one league's matches. A match's draw
 * estimate comes only from earlier matches in the same window: the home team's recent home games
 * and the away team's recent away games. Each pair that ends a window above the starting bank is
 * recorded in a results entry, which counts profitable windows and keeps a running average of
 * final banks. At the end the entries are sorted by count, then bank, and printed next to the
 * number of windows.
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

public class Draw2Tests extends TestClass {
    private League leagueInfo;
    /**
     * One entry per lookback and margin pair, gathered across all windows.
     */
    ArrayList<results> possitiveResults = new ArrayList<>();

    @Override
    public void setup(String date, float startingBank, float bettingLevel, Float betMargin, int lookBack, int sportId, Integer countryId, Integer leagueId) {
        super.setup(date, startingBank, bettingLevel, betMargin, lookBack, sportId, countryId, leagueId);
        leagueInfo = getLeagueInfoById();
    }

    @Override
    public void runTest() {
        ArrayList<SoccerMatch> matches = getMatches();

        LocalDateTime startDate = matches.get(0).getGameDate();
        LocalDateTime endDate = matches.get(0).getGameDate().plusYears(1);

        // The first window runs from the first match, inclusive, to one year later, exclusive.
        List<SoccerMatch> matchesFiltered = matches.stream().filter(p ->
                (p.getGameDate().isAfter(matches.get(0).getGameDate()) || p.getGameDate().equals(matches.get(0).getGameDate())) &&
                        p.getGameDate().isBefore(matches.get(0).getGameDate().plusYears(1))).collect(Collectors.toList());

        float betLevel = bettingLevel / 100;
        LocalDateTime currentDate = matches.get(0).getGameDate();
        LocalDate localDate = currentDate.toLocalDate();
        float betAmount = startingBank * betLevel;
        int betOnGameCount = 0;
        int wins = 0;

        float bestBankResult = startingBank;
        int bestBetMargin = 0;
        int bestLookBack = 0;

        System.out.println("Draw Test 2");

        int i = 0;
        // Ends when a window holds no matches; i counts the windows processed.
        while (matchesFiltered.size() > 0) {
            i++;
            for (int lookBack = 4; lookBack < 25; lookBack++) {
                for (int betMargin = 1; betMargin < 35; betMargin ++ ) {
                    float betMarginDecimal = 1 + (((float) betMargin) / 100);

                    float bank = startingBank;
                    // currentDate is the first match of the whole list, so in every later window
                    // the first match counts as a new day and the stake is set from the bank.
                    localDate = currentDate.toLocalDate();
                    betAmount = bank * betLevel;
                    betOnGameCount = 0;
                    wins = 0;
                    for (SoccerMatch match : matchesFiltered) {
                        if (match.getHomeScore() >= 0 && match.getAwayScore() >= 0) {
                            // History comes only from earlier matches in the same window, so it
                            // resets every year. Sorted newest first, limit keeps the latest
                            // lookBack matches.
                            List<SoccerMatch> homeMatches = matchesFiltered.stream().filter(
                                    p -> (p.getGameDate().isBefore(match.getGameDate())
                                            && p.getHomeTeam().getTeamId() == match.getHomeTeam().getTeamId())
                            ).sorted((p1, p2) -> p2.getGameDate().compareTo(p1.getGameDate())).limit(lookBack).collect(Collectors.toList());
                            List<SoccerMatch> awayMatches = matchesFiltered.stream().filter(
                                    p -> (p.getGameDate().isBefore(match.getGameDate())
                                            && p.getAwayTeam().getTeamId() == match.getAwayTeam().getTeamId())
                            ).sorted((p1, p2) -> p2.getGameDate().compareTo(p1.getGameDate())).limit(lookBack).collect(Collectors.toList());

                            // A draw is a match whose two scores are equal.
                            long hemmaLika = homeMatches.stream().filter(p -> p.getHomeScore() == p.getAwayScore()).count();
                            long bortaLika = awayMatches.stream().filter(p -> p.getAwayScore() == p.getHomeScore()).count();

                            // 2 draws in 5 home games plus 1 in 4 away games give 3/9, about
                            // 33.3%, so fair odds of 3.0; with margin 10 the bet needs oddsX of at
                            // least 3.3. With no history this is 0/0, which is NaN, so no bet is
                            // made.
                            float drawWinPercent = ((float) hemmaLika + bortaLika) / Float.valueOf(homeMatches.size() + awayMatches.size()) * 100;
                            float drawOdds = 100 / drawWinPercent;

                            if (localDate.isBefore(match.getGameDate().toLocalDate())) {
                                // New day, recalculate the bet amount from the current bank
                                betAmount = bank * betLevel;

                                localDate = match.getGameDate().toLocalDate();
                            }

                            if ((drawOdds * betMarginDecimal) <= match.getOddsX()) {
                                betOnGameCount++;

                                bank -= betAmount;

                                if (match.getAwayScore() == match.getHomeScore()) {
                                    wins++;
                                    bank += match.getOddsX() * betAmount;
                                }
                            }
                        }
                    }
                    // Only profitable runs are recorded; a run that ends level or down leaves no
                    // trace.
                    if (bank > startingBank) {
                        // Copies are needed because the lambda below may only capture effectively
                        // final locals.
                        int lookBack2 = lookBack;
                        int betMargin2 = betMargin;
                        Optional<results> found = possitiveResults.stream().filter(
                                r -> r.getLookback() == lookBack2 && r.getMargin() == betMargin2).findFirst();
                        if (found.isPresent()) {
                            results results1 = found.get();
                            results1.addCount();
                            // Averaging with only the latest bank gives later windows more weight:
                            // 1200, then 1100, gives 1150; a third 1300 gives 1225.
                            results1.addBank(bank);
                        } else {
                            possitiveResults.add(new results(lookBack, betMargin, bank));
                        }
                    }
                }
            }
            // Move on to the next one-year period
            LocalDateTime nextStartDate = matchesFiltered.get(0).getGameDate().plusYears(1);
            LocalDateTime nextEndDate = nextStartDate.plusYears(1);
            matchesFiltered.clear();
            matchesFiltered = matches.stream().filter(p ->
                    (p.getGameDate().isAfter(nextStartDate) || p.getGameDate().equals(nextStartDate)) &&
                            p.getGameDate().isBefore(nextEndDate)).collect(Collectors.toList());
        }

        // Pairs that were profitable in more windows come first; ties are broken by the higher
        // average bank.
        Collections.sort(possitiveResults);

        for (results res: possitiveResults) {
            System.out.println("Lookback " + res.getLookback() + " and margin " + res.getMargin() + " At count " + res.getCount() + " of " + i + " with bank: " + res.getBank());
        }
    }

    public ArrayList<SoccerMatch> getMatches() {
        ArrayList<SoccerMatch> result = new ArrayList<>();
        String sql = "SELECT res.*, hTeam.name as homeTeamName, aTeam.name as awayTeamName FROM SoccerResults as res "
                + "Join Team as hTeam ON res.homeTeamId = hTeam.id " + "Join Team as aTeam ON res.awayTeamId = aTeam.id "
                + "WHERE res.leagueId = ? ORDER BY gameDate ASC";

        try {
            PreparedStatement stat = getConnection().prepareStatement(sql);
            stat.setInt(1, leagueId);
            result.addAll(getMatches(stat));

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Stores how often one lookback and margin pair was profitable and the averaged bank it
     * reached.
     */
    public class results implements Comparable<results> {
        int lookback;
        int margin;
        int count;
        float bank;

        /**
         * count starts at 1 for the window that created the entry.
         */
        public results(int lookback, int margin, float bank) {
            this.lookback = lookback;
            this.margin = margin;
            this.bank = bank;
            this.count = 1;
        }

        public float getBank() {
            return bank;
        }

        public void addBank(float bank) {
            this.bank = (this.bank + bank) / 2;
        }

        public void addCount() {
            this.count++;
        }

        public int getCount() {
            return count;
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

        /**
         * Orders by count descending, then by bank descending, and returns 0 only when both are
         * equal.
         */
        @Override
        public int compareTo(results res) {
            int returnValue = 0;
            if (this.count > res.getCount()) {
                returnValue = -1;
            } else if (this.count == res.getCount()) {
                if (this.bank > res.getBank()) {
                    returnValue = -1;
                } else if (this.bank < res.getBank()) {
                    returnValue = 1;
                } else {
                    returnValue = 0;
                }
            } else if (this.count < res.getCount()) {
                returnValue = 1;
            }
            return returnValue;
        }
    }

}
