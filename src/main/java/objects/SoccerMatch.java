/*
 * Holds one match: the two teams, the score, the odds for home win, draw and away win, the season,
 * the date, and analysis results that other code sets later. A match is built from a database row,
 * from explicit values, or empty and then filled by setMatchData or the setters. The team name
 * fields are copies taken from the Team objects, and toString uses those copies. getMatchResult
 * turns the score into "1", "X", "2" or "Unknown".
 */
package objects;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;

import objects.bets.Bet;

public class SoccerMatch {

    private LocalDateTime gameDate;
    private Team homeTeam;
    private Team awayTeam;
    private int matchId;
    private int homeScore;
    private int awayScore;
    private String season;
    private boolean countryPrio;
    private String homeTeamName;
    private String awayTeamName;

    /**
     * Odds for home win (1), draw (X) and away win (2); MatchViewDTO combines pairs of them.
     */
    private float odds1;
    private float oddsX;
    private float odds2;

    /**
     * No constructor fills these, so they stay null until set.
     */
    private BigDecimal goalsHome;
    private BigDecimal goalsAway;
    private BigDecimal goalsDiff;

    private float avgScoreHome;
    private float avgScoreAway;
    private float avgConcededHome;
    private float avgConcededAway;

    private String leagueName;
    private String countryName;

    private String homeWin;
    private String draw;
    private String awayWin;

    /**
     * These are boxed, so each stays null until its setter runs, and unboxing one then throws
     * NullPointerException.
     */
    private Float scoringScore;
    private Float ownOdds;
    private Float givenOdds;
    private Float percentageToBet;
    private boolean addToBetSlip;
    private Float betAmount;

    private float roundedDiff;
    /**
     * Written by setDrawPercetage and read by getDrawPercent, unless a subclass overrides that
     * getter.
     */
    private float drawPercentage;

    private String analysisValue;

    private Bet bet;

    /**
     * Leaves every field at its default, so the cached team names stay null until setMatchData
     * runs.
     */
    public SoccerMatch(){
    }

    /**
     * Reads one row joining the match with both teams and the league, so the labels ht.name,
     * awt.name and l.name must match that query's aliases, or getString throws SQLException. Both
     * teams get the same league and country ids from the row. The match's countryName is not read
     * here.
     */
    public SoccerMatch(ResultSet rs) throws SQLException {
        this.homeTeam = new Team();
        this.awayTeam = new Team();

        // getInt returns 0 for SQL NULL, so a missing id becomes 0 rather than an error.
        this.homeTeam.setTeamId(rs.getInt("homeTeamId"));
        this.awayTeam.setTeamId(rs.getInt("awayTeamId"));

        this.homeTeam.setTeamName(rs.getString("ht.name"));
        this.awayTeam.setTeamName(rs.getString("awt.name"));

        this.homeTeam.setTeamLeagueId(rs.getInt("leagueId"));
        this.awayTeam.setTeamLeagueId(rs.getInt("leagueId"));

        this.homeTeam.setTeamLeague(rs.getString("l.name"));
        this.awayTeam.setTeamLeague(rs.getString("l.name"));

        this.homeTeam.setCountryId(rs.getInt("countryId"));
        this.awayTeam.setCountryId(rs.getInt("countryId"));

        // The stored text must be an ISO local date-time with a T between date and time; any other
        // text, or null, makes parse throw.
        this.gameDate = LocalDateTime.parse(rs.getString("gameDate"));

        this.leagueName = rs.getString("l.name");

        this.awayScore = rs.getInt("awayScore");
        this.homeScore = rs.getInt("homeScore");

        this.matchId = rs.getInt("id");

        // getFloat also returns 0 for SQL NULL, so missing odds become 0.
        this.odds1 = rs.getFloat("odds1");
        this.oddsX = rs.getFloat("oddsX");
        this.odds2 = rs.getFloat("odds2");

        this.season = rs.getString("season");

        this.homeTeamName = this.homeTeam.getTeamName();
        this.awayTeamName = this.awayTeam.getTeamName();
    }

