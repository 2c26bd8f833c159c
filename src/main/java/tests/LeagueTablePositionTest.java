/*
 * Runs a diagnostic for the league named "championship". For each season except the first after
 * sorting, it walks the season's matches in date order and rebuilds the table from the games
 * played before each match. For each match it takes the gap between the two teams' table positions
 * and averages the goals in earlier games that had the same gap. It prints the match when that
 * average differs from the league's average goals by more than 0.5.
 */
package tests;

import data.TestDatabase;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import objects.SoccerMatch;

import tests.objects.LeagueDTO;
import tests.objects.Standing;

public class LeagueTablePositionTest extends TestClass {
    @Override
    public void runTest() {
        List<LeagueDTO> prioLeagues = TestDatabase.getInstance().getPrioLeagues();

        for (LeagueDTO league : prioLeagues) {
            // Only the league with this exact name is tested, and the other prio leagues are
            // ignored.
            if (league.getName().equals("championship")) {
                runLeagueTest(league);
            }
        }
    }

    private void runLeagueTest(LeagueDTO league) {

        getMatches(league);
    }

    private void getMatches(LeagueDTO league) {
        List<SoccerMatch> matches = TestDatabase.getInstance().getMatches(league);
        // Season strings sort lexically, and subList(1, …) below drops the first of them.
        List<String> seasons = matches.stream().map(SoccerMatch::getSeason).distinct().sorted().toList();

        // remove first
        for (String season : seasons.subList(1, seasons.size())) {
            List<SoccerMatch> seasonMatches = matches.stream().filter(p -> p.getSeason().equals(season)).toList();
            // The thirds worked out here appear only in the printed line and never affect which
            // matches are reported.
            Map<String, Integer> intervals = getIntervals(seasonMatches);
            // A match is reported only once the home team has played at least this many games in
            // the season.
            int skipFirstXMatches = 10;
            int currentMatch = 0;
            int testValue = 0;

            seasonMatches = seasonMatches.stream().sorted((m1, m2) -> m1.getGameDate().compareTo(m2.getGameDate())).toList();
            for (SoccerMatch match : seasonMatches) {
                // Only matches on earlier dates feed the table, so games on the same day never
                // affect each other. The table is then sorted by points, highest first, so index 0
                // is the top position.
                List<Standing> standings = getStandings(seasonMatches.stream().filter(p -> p.getGameDate().isBefore(match.getGameDate())).toList());
                standings = standings.stream().sorted((s1, s2) -> Integer.compare(s2.getPoints(), s1.getPoints())).toList();

                Optional<Standing> homeTeamStanding = standings.stream().filter(p -> p.getTeamName().equals(match.getHomeTeam().getTeamName())).findFirst();
                Optional<Standing> awayTeamStanding  = standings.stream().filter(p -> p.getTeamName().equals(match.getAwayTeam().getTeamName())).findFirst();

                // Skips the match when either team has no earlier game this season or the home
                // team is still under the games-played threshold.
                if (!homeTeamStanding.isPresent() || !awayTeamStanding.isPresent() || homeTeamStanding.get().getGamesPlayed() < skipFirstXMatches) {
                    continue;
                }

                Standing hts = homeTeamStanding.get();
                Standing ats = awayTeamStanding.get();

                int homeTeamPosition = standings.indexOf(hts);
                int awayTeamPosition = standings.indexOf(ats);
                // This history covers every season of the league, not just the current one, so the
                // average gap is measured over all earlier games.
                List<SoccerMatch> matchesBefore = matches.stream().filter(p -> p.getGameDate().isBefore(match.getGameDate())).toList();
                matchesBefore = matchesBefore.stream().sorted((m1, m2) -> m1.getGameDate().compareTo(m2.getGameDate())).toList();

                // The gap is unsigned: positions 2 and 7 give 5, and so do positions 7 and 2.
                float avgGoals = getAvgGoalsWithSameDiff(matchesBefore, Math.abs(homeTeamPosition - awayTeamPosition));

                List<Float> leagueAvarages = TestDatabase.getInstance().getLeagueAvarages(match.getHomeTeam().getTeamLeagueId(), match.getHomeTeam().getCountryId(), match.getGameDate().format(DateTimeFormatter.BASIC_ISO_DATE));

                // Compares against the sum of the first two league averages. For example, an
                // average of 3.1 against 1.4 + 1.1 = 2.5 differs by 0.6 and is printed.
                if (Math.abs(avgGoals - (leagueAvarages.get(0) + leagueAvarages.get(1))) > .5) {
                    System.out.println(String.format("%s homeTeam: %s (%s) - awayTeam: %s (%s) Avg goals with diff %s is %s and leagueAvg is %s makes diff %s intervals is low %s mid %s high %s", match.getGameDate(), match.getHomeTeam().getTeamName(), homeTeamPosition, match.getAwayTeam().getTeamName(), awayTeamPosition, Math.abs(homeTeamPosition - awayTeamPosition), avgGoals, (leagueAvarages.get(0) + leagueAvarages.get(1)), (avgGoals - (leagueAvarages.get(0) + leagueAvarages.get(1))), intervals.get("Low"), intervals.get("Low") + intervals.get("Mid"), intervals.get("Low") + intervals.get("Mid") + intervals.get("High")));
                }
            }
        }
    }

