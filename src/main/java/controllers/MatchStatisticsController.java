/*
 * A JavaFX controller that lists one day's priority matches and, when one is selected, builds a
 * statistics panel for it. The date picker's listener loads the list through GuiMysql, and the
 * list's selection listener clears MatchPanel and rebuilds it. The panel has four sections, and
 * each one runs a window size from 1 to 10. For each window it shows one value per team from
 * MatchStatSql and their difference. That difference is then checked against the results of every
 * league match, taken from a per-league cache in allMatches, to count wins, draws and losses among
 * league matches whose form gives the same difference.
 */
package controllers;

import data.GuiMysql;
import data.MatchStatSql;

import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import objects.OddsStat;
import objects.SoccerMatch;
import objects.Team;

/**
 * FXMLLoader creates this controller and injects its controls, and initialize then registers the
 * instance it created as the shared one.
 */
public class MatchStatisticsController implements Initializable {

    /**
     * Replaced in initialize by the controller that FXMLLoader creates.
     */
    private static MatchStatisticsController instance;

    /**
     * Double-checked creation on the class lock. A controller created here, before any FXML load,
     * has null controls because nothing has injected them, so it cannot run populateGamesList or
     * build a panel.
     */
    public static MatchStatisticsController getInstance(){
        if(instance == null){
            synchronized (MatchStatisticsController.class){
                if(instance==null){
                    instance=new MatchStatisticsController();
                }
            }
        }
        return instance;
    }

    @FXML
    public DatePicker datePicker;
    @FXML
    public ListView<SoccerMatch> MatchesListView;
    private SoccerMatch selectedMatch =null;

    public Pane MatchPanel;

    //baseFilterFactors
    Map<Integer, List<SoccerMatch>> allMatches = new HashMap<>();
    int currentLeagueId =-1;


    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Points the shared instance at the controller whose controls were injected, replacing any
        // bare instance that getInstance made earlier.
        instance=this;
        //create listener for listView of soccermatches for the selected day
        MatchesListView.getSelectionModel().selectedItemProperty().addListener(
                (ObservableValue<? extends SoccerMatch> ov, SoccerMatch old_val, SoccerMatch new_val)->{
                    // Clearing the list on a date change sets the selection to null, and this
                    // guard skips that case. Reselecting an equal match is skipped too. In both
                    // cases the panel from the earlier match stays on screen.
                    if(  !(new_val==null) && !(new_val.equals(old_val)) ){
                        ClearSelectedSoccerMatch();
                        UpdateSelectedSoccerMatch(new_val);
                    }
                });

