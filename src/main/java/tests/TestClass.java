/*
 * Back-tests simple 1X2 betting strategies on stored soccer results and builds league tables.
 * CalculateLookback loads a league's matches from a date window through getMatches. Then
 * recalcHome, recalcDraw and recalcAway each replay those matches for every pair of lookback count
 * and margin percent, staking a share of the bank and keeping the most profitable pair in the
 * best* fields. The three recalc methods share and clear possitiveResults, so they must run one
 * after another, and they read startingBank and bettingLevel, which setup has to fill first.
 * getStandings, updateStanding and getMatchesOrderedBySeason turn match lists into per-team tables
 * and per-season groups.
 */
package tests;

import com.google.common.collect.Lists;

import data.GuiMysql;
import data.TestDatabase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import objects.League;
import objects.SoccerMatch;
import objects.Team;
import objects.bets.AsianHandicap;

import tests.objects.LeagueDTO;
import tests.objects.Standing;

/**
 * Subclasses supply runTest; the fields below hold the parameters from setup and the best strategy
 * found per outcome.
 */
public abstract class TestClass {

    String date;
    float startingBank;
    // how many percent of the current bank to place on this bet
    float bettingLevel;
    /**
     * Set by setup; the recalc methods loop over their own local margin values instead of reading
     * this field.
     */
    float betMargin;
    /**
     * Set by setup; the recalc methods use their own local lookback loop instead.
     */
    int lookBack;
    int sportId;
    int countryId;
    int leagueId;

    /**
     * Best lookback and margin per outcome from the last recalc; each recalc resets its pair to 0,
     * and it stays 0 when no pair ends above startingBank.
     */
    protected int bestAwayLookback;
    protected int bestAwayMargin;
    protected int bestDrawMargin;
    protected int bestDrawLookback;
    protected int bestHomeMargin;
    protected int bestHomeLookback;

    /**
     * Bank reached by the chosen pair per outcome; CalculateLookback resets these to startingBank
     * before recalculating, so with no profitable pair they stay equal to it.
     */
    protected float bestDrawBank;
    protected float bestAwayBank;
    protected float bestHomeBank;

    /**
     * Scratch list of profitable lookback/margin pairs, shared by the three recalc methods and
     * cleared at the start of each.
     */
    ArrayList<results> possitiveResults = new ArrayList<>();

    abstract public void runTest();