    /**
     * Replays the matches in the order given and keeps a running points table. It averages the
     * total goals of games whose teams sat exactly placementDiff places apart before kickoff.
     */
    private float getAvgGoalsWithSameDiff(List<SoccerMatch> matchesBefore, int placementDiff) {
        List<Standing> tempStanding = new ArrayList<>();
        float result = 0;
        int matchedMatches = 0;
        for (SoccerMatch match : matchesBefore) {
            Optional<Standing> homeTeamStanding = tempStanding.stream().filter(ts -> ts.getTeamName().equals(match.getHomeTeam().getTeamName())).findFirst();
            Optional<Standing> awayTeamStanding  = tempStanding.stream().filter(ts -> ts.getTeamName().equals(match.getAwayTeam().getTeamName())).findFirst();

            // A game counts only when both teams already have an entry, so each team's first game
            // in the list is never measured.
            if (homeTeamStanding.isPresent() && awayTeamStanding.isPresent()) {
                int homeTeamPosition = tempStanding.indexOf(homeTeamStanding.get());
                int awayTeamPosition = tempStanding.indexOf(awayTeamStanding.get());
                int diff = Math.abs(homeTeamPosition - awayTeamPosition);

                if (diff == placementDiff) {
                    matchedMatches++;
                    result += match.getHomeScore() + match.getAwayScore();
                }
            }

            // The table is updated after the gap is measured, so a match's own result never
            // affects its own gap.
            updateStanding(tempStanding, match, tempStanding.stream().filter(p -> p.getTeamName().equals(match.getHomeTeam().getTeamName())).findFirst(), tempStanding.stream().filter(p -> p.getTeamName().equals(match.getAwayTeam().getTeamName())).findFirst());

            // List.sort is stable, so teams level on points keep their earlier relative order.
            tempStanding.sort((s1, s2) -> Integer.compare(s2.getPoints(), s1.getPoints()));
        }


        // Returns 0 when no game matched, which avoids dividing by zero.
        return matchedMatches > 0 ? result / matchedMatches : 0;
    }

    /**
     * Splits the teams into low, mid and high thirds. For example, 24 teams give 8/8/8 and 20
     * teams give 6/7/6.
     */
    private Map<String, Integer> getIntervals(List<SoccerMatch> seasonMatches) {
        Map<String, Integer> result = new HashMap<>();

        // Teams are counted from home appearances only.
        List<String> teams = seasonMatches.stream().map(m -> m.getHomeTeam().getTeamName()).distinct().toList();

        result.put("Low", (int) Math.floor(teams.size()/3.0));
        result.put("Mid", (int) Math.ceil(teams.size()/3.0));
        result.put("High", (int) Math.floor(teams.size()/3.0));

        return result;
    }
}