    /**
     * Copies the core fields from another match. The Team objects are shared rather than copied,
     * so a change to a team shows in both matches. League and country names, goal figures and
     * analysis fields keep their current values. The source's teams must not be null, since their
     * names are read.
     */
    public void setMatchData(SoccerMatch soccerMatch){

        this.matchId = soccerMatch.getMatchId();

        this.homeTeam = soccerMatch.getHomeTeam();
        this.awayTeam = soccerMatch.getAwayTeam();

        this.odds1 = soccerMatch.getOdds1();
        this.oddsX = soccerMatch.getOddsX();
        this.odds2 = soccerMatch.getOdds2();

        this.homeScore = soccerMatch.getHomeScore();
        this.awayScore = soccerMatch.getAwayScore();

        this.gameDate = soccerMatch.getGameDate();
        this.season = soccerMatch.getSeason();

        this.homeTeamName = this.homeTeam.getTeamName();
        this.awayTeamName = this.awayTeam.getTeamName();
    }

    /**
     * Neither team may be null, since both names are read right away, and league, country and
     * analysis fields keep their defaults.
     */
    public SoccerMatch(int matchId, Team homeTeam, Team awayTeam, float odds1, float oddsX, float odds2, int homeScore, int awayScore, LocalDateTime gameDate, String season) {
        this.matchId = matchId;

        this.homeTeam = homeTeam;
        this.awayTeam = awayTeam;

        this.odds1 = odds1;
        this.oddsX = oddsX;
        this.odds2 = odds2;

        this.homeScore = homeScore;
        this.awayScore = awayScore;

        this.gameDate = gameDate;
        this.season = season;

        this.homeTeamName = this.homeTeam.getTeamName();
        this.awayTeamName = this.awayTeam.getTeamName();
    }

    public Team getHomeTeam() {
        return homeTeam;
    }

    public Team getAwayTeam() {
        return awayTeam;
    }

    public int getMatchId() {
        return matchId;
    }

    public int getHomeScore() {
        return homeScore;
    }

    public int getAwayScore() {
        return awayScore;
    }

    public float getOdds1() {
        return odds1;
    }

    public float getOddsX() {
        return oddsX;
    }

    public float getOdds2() {
        return odds2;
    }

    public BigDecimal getGoalsHome() {
        return goalsHome;
    }

    public void setGoalsHome(BigDecimal goalsHome) {
        this.goalsHome = goalsHome;
    }

    public BigDecimal getGoalsAway() {
        return goalsAway;
    }

    public void setGoalsAway(BigDecimal goalsAway) {
        this.goalsAway = goalsAway;
    }

    public BigDecimal getGoalsDiff() {
        return goalsDiff;
    }

    public void setGoalsDiff(BigDecimal goalsDiff) {
        this.goalsDiff = goalsDiff;
    }

    public float getAvgScoreHome() {
        return avgScoreHome;
    }

    public void setAvgScoreHome(float avgScoreHome) {
        this.avgScoreHome = avgScoreHome;
    }

    public float getAvgScoreAway() {
        return avgScoreAway;
    }

    public void setAvgScoreAway(float avgScoreAway) {
        this.avgScoreAway = avgScoreAway;
    }

    public float getAvgConcededHome() {
        return avgConcededHome;
    }

    public void setAvgConcededHome(float avgConcedeHome) {
        this.avgConcededHome = avgConcedeHome;
    }

    public float getAvgConcededAway() {
        return avgConcededAway;
    }

    public void setAvgConcededAway(float avgConcedeAway) {
        this.avgConcededAway = avgConcedeAway;
    }

    /**
     * Replaces only the team object; homeTeamName keeps the old name, so getHomeTeamName and
     * toString do not follow the change.
     */
    public void setHomeTeam(Team homeTeam) {
        this.homeTeam = homeTeam;
    }

    public void setAwayTeam(Team awayTeam) {
        this.awayTeam = awayTeam;
    }

    public void setMatchId(int matchId) {
        this.matchId = matchId;
    }

    public void setHomeScore(int homeScore) {
        this.homeScore = homeScore;
    }

    public void setAwayScore(int awayScore) {
        this.awayScore = awayScore;
    }

    public void setOdds1(float odds1) {
        this.odds1 = odds1;
    }

    public void setOddsX(float oddsX) {
        this.oddsX = oddsX;
    }

    public void setOdds2(float odds2) {
        this.odds2 = odds2;
    }