    /**
     * Runs the prepared query and maps each row to a SoccerMatch with fresh home and away Team
     * objects; both teams get the row's leagueId and countryId. On SQLException the stack trace is
     * printed and the rows read so far are returned, so a failure yields a shorter or empty list
     * rather than an exception. The caller keeps ownership of the statement and closes it.
     */
    public ArrayList<SoccerMatch> getMatches(PreparedStatement stmt) {
        ArrayList<SoccerMatch> matches = Lists.newArrayList();

        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            while (rs.next()) {
                SoccerMatch sm = new SoccerMatch();
                Team homeTeam = new Team();
                Team awayTeam = new Team();

                homeTeam.setTeamId(rs.getInt("homeTeamId"));
                awayTeam.setTeamId(rs.getInt("awayTeamId"));

                homeTeam.setTeamName(rs.getString("homeTeamName"));
                awayTeam.setTeamName(rs.getString("awayTeamName"));

                homeTeam.setTeamLeagueId(rs.getInt("leagueId"));
                awayTeam.setTeamLeagueId(rs.getInt("leagueId"));

                homeTeam.setCountryId(rs.getInt("countryId"));
                awayTeam.setCountryId(rs.getInt("countryId"));

                sm.setAwayScore(rs.getInt("awayScore"));
                sm.setHomeScore(rs.getInt("homeScore"));

                sm.setHomeTeam(homeTeam);
                sm.setAwayTeam(awayTeam);

                sm.setMatchId(rs.getInt("id"));

                sm.setOdds1(rs.getFloat("odds1"));
                sm.setOddsX(rs.getFloat("oddsX"));
                sm.setOdds2(rs.getFloat("odds2"));

                // gameDate must be an ISO-8601 local date-time such as 2020-05-01T15:00, or
                // LocalDateTime.parse throws DateTimeParseException, which the SQLException
                // handler does not catch.
                sm.setGameDate(LocalDateTime.parse(rs.getString("gameDate")));
                sm.setSeason(rs.getString("season"));

                matches.add(sm);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return matches;
    }

    /**
     * Stores the run parameters. betMargin, countryId and leagueId are auto-unboxed, so passing
     * null for any of them throws NullPointerException. Must run before the recalc methods, which
     * read startingBank and bettingLevel.
     */
    public void setup(String date,  float startingBank, float bettingLevel, Float betMargin, int lookBack, int sportId,
            Integer countryId, Integer leagueId) {
        this.startingBank = startingBank;
        this.bettingLevel = bettingLevel;
        this.betMargin = betMargin;
        this.lookBack = lookBack;
        this.sportId = sportId;
        this.countryId = countryId;
        this.leagueId = leagueId;
        this.date = date;
    }

    /**
     * Each call asks the GuiMysql singleton for its connection; nothing in this class closes it.
     */
    public Connection getConnection() {
        return GuiMysql.getInstance().getDbConnection();
    }

    /**
     * Looks up the league for the leagueId stored by setup.
     */
    public League getLeagueInfoById() {
        return GuiMysql.getInstance().getLeagueInfo(leagueId);
    }

    public League getLeagueInfoByName(String leagueName) {
        return GuiMysql.getInstance().getLeagueInfo(leagueName);
    }

    /**
     * Loads the given league's matches whose calendar day lies strictly between date minus
     * daysToCheck and date, oldest first, and runs the three recalc methods on them. Both bounds
     * are exclusive: with date 2021-03-10 and daysToCheck 7, days 2021-03-04 through 2021-03-09
     * are included. If no rows come back, the best* fields keep their earlier values.
     */
    public void CalculateLookback(int leagueId, LocalDateTime date, int daysToCheck) {
        LocalDateTime startDate = date.minusDays(daysToCheck);

        String sql = "SELECT res.*, hTeam.name as homeTeamName, aTeam.name as awayTeamName FROM SoccerResults as res "
                + "Join Team as hTeam ON res.homeTeamId = hTeam.id " + "Join Team as aTeam ON res.awayTeamId = aTeam.id "
                + "WHERE res.leagueId = ? " + "AND DATE(gameDate) < ? "
                + "AND DATE(gameDate) > ? " + "ORDER BY gameDate ASC";
        try {
            PreparedStatement stmt = this.getConnection().prepareStatement(sql);
            stmt.setInt(1, leagueId);
            // Dates are bound as yyyy-MM-dd strings to compare with DATE(gameDate); the time part
            // of date is ignored.
            stmt.setString(2, date.format(DateTimeFormatter.ISO_DATE));
            stmt.setString(3, startDate.format(DateTimeFormatter.ISO_DATE));

            ArrayList<SoccerMatch> matches = getMatches(stmt);
            // Closed only after getMatches has read all rows, since closing a statement also
            // closes its result set.
            stmt.close();

            // Banks are reset before each recalc so a recalc that finds no profitable pair leaves
            // its bank at startingBank.
            if (matches.size() > 0) {
                bestHomeBank = startingBank;
                bestDrawBank = startingBank;
                bestAwayBank = startingBank;
                recalcHome(matches);
                recalcDraw(matches);
                recalcAway(matches);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void placeAsianLinesBet(SoccerMatch soccerMatch, AsianHandicap bet) {

    }

    /**
     * Grid-searches lookback 4 to 24 and margin 4 to 34 percent, 651 pairs, replaying all matches
     * for each pair with a fresh bank of startingBank. For each finished match it estimates a fair
     * home price from the home team's recent home games and the away team's recent away games. It
     * bets on the home win when odds1 is at least that price times (1 + margin/100). Pairs ending
     * above startingBank go into possitiveResults, and the top-ranked one is written to the
     * bestHome fields. matches must be non-empty and ordered by gameDate.
     */
    private void recalcHome(ArrayList<SoccerMatch> matches) {
        float betAmount;
        LocalDateTime currentDate;
        LocalDate localDate;
        float bank;
        float homeOdds;
        float betMarginDecimal;
        float betLevel;
        List<SoccerMatch> homeMatches;
        List<SoccerMatch> awayMatches;
        long hemmaVinster;
        long bortaForluster;
        float homeWinPercent;

        // om värdet på banken är mindre än noll behöver vi starta om.
        if (bestHomeBank < 0) {
            bestHomeBank = startingBank;
        }

        bestHomeLookback = 0;
        bestHomeMargin = 0;
        // bettingLevel is a percentage: 2 becomes 0.02, so a bank of 1000 stakes 20.
        betLevel = bettingLevel / 100;

        // The first match is the earliest, so the daily stake starts on its day.
        currentDate = matches.get(0).getGameDate();
        localDate = currentDate.toLocalDate();
        betAmount = startingBank * betLevel;
        // Cleared because recalcDraw and recalcAway fill the same list.
        possitiveResults.clear();

        // Loop variables shadow the lookBack and betMargin fields, which stay unchanged.
        for (int lookBack = 4; lookBack < 25; lookBack++) { //Lookbacks
            for (int betMargin = 4; betMargin < 35; betMargin++) { // Marginaler
                // Margin 10 gives 1.10, so a fair price of 2.0 needs bookmaker odds of at least
                // 2.2.
                betMarginDecimal = 1.0f + (betMargin / 100.0f);
                // Each pair starts a fresh replay from startingBank on the first match's day.
                bank = startingBank;
                localDate = currentDate.toLocalDate();
                betAmount = bank * betLevel;

                for (SoccerMatch match : matches) {
                    // Matches with a negative score are skipped here, so they neither bet nor
                    // advance the daily stake.
                    if (match.getHomeScore() >= 0 && match.getAwayScore() >= 0) {

                        // Copied into a final local so the stream's limit can use it.
                        final int count = lookBack;
                        // Matches arrive sorted by gameDate ascending, so they are sorted newest
                        // first before limit(count) keeps the most recent ones of this home team.
                        homeMatches = matches.stream().filter(
                                p -> p.getGameDate().isBefore(match.getGameDate())
                                && p.getHomeTeam().getTeamId() == match.getHomeTeam().getTeamId())
                                .sorted((p1, p2) -> p2.getGameDate().compareTo(p1.getGameDate())).limit(count).collect(Collectors.toList());
                        // Same selection for the away team's most recent away games; only matches
                        // with an earlier gameDate count, so the match itself and later results
                        // never enter the estimate.
                        awayMatches = matches.stream().filter(
                                p -> p.getGameDate().isBefore(match.getGameDate())
                                && p.getAwayTeam().getTeamId() == match.getAwayTeam().getTeamId())
                                .sorted((p1, p2) -> p2.getGameDate().compareTo(p1.getGameDate())).limit(count).collect(Collectors.toList());

                        // Away games lost by the away team count as evidence for a home win,
                        // alongside the home team's home wins.
                        hemmaVinster = homeMatches.stream().filter(p -> p.getHomeScore() > p.getAwayScore()).count();
                        bortaForluster = awayMatches.stream().filter(p -> p.getAwayScore() < p.getHomeScore()).count();
                        // Share of favourable results across both histories: 3 home wins out of 5
                        // and 2 away losses out of 5 give 5/10 = 50 percent, so homeOdds below is
                        // 2.0.
                        homeWinPercent = ((hemmaVinster + bortaForluster) / Float.valueOf(homeMatches.size() + awayMatches.size())) * 100.0f;
                        homeOdds = 100.0f / homeWinPercent;

                        // vi ska bara placera bet en gång per dag.
                        if (localDate.isBefore(match.getGameDate().toLocalDate())) {
                            betAmount = bank * betLevel;
                            localDate = match.getGameDate().toLocalDate();
                        }

                        // Bank 1000, stake 20, odds1 2.3 above the 2.2 threshold: the bank drops
                        // to 980 and, on a home win, rises by 46 to 1026.
                        if (homeOdds * betMarginDecimal <= match.getOdds1()) {
                            bank -= betAmount; // subtract the betAmount

                            if (match.getHomeScore() > match.getAwayScore()) {
                                // vi vann matchen och sätter den expecterade vinsten
                                // till banken
                                bank += betAmount * match.getOdds1();
                            }
                        }
                    }
                }

                // Only pairs that finish with a profit are recorded; an existing entry for the
                // same pair is updated rather than duplicated.
                if (bank > startingBank) {
                    int lookBack2 = lookBack;
                    int betMargin2 = betMargin;
                    Optional<results> found = possitiveResults.stream().filter(r -> r.getLookback() == lookBack2 && r.getMargin() == betMargin2).findFirst();
                    if (found.isPresent()) {
                        results results = found.get();
                        results.addCount();
                        results.addBank(bank);
                    } else {
                        possitiveResults.add(new results(lookBack, betMargin, bank));
                    }
                }
            }
        }

        // results sort by count, then bank, both descending, so index 0 is the best pair.
        Collections.sort(possitiveResults);
        // With no profitable pair the bestHome lookback and margin stay 0.
        if (possitiveResults.size() > 0) {
            results res = possitiveResults.get(0);

            bestHomeLookback = res.getLookback();
            bestHomeMargin = res.getMargin();
            bestHomeBank = res.getBank();
        }
    }

    /**
     * Same grid search and replay as recalcHome, but the price comes from draws in the home team's
     * recent home games and the away team's recent away games. Bets are placed against oddsX and
     * win when the scores are equal; the outcome goes to the bestDraw fields.
     */
    private void recalcDraw(ArrayList<SoccerMatch> matches) {
        float betAmount;
        LocalDateTime currentDate;
        LocalDate localDate;
        float bank;
        float drawOdds;
        float betMarginDecimal;
        float betLevel;
        List<SoccerMatch> homeMatches;
        List<SoccerMatch> awayMatches;
        long hemmaLika;
        long bortaLika;

        float drawPercent;

        // om värdet på banken är mindre än noll behöver vi starta om.
        if (bestDrawBank < 0) {
            bestDrawBank = startingBank;
        }

        bestDrawLookback = 0;
        bestDrawMargin = 0;
        betLevel = bettingLevel / 100;

        currentDate = matches.get(0).getGameDate();
        localDate = currentDate.toLocalDate();
        betAmount = startingBank * betLevel;
        // Clears the entries left by recalcHome before collecting draw results.
        possitiveResults.clear();

        for (int lookBack = 4; lookBack < 25; lookBack++) { //Lookbacks
            for (int betMargin = 4; betMargin < 35; betMargin++) { // Marginaler
                betMarginDecimal = 1.0f + (betMargin / 100.0f);
                bank = startingBank;
                localDate = currentDate.toLocalDate();
                betAmount = bank * betLevel;

                for (SoccerMatch match : matches) {
                    if (match.getHomeScore() >= 0 && match.getAwayScore() >= 0) {
                        final int count = lookBack;
                        homeMatches = matches.stream().filter(
                                p -> p.getGameDate().isBefore(match.getGameDate())
                                && p.getHomeTeam().getTeamId() == match.getHomeTeam().getTeamId())
                                .sorted((p1, p2) -> p2.getGameDate().compareTo(p1.getGameDate())).limit(count).collect(Collectors.toList());
                        awayMatches = matches.stream().filter(
                                p -> p.getGameDate().isBefore(match.getGameDate())
                                && p.getAwayTeam().getTeamId() == match.getAwayTeam().getTeamId())
                                .sorted((p1, p2) -> p2.getGameDate().compareTo(p1.getGameDate())).limit(count).collect(Collectors.toList());

                        hemmaLika = homeMatches.stream().filter(p -> p.getHomeScore() == p.getAwayScore()).count();
                        bortaLika = awayMatches.stream().filter(p -> p.getAwayScore() == p.getHomeScore()).count();
                        // 2 draws out of 4 home games and 1 out of 4 away games give 3/8 = 37.5
                        // percent and a fair price of about 2.67; with margin 5 a bet needs oddsX
                        // of at least 2.8.
                        drawPercent = ((hemmaLika + bortaLika) / Float.valueOf(homeMatches.size() + awayMatches.size())) * 100.0f;
                        drawOdds = 100.0f / drawPercent;

                        // vi ska bara placera bet en gång per dag.
                        if (localDate.isBefore(match.getGameDate().toLocalDate())) {
                            betAmount = bank * betLevel;
                            localDate = match.getGameDate().toLocalDate();
                        }

                        // The stake is lost unless the match ends level, in which case stake times
                        // oddsX comes back.
                        if (drawOdds * betMarginDecimal <= match.getOddsX()) {
                            bank -= betAmount; // subtract the betAmount

                            if (match.getHomeScore() == match.getAwayScore()) {
                                // vi vann matchen och sätter den expecterade vinsten
                                // till banken
                                bank += betAmount * match.getOddsX();
                            }
                        }
                    }
                }

                if (bank > startingBank) {
                    int lookBack2 = lookBack;
                    int betMargin2 = betMargin;
                    Optional<results> found = possitiveResults.stream().filter(r -> r.getLookback() == lookBack2 && r.getMargin() == betMargin2).findFirst();
                    if (found.isPresent()) {
                        results results = found.get();
                        results.addCount();
                        results.addBank(bank);
                    } else {
                        possitiveResults.add(new results(lookBack, betMargin, bank));
                    }
                }
            }
        }

        Collections.sort(possitiveResults);
        if (possitiveResults.size() > 0) {
            results res = possitiveResults.get(0);

            bestDrawLookback = res.getLookback();
            bestDrawMargin = res.getMargin();
            bestDrawBank = res.getBank();
        }
    }

    /**
     * Mirror of recalcHome for the away win. The home team's home losses and the away team's away
     * wins give the price, bets are matched against odds2, and a win needs more away goals; the
     * outcome lands in the bestAway fields.
     */
    private void recalcAway(ArrayList<SoccerMatch> matches) {
        float betAmount;
        LocalDateTime currentDate;
        LocalDate localDate;
        float bank;
        float awayOdds;
        float betMarginDecimal;
        float betLevel;
        List<SoccerMatch> homeMatches;
        List<SoccerMatch> awayMatches;
        long hemmaForluster;
        long bortaVinster;
        float awayWinPercent;

        // om värdet på banken är mindre än noll behöver vi starta om.
        if (bestAwayBank < 0) {
            bestAwayBank = startingBank;
        }

        bestAwayLookback = 0;
        bestAwayMargin = 0;
        betLevel = bettingLevel / 100;

        currentDate = matches.get(0).getGameDate();
        localDate = currentDate.toLocalDate();
        betAmount = startingBank * betLevel;
        possitiveResults.clear();

        for (int lookBack = 4; lookBack < 25; lookBack++) { //Lookbacks
            for (int betMargin = 4; betMargin < 35; betMargin++) { // Marginaler
                betMarginDecimal = 1.0f + (betMargin / 100.0f);
                bank = startingBank;
                localDate = currentDate.toLocalDate();
                betAmount = bank * betLevel;

                for (SoccerMatch match : matches) {
                    if (match.getHomeScore() >= 0 && match.getAwayScore() >= 0) {

                        final int count = lookBack;
                        homeMatches = matches.stream().filter(
                                p -> p.getGameDate().isBefore(match.getGameDate())
                                && p.getHomeTeam().getTeamId() == match.getHomeTeam().getTeamId())
                                .sorted((p1, p2) -> p2.getGameDate().compareTo(p1.getGameDate())).limit(count).collect(Collectors.toList());
                        awayMatches = matches.stream().filter(
                                p -> p.getGameDate().isBefore(match.getGameDate())
                                && p.getAwayTeam().getTeamId() == match.getAwayTeam().getTeamId())
                                .sorted((p1, p2) -> p2.getGameDate().compareTo(p1.getGameDate())).limit(count).collect(Collectors.toList());

                        hemmaForluster = homeMatches.stream().filter(p -> p.getHomeScore() < p.getAwayScore()).count();
                        bortaVinster = awayMatches.stream().filter(p -> p.getAwayScore() > p.getHomeScore()).count();
                        // 4 home losses and 4 away wins out of 10 games each give 8/20 = 40
                        // percent and a fair price of 2.5; with margin 20 a bet needs odds2 of at
                        // least 3.0.
                        awayWinPercent = ((hemmaForluster + bortaVinster) / Float.valueOf(homeMatches.size() + awayMatches.size())) * 100.0f;
                        awayOdds = 100.0f / awayWinPercent;

                        // vi ska bara placera bet en gång per dag.
                        if (localDate.isBefore(match.getGameDate().toLocalDate())) {
                            betAmount = bank * betLevel;
                            localDate = match.getGameDate().toLocalDate();
                        }

                        if (awayOdds * betMarginDecimal <= match.getOdds2()) {
                            bank -= betAmount; // subtract the betAmount

                            if (match.getHomeScore() < match.getAwayScore()) {
                                // vi vann matchen och sätter den expecterade vinsten
                                // till banken
                                bank += betAmount * match.getOdds2();
                            }
                        }
                    }
                }

                if (bank > startingBank) {
                    int lookBack2 = lookBack;
                    int betMargin2 = betMargin;
                    Optional<results> found = possitiveResults.stream().filter(r -> r.getLookback() == lookBack2 && r.getMargin() == betMargin2).findFirst();
                    if (found.isPresent()) {
                        results results = found.get();
                        results.addCount();
                        results.addBank(bank);
                    } else {
                        possitiveResults.add(new results(lookBack, betMargin, bank));
                    }
                }
            }
        }

        // Same ranking as the other recalc methods; this runs last in CalculateLookback, so
        // possitiveResults afterwards holds the away results.
        Collections.sort(possitiveResults);
        if (possitiveResults.size() > 0) {
            results res = possitiveResults.get(0);

            bestAwayLookback = res.getLookback();
            bestAwayMargin = res.getMargin();
            bestAwayBank = res.getBank();
        }
    }

    /**
     * Builds a league table by folding each match into per-team Standing entries, created on a
     * team's first appearance. Teams are matched by name, not id, and matches are applied in list
     * order.
     */
    protected List<Standing> getStandings(List<SoccerMatch> seasonMatches) {
        List<Standing> result = new ArrayList<>();
        for (SoccerMatch match : seasonMatches) {
            Optional<Standing> homeTeam = result.stream().filter(p -> p.getTeamName().equals(match.getHomeTeam().getTeamName())).findFirst();
            Optional<Standing> awayTeam = result.stream().filter(p -> p.getTeamName().equals(match.getAwayTeam().getTeamName())).findFirst();

            updateStanding(result, match, homeTeam, awayTeam);
        }
        return result;
    }

    /**
     * Applies one result: a win adds 3 points, a draw 1 to each side and a loss none, and every
     * branch counts one game played. homeTeam and awayTeam must be the entries already in result
     * for the two names, or empty to have new ones appended. The Standing arguments follow the
     * order name, wins, draws, losses, points, games played, as the matching updates show.
     */
    protected void updateStanding(List<Standing> result, SoccerMatch match, Optional<Standing> homeTeam, Optional<Standing> awayTeam) {
        int homeScore = match.getHomeScore();
        int awayScore = match.getAwayScore();

        // update standings
        if (homeScore > awayScore) { //1
            // A home team seen for the first time is added with one win, 3 points and one game.
            homeTeam.ifPresentOrElse((ht) -> {
                // Add win and points
                ht.setWins(ht.getWins() + 1);
                ht.setGamesPlayed(ht.getGamesPlayed() + 1);
                ht.setPoints(ht.getPoints() + 3);
            }
                    , () -> {
                        // create current hometeam
                        result.add(new Standing(match.getHomeTeam().getTeamName(), 1, 0, 0, 3, 1));
                    });

            awayTeam.ifPresentOrElse((at) -> {
                // add Loss
                at.setLosses(at.getLosses() + 1);
                at.setGamesPlayed(at.getGamesPlayed() + 1);
            }
                    , () -> {
                        // create current away team
                        result.add(new Standing(match.getAwayTeam().getTeamName(), 0, 0, 1, 0, 1));
                    });
        } else if (homeScore == awayScore) { //X
            homeTeam.ifPresentOrElse((ht) -> {
                // Add Draw and 1 point
                ht.setDraws(ht.getDraws() + 1);
                ht.setGamesPlayed(ht.getGamesPlayed() + 1);
                ht.setPoints(ht.getPoints() + 1);
            }
                    , () -> {
                        // create current hometeam
                        result.add(new Standing(match.getHomeTeam().getTeamName(), 0, 1, 0, 1, 1));
                    });

            awayTeam.ifPresentOrElse((at) -> {
                // add draw and 1 point
                at.setDraws(at.getDraws() + 1);
                at.setGamesPlayed(at.getGamesPlayed() + 1);
                at.setPoints(at.getPoints() + 1);
            }
                    , () -> {
                        // create current away team
                        result.add(new Standing(match.getAwayTeam().getTeamName(), 0, 1, 0, 1, 1));
                    });
        } else if (homeScore < awayScore) { //2
            homeTeam.ifPresentOrElse((ht) -> {
                // add loss
                ht.setLosses(ht.getLosses() + 1);
                ht.setGamesPlayed(ht.getGamesPlayed() + 1);
            }
                    , () -> {
                        // create current hometeam
                        result.add(new Standing(match.getHomeTeam().getTeamName(), 0, 0, 1, 0, 1));
                    });

            awayTeam.ifPresentOrElse((at) -> {
                // add win and points
                at.setWins(at.getWins() + 1);
                at.setGamesPlayed(at.getGamesPlayed() + 1);
                at.setPoints(at.getPoints() + 3);
            }
                    , () -> {
                        // create current away team
                        result.add(new Standing(match.getAwayTeam().getTeamName(), 1, 0, 0, 3, 1));
                    });
        }
    }

    /**
     * Loads all matches for the league from TestDatabase and groups them by season, keeping the
     * loaded order within each season. Seasons are then reordered by key in descending string
     * order, so 2021 comes before 2020 and the returned LinkedHashMap iterates newest season first
     * when keys share one format.
     */
    protected LinkedHashMap<String, List<SoccerMatch>> getMatchesOrderedBySeason(LeagueDTO leagueDTO) {
        List<SoccerMatch> matches = TestDatabase.getInstance().getMatches(leagueDTO);
        LinkedHashMap<String, List<SoccerMatch>> matchesBySeason = new LinkedHashMap<>();
        matches.forEach(sm -> {
            // getOrDefault plus put creates the list on a season's first match and reuses it after
            // that.
            List<SoccerMatch> matchesInSeason = matchesBySeason.getOrDefault(sm.getSeason(), new ArrayList<>());
            matchesInSeason.add(sm);
            matchesBySeason.put(sm.getSeason(), matchesInSeason);
        });

        LinkedHashMap<String, List<SoccerMatch>> sortedMap = new LinkedHashMap<>();
        matchesBySeason.entrySet().stream()
                .sorted(Map.Entry.<String, List<SoccerMatch>>comparingByKey(Comparator.reverseOrder())).forEachOrdered(x -> sortedMap.put(x.getKey(), x.getValue()));

        return sortedMap;
    }

    /**
     * One profitable lookback/margin pair with how many times it was recorded and its bank; its
     * natural order ranks higher count first, then higher bank.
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
            // A new entry counts its first recording.
            this.count = 1;
        }

        public float getBank() {
            return bank;
        }

        /**
         * Averages with the stored bank pairwise, so later values weigh more: 1100 then 1200 gives
         * 1150, and adding 1300 gives 1225 rather than the mean 1200.
         */
        public void addBank(float bank) {
            this.bank = (this.bank + bank) / 2.0f;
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

        @Override
        public int compareTo(results res) {
            int returnValue = 0;

            if (count > res.getCount()) {
                returnValue = -1;
            } else if (count == res.getCount()) {
                if (bank > res.getBank()) {
                    returnValue = -1;
                } else if (bank < res.getBank()) {
                    returnValue = 1;
                } else {
                    returnValue = 0;
                }
            } else if (count < res.getCount()) {
                returnValue = 1;
            }

            return returnValue;
        }
    }
}