        //create listener if date is changed. Reset list of soccer matches for selected days selection
        datePicker.valueProperty().addListener((ObservableValue<? extends LocalDate> ov, LocalDate old_val, LocalDate new_val) -> {
            // The two branches reload on a real date change or on the first date chosen. Clearing
            // the picker, where new_val is null, leaves the list as it is.
            if( !(old_val==null) && !(new_val==null) && !(new_val.isEqual(old_val)) ){
                populateGamesList(new_val);
            }else if(old_val==null && !(new_val==null)){
                populateGamesList(new_val);
            }
        });
    }

    // Populate games list
    private void populateGamesList(LocalDate date){
        // LocalDate.toString gives the ISO yyyy-MM-dd form, so the query gets a date string
        // without a time part.
        List<SoccerMatch> matches= GuiMysql.getInstance().getPrioMatchesByDate(date.toString());
        // The list is cleared before refilling, so matches from the previous day never mix with
        // the new day's.
        MatchesListView.getItems().clear();
        for(SoccerMatch match : matches){
            MatchesListView.getItems().add(match);
        }
    }

    //link selected game to soccerMatch variable to know for which game we need to load statistics
    private void UpdateSelectedSoccerMatch(SoccerMatch soccerMatch) {
        selectedMatch =soccerMatch;
        buildSoccerMatchAnalysisPanel(selectedMatch);
    }

    /**
     * Appends a panel to MatchPanel without clearing it, so the caller must clear first, as the
     * selection listener does. The work runs inside the listener call: 40 lookups in MatchStatSql
     * and 40 full-league scans, one of each per window and section, all finish before control
     * returns.
     */
    private void buildSoccerMatchAnalysisPanel(SoccerMatch match){

        VBox baseBox = new VBox();

        // The window size i in every loop runs from 1 to this value inclusive, so each column
        // shows ten rows below its header label.
        int limitNumerOfGames=10;

        HBox topRow = new HBox(10);
        HBox bottomRow = new HBox(10);

        baseBox.getChildren().add(topRow);
        baseBox.getChildren().add(bottomRow);

        // The first two loops fill topRow with six columns (home, away, compare, then three more
        // from the second loop). The last two loops fill bottomRow in the same way.
        MatchPanel.getChildren().add(baseBox);


        VBox scoringTotalBoxHome = new VBox();
        topRow.getChildren().add(scoringTotalBoxHome);
        scoringTotalBoxHome.getChildren().add(new Label("Result Home - Away goals"));

        VBox scoringTotalBoxAway = new VBox();
        topRow.getChildren().add(scoringTotalBoxAway);
        scoringTotalBoxAway.getChildren().add(new Label("Result Away - Home goals"));

        VBox resultBoxTotalScore = new VBox();
        Label resultingLabel = new Label("Result Compare Value");
        resultBoxTotalScore.getChildren().add(resultingLabel);
        topRow.getChildren().add(resultBoxTotalScore);


        // Each pass uses a window of the i most recent games. The home side uses its home games
        // (flag true) and the away side uses its away games (flag false).
        for(int i =1; i<=limitNumerOfGames; i++){

            HBox box = new HBox(5);
            box.getChildren().add(new Label(String.valueOf(i)));
            // ISO_LOCAL_DATE on the match's LocalDateTime keeps only yyyy-MM-dd and drops the
            // kick-off time before the query.
            int totalGoalResultHome = database.totalGoalResult(match.getHomeTeam().getTeamId(),match.getGameDate().format(DateTimeFormatter.ISO_LOCAL_DATE),true,i);
            box.getChildren().add(new Label(String.valueOf(totalGoalResultHome)));
            scoringTotalBoxHome.getChildren().add(box);

            HBox boxAway = new HBox(5);
            boxAway.getChildren().add(new Label(String.valueOf(i)));
            int totalGoalResultAway = database.totalGoalResult(match.getAwayTeam().getTeamId(),match.getGameDate().format(DateTimeFormatter.ISO_LOCAL_DATE),false,i);
            boxAway.getChildren().add(new Label(String.valueOf(totalGoalResultAway)));
            scoringTotalBoxAway.getChildren().add(boxAway);

            // Worked example: a home value of 5 and an away value of 2 give 3. Only league matches
            // whose own home-minus-away form, over the same i games, is exactly 3 go into the
            // counts.
            OddsStat totalGoalStat = statTotalGoalResult(totalGoalResultHome-totalGoalResultAway,match.getHomeTeam().getTeamLeagueId(),i,match.getGameDate());

            // The plain difference is followed by the OddsStat text and, in brackets, the average
            // total goals of the counted matches.
            resultBoxTotalScore.getChildren().add(new Label(String.valueOf(totalGoalResultHome-totalGoalResultAway) + totalGoalStat.toString() +
                    " ("+ totalGoalStat.getAvgGoalsScores() +")"));
        }

        //4 Stats -Goals scored home and away home
        VBox goalsScoredHomeAndAwayHome = new VBox();
        topRow.getChildren().add(goalsScoredHomeAndAwayHome);
        goalsScoredHomeAndAwayHome.getChildren().add(new Label("Goals Scored Total Home"));

        //5 Stats -Goals scored home and away away

        VBox goalsScoredHomeAndAwayAway = new VBox();
        topRow.getChildren().add(goalsScoredHomeAndAwayAway);
        goalsScoredHomeAndAwayAway.getChildren().add(new Label("Goals Scored Total Away"));

        //6 Stats -compare value home and awaygoals scored home and away
        VBox resultHomeAway = new VBox();
        resultHomeAway.getChildren().add(new Label("HomeVsAway Compare value"));
        topRow.getChildren().add(resultHomeAway);


        // Same window loop, but both teams use MatchStatSql.totalGoalResultHomeANDAway, which
        // returns a float rather than the int of the first section.
        for(int i =1; i<=limitNumerOfGames; i++){

            HBox box = new HBox(5);
            box.getChildren().add(new Label(String.valueOf(i)));
            // The same call serves both teams, and no home or away flag is passed.
            float totalGoalResultHomeANDAwayHome = database.totalGoalResultHomeANDAway(match.getHomeTeam().getTeamId(),match.getGameDate().format(DateTimeFormatter.ISO_LOCAL_DATE),i);
            box.getChildren().add(new Label(String.valueOf(totalGoalResultHomeANDAwayHome)));
            goalsScoredHomeAndAwayHome.getChildren().add(box);

            HBox boxAway = new HBox(5);
            boxAway.getChildren().add(new Label(String.valueOf(i)));
            float totalGoalResultHomeANDAwayAway = database.totalGoalResultHomeANDAway(match.getAwayTeam().getTeamId(),match.getGameDate().format(DateTimeFormatter.ISO_LOCAL_DATE),i);
            boxAway.getChildren().add(new Label(String.valueOf(totalGoalResultHomeANDAwayAway)));
            goalsScoredHomeAndAwayAway.getChildren().add(boxAway);


            // The shown difference keeps two decimals, but the league comparison uses Math.round
            // of it. So 2.4 − 0.9 = 1.5 is compared as 2, and −1.5 is compared as −1 because
            // rounding goes half up. This column shows no average, as
            // statSplitGoalResultHomeAndAway never adds goals.
            resultHomeAway.getChildren().add(new Label(String.format("%.2f",(totalGoalResultHomeANDAwayHome - totalGoalResultHomeANDAwayAway))+ " " +
                    statSplitGoalResultHomeAndAway(Math.round(totalGoalResultHomeANDAwayHome - totalGoalResultHomeANDAwayAway),match.getHomeTeam().getTeamLeagueId(),i,match.getGameDate()).toString()));
        }

        //1 Stats - goals scored HOme
        VBox goalsScoredLastXGamesHome = new VBox();
        bottomRow.getChildren().add(goalsScoredLastXGamesHome);
        goalsScoredLastXGamesHome.getChildren().add(new Label("Goals Scored Home"));

        //2 Stats - goals scored Away
        VBox goalsScoredLastXGamesAway = new VBox();
        bottomRow.getChildren().add(goalsScoredLastXGamesAway);
        goalsScoredLastXGamesAway.getChildren().add(new Label("Goals Scored Away"));

        //3 Stats - goals scored compare vale
        VBox goalsScoredLastXGamesCV = new VBox();
        goalsScoredLastXGamesCV.getChildren().add(new Label("Goals Scored Compare value"));
        bottomRow.getChildren().add(goalsScoredLastXGamesCV);

        // Per window, compares goals scored by the home team at home with goals scored by the away
        // team away.
        for(int i =1; i<=limitNumerOfGames; i++){

            HBox box = new HBox(5);
            box.getChildren().add(new Label(String.valueOf(i)));
            float goalsScoredLastXGamesHomeValue = database.goalsScoredLastXGames(match.getHomeTeam().getTeamId(),true,match.getGameDate().format(DateTimeFormatter.ISO_LOCAL_DATE),i);
            box.getChildren().add(new Label(String.valueOf(goalsScoredLastXGamesHomeValue)));
            goalsScoredLastXGamesHome.getChildren().add(box);

            HBox boxAway = new HBox(5);
            boxAway.getChildren().add(new Label(String.valueOf(i)));
            float goalsScoredLastXGamesAwayValue = database.goalsScoredLastXGames(match.getAwayTeam().getTeamId(),false,match.getGameDate().format(DateTimeFormatter.ISO_LOCAL_DATE),i);
            boxAway.getChildren().add(new Label(String.valueOf(goalsScoredLastXGamesAwayValue)));
            goalsScoredLastXGamesAway.getChildren().add(boxAway);

            // The float difference is compared with an int sum inside statGoalsScoredLastXGames. A
            // league match counts only when the two are exactly equal, so a fractional difference
            // such as 1.5 matches no league match and leaves the counts empty.
            OddsStat oddsStat = statGoalsScoredLastXGames(goalsScoredLastXGamesHomeValue - goalsScoredLastXGamesAwayValue
                    ,match.getHomeTeam().getTeamLeagueId(),i,match.getGameDate());

            goalsScoredLastXGamesCV.getChildren().add(new Label(String.format("%.2f",(goalsScoredLastXGamesHomeValue - goalsScoredLastXGamesAwayValue))
                    + oddsStat.toString()
                    + " (" + oddsStat.getAvgGoalsScores() + ")"));
        }


        //4 Stats - goals scored  Home/Away home
        VBox goalsScoreLastXGamesHomeANDAwayHome = new VBox();
        bottomRow.getChildren().add(goalsScoreLastXGamesHomeANDAwayHome);
        goalsScoreLastXGamesHomeANDAwayHome.getChildren().add(new Label("Goals Scored Home/Away Home"));

        //5 Stats - goals scored  Home/Away Away
        VBox goalsScoreLastXGamesHomeANDAwayAway = new VBox();
        bottomRow.getChildren().add(goalsScoreLastXGamesHomeANDAwayAway);
        goalsScoreLastXGamesHomeANDAwayAway.getChildren().add(new Label("Goals Scored Home/Away Away"));

        //6 Stats - goals scored  Home/Away CV
        VBox goalsScoreLastXGamesHomeANDAwayCV = new VBox();
        goalsScoreLastXGamesHomeANDAwayCV.getChildren().add(new Label("Goals Scored Home/Away Compare value"));
        bottomRow.getChildren().add(goalsScoreLastXGamesHomeANDAwayCV);

        // Per window, compares the goals each team scored in games on either side.
        for(int i =1; i<=limitNumerOfGames; i++){

            HBox box = new HBox(5);
            box.getChildren().add(new Label(String.valueOf(i)));
            float goalsScoreLastXGamesHomeANDAwayHomeValue = database.goalsScoreLastXGamesHomeANDAway(match.getHomeTeam().getTeamId(),match.getGameDate().format(DateTimeFormatter.ISO_LOCAL_DATE),i);
            box.getChildren().add(new Label(String.valueOf(goalsScoreLastXGamesHomeANDAwayHomeValue)));
            goalsScoreLastXGamesHomeANDAwayHome.getChildren().add(box);

            HBox boxAway = new HBox(5);
            boxAway.getChildren().add(new Label(String.valueOf(i)));
            float goalsScoreLastXGamesHomeANDAwayAwayValue = database.goalsScoreLastXGamesHomeANDAway(match.getAwayTeam().getTeamId(),match.getGameDate().format(DateTimeFormatter.ISO_LOCAL_DATE),i);
            boxAway.getChildren().add(new Label(String.valueOf(goalsScoreLastXGamesHomeANDAwayAwayValue)));
            goalsScoreLastXGamesHomeANDAwayAway.getChildren().add(boxAway);

           // The fourth-section counterpart of the third. It counts goals from both venues, and
           // whole-number equality decides which league matches are counted.
           OddsStat statGoalsScoredLastXGamesHomeAndAway = statGoalsScoredLastXGamesHomeAndAway(goalsScoreLastXGamesHomeANDAwayHomeValue - goalsScoreLastXGamesHomeANDAwayAwayValue
                    ,match.getHomeTeam().getTeamLeagueId(),i,match.getGameDate());

            goalsScoreLastXGamesHomeANDAwayCV.getChildren().add(new Label(String.format("%.2f",(goalsScoreLastXGamesHomeANDAwayHomeValue - goalsScoreLastXGamesHomeANDAwayAwayValue))
            + " " + statGoalsScoredLastXGamesHomeAndAway.toString() + "(" + statGoalsScoredLastXGamesHomeAndAway.getAvgGoalsScores() + ")"));
        }



        }


    /**
     * Loads a league's matches once and then serves them from allMatches for the life of this
     * controller. A null or empty entry is fetched again, so a league that returns no matches is
     * queried on every call. Every filter below relies on the order of this list.
     */
    private List<SoccerMatch> getAllMatchesFromLeauge(int leagueId){
        // The empty check also replaces an empty list stored by an earlier call.
        if(allMatches.get(leagueId) == null || allMatches.get(leagueId).isEmpty()){
                allMatches.put(leagueId, database.getAllMatchesForLeague(leagueId));
        }
        return allMatches.get(leagueId);
    }


    /**
     * currentDate must be an ISO local date-time with a time part. A date-only string such as the
     * yyyy-MM-dd values used elsewhere makes LocalDateTime.parse throw DateTimeParseException.
     */
    private int getTotalGoalResultsHomeAndAway(int teamId, int leagueId, int limit, String currentDate){
        List<SoccerMatch> matches = getAllMatchesFromLeauge(leagueId);
        // The date is parsed again inside the lambda for every element of the league list.
        List<SoccerMatch> matchesBefore = matches.stream().filter(m -> m.getGameDate().isBefore(LocalDateTime.parse(currentDate)))
                .collect(Collectors.toList());

        // The league list is newest first, so limit keeps the team's latest games.
        List<SoccerMatch> teamMatches = matchesBefore.stream()
                .filter(m -> m.getHomeTeam().getTeamId() == teamId || m.getAwayTeam().getTeamId() == teamId)
                .limit(limit)
                .collect(Collectors.toList());

        return calculateTotalGoalResultHomeAndAway(teamId, teamMatches);
    }

    /**
     * Sums goal difference from the team's side. Worked example: a 3–1 home win (+2) and a 0–2
     * away loss (−2) give 0. A match where the team played on neither side adds nothing, and an
     * empty list gives 0.
     */
    private static int calculateTotalGoalResultHomeAndAway(int teamId, List<SoccerMatch> teamMatches) {
        int result=0;
        for (SoccerMatch tm : teamMatches){
            // Home is checked first, so the else branch applies only when the team is not the home
            // side.
            if(tm.getHomeTeam().getTeamId() == teamId){
                result += tm.getHomeScore() - tm.getAwayScore();
            }else if(tm.getAwayTeam().getTeamId() == teamId){
                result += tm.getAwayScore() - tm.getHomeScore();
            }
        }
        return result;
    }

    /**
     * Every league match is scored from its teams' form before that match's own date.
     */
    private OddsStat statSplitGoalResultHomeAndAway(int value, int league,int limit,LocalDateTime currentDate) {
        // The counts start at zero and are filled by scanning the whole league. The currentDate
        // parameter is not read, so matches after the selected game's date are counted as well.
        OddsStat stat = new OddsStat();
        // Each league match's two teams are measured over the limit most recent games either side,
        // taken before that match's date.
        for(SoccerMatch sm : getAllMatchesFromLeauge(league)){
            List<SoccerMatch> homeTeamMatches = filterSoccerMatchesByTeam(league, sm.getGameDate(), sm.getHomeTeam(), limit);
            List<SoccerMatch> awayTeamMatches = filterSoccerMatchesByTeam(league, sm.getGameDate(), sm.getAwayTeam(), limit);

            int homeTeamValue = calculateTotalGoalResultHomeAndAway(sm.getHomeTeam().getTeamId(), homeTeamMatches);
            int awayTeamValue = calculateTotalGoalResultHomeAndAway(sm.getAwayTeam().getTeamId(), awayTeamMatches);

            // The three result branches cover every score, so each league match that matches adds
            // exactly one outcome. No goals are recorded here.
            if(homeTeamValue - awayTeamValue == value){
                if(sm.getHomeScore() > sm.getAwayScore()){
                    stat.addHomeWin();
                } else if (sm.getHomeScore() == sm.getAwayScore()) {
                    stat.addDraw();
                }else if(sm.getAwayScore() > sm.getHomeScore()){
                    stat.addAwayWin();
                }
            }
        }
        return stat;
    }

    /**
     * Measures each league match's home team by goals scored in its last limit home games, and its
     * away team by goals scored in its last limit away games. A team with fewer earlier games is
     * measured over the ones it has.
     */
    private OddsStat statGoalsScoredLastXGames(float value, int leagueId, int limit, LocalDateTime currentDate){
        OddsStat stat = new OddsStat();
        for(SoccerMatch sm : getAllMatchesFromLeauge(leagueId)){
            List<SoccerMatch> homeTeamMatches = filterSoccerMatchesByTeamHomeOrAway(leagueId, sm.getGameDate(), sm.getHomeTeam(), limit, true);
            List<SoccerMatch> awayTeamMatches = filterSoccerMatchesByTeamHomeOrAway(leagueId, sm.getGameDate(), sm.getAwayTeam(), limit, false);

            // Home-game list, so getHomeScore is the home team's own goals. On the next line,
            // getAwayScore is likewise the away team's own goals.
            int goalsScoredHome = homeTeamMatches.stream().mapToInt(SoccerMatch::getHomeScore).sum();
            int goalsScoredAway = awayTeamMatches.stream().mapToInt(SoccerMatch::getAwayScore).sum();

            // Here int minus int is widened to float before the exact comparison with value.
            if(goalsScoredHome - goalsScoredAway == value){
                if(sm.getHomeScore() > sm.getAwayScore()){
                    stat.addHomeWin();
                } else if (sm.getHomeScore() == sm.getAwayScore()) {
                    stat.addDraw();
                } else if (sm.getAwayScore() > sm.getHomeScore()) {
                    stat.addAwayWin();
                }
                // Records the counted match's total goals, which feed getAvgGoalsScores in the
                // panel label.
                stat.addGoalsScored(sm.getHomeScore()+sm.getAwayScore());
            }
        }
        return stat;
    }

    /**
     * Like statGoalsScoredLastXGames, but each team's recent games may be home or away, and its
     * own goals are taken from whichever side it played.
     */
    private OddsStat statGoalsScoredLastXGamesHomeAndAway(float value, int leagueId, int limit, LocalDateTime currentDate){
        OddsStat stat = new OddsStat();
        for(SoccerMatch sm : getAllMatchesFromLeauge(leagueId)){
            List<SoccerMatch> homeTeamMatches = filterSoccerMatchesByTeam(leagueId, sm.getGameDate(), sm.getHomeTeam(), limit);
            List<SoccerMatch> awayTeamMatches = filterSoccerMatchesByTeam(leagueId, sm.getGameDate(), sm.getAwayTeam(), limit);

            // The team id picks which score counts in each match, so the helper needs the id of
            // the team the list was filtered for.
            int homeTeamRes = calculateScoreLastXGamesHomeAndAway(homeTeamMatches, sm.getHomeTeam().getTeamId());
            int awayTeamRes = calculateScoreLastXGamesHomeAndAway(awayTeamMatches, sm.getAwayTeam().getTeamId());

            if(homeTeamRes - awayTeamRes == value){
                if(sm.getHomeScore() > sm.getAwayScore()){
                    stat.addHomeWin();
                } else if (sm.getHomeScore() == sm.getAwayScore()) {
                    stat.addDraw();
                } else if (sm.getAwayScore() > sm.getHomeScore()) {
                    stat.addAwayWin();
                }
                stat.addGoalsScored(sm.getHomeScore()+sm.getAwayScore());
            }
        }
        return stat;
    }

    /**
     * Sums the team's own goals. Example: 2 goals as home side and 1 as away side give 3. Matches
     * without the team add nothing.
     */
    private int calculateScoreLastXGamesHomeAndAway(List<SoccerMatch> teamMatches, int teamId) {
        int res =0;
        for (SoccerMatch sm : teamMatches){
            if(sm.getHomeTeam().getTeamId() == teamId ){
                res += sm.getHomeScore();
            }else if(sm.getAwayTeam().getTeamId() == teamId){
                res += sm.getAwayScore();
            }
        }
        return res;
    }




    /**
     * Compares the home team's goal difference over its last limit home games with the away team's
     * goal difference over its last limit away games. It then counts outcomes and total goals of
     * every league match where the two differ by exactly value.
     */
    private OddsStat statTotalGoalResult(int value, int leagueId, int limit, LocalDateTime currentDate){
        OddsStat stat = new OddsStat();
        for(SoccerMatch sm : getAllMatchesFromLeauge(leagueId)){
            List<SoccerMatch> homeTeamMatches = filterSoccerMatchesByTeamHomeOrAway(leagueId, sm.getGameDate(), sm.getHomeTeam(), limit, true);
            List<SoccerMatch> awayTeamMatches = filterSoccerMatchesByTeamHomeOrAway(leagueId, sm.getGameDate(), sm.getAwayTeam(), limit, false);

            // The sign is taken from the team's side: home matches subtract the away score. The
            // next line does the reverse for away matches, so a positive sum means a positive goal
            // difference for that team.
            int homeValue = homeTeamMatches.stream().mapToInt(match -> match.getHomeScore() - match.getAwayScore()).sum();
            int awayValue = awayTeamMatches.stream().mapToInt(match -> match.getAwayScore() - match.getHomeScore()).sum();

            // Example: the home team's last games come to +4 and the away team's to +1, giving 3.
            // The match is counted only when value is 3.
            if(homeValue - awayValue == value){
                if(sm.getHomeScore() > sm.getAwayScore()){
                    stat.addHomeWin();
                } else if (sm.getHomeScore() == sm.getAwayScore()) {
                    stat.addDraw();
                } else if (sm.getAwayScore() > sm.getHomeScore()) {
                    stat.addAwayWin();
                }
                stat.addGoalsScored(sm.getHomeScore()+sm.getAwayScore());
            }
        }
        return stat;
    }

    /**
     * isBefore is strict, so a match at exactly currentDate (the match being scored) is
     * excluded. The flag picks the side the team must have played on.
     */
    private List<SoccerMatch> filterSoccerMatchesByTeamHomeOrAway(int league, LocalDateTime currentDate, Team sm, int limit, boolean homeTeam) {
        Stream<SoccerMatch> stream = getAllMatchesFromLeauge(league).stream()
                .filter(f -> f.getGameDate().isBefore(currentDate));

        // Both branches compare by team id, so two Team objects with the same id are treated as
        // the same team.
        if (homeTeam) {
            stream = stream.filter(f -> f.getHomeTeam().getTeamId() == sm.getTeamId());
        } else {
            stream = stream.filter(f -> f.getAwayTeam().getTeamId() == sm.getTeamId());
        }

        // toList() returns an unmodifiable list, and limit keeps the latest games, as the list is
        // newest first.
        return stream.limit(limit).toList();
    }

    /**
     * Takes the team's games from either side. It uses the same strict date cut and limit as the
     * home-or-away filter, and its result cannot be modified.
     */
    private List<SoccerMatch> filterSoccerMatchesByTeam(int league, LocalDateTime currentDate, Team sm, int limit) {
        return getAllMatchesFromLeauge(league).stream()
                .filter(f -> f.getGameDate().isBefore(currentDate) &&
                        ((f.getHomeTeam().getTeamId() == sm.getTeamId()) ||
                                (f.getAwayTeam().getTeamId() == sm.getTeamId())))
                .limit(limit)
                .toList();
    }

    /**
     * Field initializers run before the constructor body, so this is set before FXMLLoader calls
     * initialize or any listener fires.
     */
    private MatchStatSql database = new MatchStatSql();






    /**
     * Removes every child of MatchPanel, including the previous analysis panel, so the next build
     * starts from an empty pane.
     */
    private void ClearSelectedSoccerMatch() {
        MatchPanel.getChildren().clear();
    }

}