    public LocalDateTime getGameDate() {
        return gameDate;
    }

    public void setGameDate(LocalDateTime gameDate) {
        this.gameDate = gameDate;
    }

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public boolean isCountryPrio() {
        return countryPrio;
    }

    public String getHomeTeamName() {
        return homeTeamName;
    }

    public void setHomeTeamName(String homeTeamName) {
        this.homeTeamName = homeTeamName;
    }

    public String getAwayTeamName() {
        return awayTeamName;
    }

    public void setAwayTeamName(String awayTeamName) {
        this.awayTeamName = awayTeamName;
    }

    public void setCountryPrio(boolean countryPrio) {
        this.countryPrio = countryPrio;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getHomeWin() {
        return homeWin;
    }

    public void setHomeWin(String homeWin) {
        this.homeWin = homeWin;
    }

    public String getDraw() {
        return draw;
    }

    public void setDraw(String draw) {
        this.draw = draw;
    }

    public String getAwayWin() {
        return awayWin;
    }

    public void setAwayWin(String awayWin) {
        this.awayWin = awayWin;
    }

    public Float getScoringScore() {
        return scoringScore;
    }

    public void setScoringScore(Float scoringScore) {
        this.scoringScore = scoringScore;
    }

    public Float getOwnOdds() {
        return ownOdds;
    }

    public void setOwnOdds(Float ownOddsPerdiction) {
        this.ownOdds = ownOddsPerdiction;
    }

    public Float getGivenOdds() {
        return givenOdds;
    }

    public void setGivenOdds(Float givenOdds) {
        this.givenOdds = givenOdds;
    }

    public Float getPercentageToBet() {
        return percentageToBet;
    }

    public void setPercentageToBet(Float percentageToBet) {
        this.percentageToBet = percentageToBet;
    }

    public boolean isAddToBetSlip() { return addToBetSlip; }

    public void setAddToBetSlip(boolean addToBetSlip) { this.addToBetSlip = addToBetSlip; }

    public void setBetAmount(Float value) { this.betAmount = value; }

    public Float getBetAmount() { return betAmount; }

    public void setRoundedDiff(float roundedDiff) { this.roundedDiff = roundedDiff; }

    public float getRoundedDiff() { return this.roundedDiff; }

    /**
     * The setter is spelled setDrawPercetage, and its getter is getDrawPercent below.
     */
    public void setDrawPercetage(float drawPercentage) {
        this.drawPercentage = drawPercentage;
    }

    public float getDrawPercent() {
        return drawPercentage;
    }

    public String getAnalysisValue() { return analysisValue; }
    /**
     * 0 is stored as the text "No Bet" and any other value as its decimal string, so 3 becomes
     * "3".
     */
    public void setAnalysisValue(int analysisValue) { this.analysisValue = analysisValue == 0 ? "No Bet" : String.valueOf(analysisValue);
    }

    /**
     * Reverses setAnalysisValue: "No Bet" fails to parse and becomes 0, and so does a value never
     * set, because Integer.valueOf(null) throws NumberFormatException. Setting -2 reads back as
     * -2.
     */
    public int getAnalysisValueInt() {
        Integer intValue;
        try {
            intValue = Integer.valueOf(getAnalysisValue());
        } catch (NumberFormatException nfe) {
            intValue = 0;
        }
        return intValue;
    }

    /**
     * getPreviousBet and setPreviousBet read and write the bet field, which stays null until set.
     */
    public Bet getPreviousBet() {
        return bet;
    }

    public void setPreviousBet(Bet bet) {
        this.bet = bet;
    }

    /**
     * A negative score on either side gives "Unknown". Otherwise 2-1 gives "1", 1-1 gives "X" and
     * 0-2 gives "2".
     */
    public String getMatchResult() {
        if (homeScore < 0 || awayScore < 0) {
            return "Unknown";
        } else if(homeScore > awayScore) {
            return "1";
        } else if(homeScore == awayScore) {
            return "X";
        } else if(homeScore < awayScore) {
            return "2";
        }
        return "Unknown";
    }


    /**
     * Uses the cached names, so an empty match not yet filled prints "null - null".
     */
    @Override
    public String toString() {
        return this.homeTeamName + " - " + this.awayTeamName;
    }
}
