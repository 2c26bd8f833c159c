/*
 * String constants for column and key names: ids, team, league and country names, scores, the
 * three odds, game date, season and win flags. Some match labels written out literally in
 * BetStrategyMysql, such as homeTeamName and gameDate, so a renamed column must change in both
 * places.
 */
package objects;

public class Constants
{

    public static final String LEAGUE_ID = "leagueId";
    public static final String COUNTRY_ID = "countryId";
    public static final String SPORT_ID = "sportId";
    public static final String HOME_TEAM_ID = "homeTeamId";
    public static final String HOME_TEAM_NAME = "homeTeamName";
    public static final String AWAY_TEAM_ID = "awayTeamId";
    public static final String AWAY_TEAM_NAME = "awayTeamName";
    public static final String LEAGUE_NAME = "leagueName";
    public static final String COUNTRY_NAME = "countryName";
    public static final String HOME_SCORE = "homeScore";
    public static final String AWAY_SCORE = "awayScore";
    public static final String ID = "id";
    public static final String ODDS_1 = "odds1";
    public static final String ODDS_X = "oddsX";
    public static final String ODDS_2 = "odds2";
    public static final String GAME_DATE = "gameDate";
    public static final String SEASON = "season";
    public static final String HOME_WIN = "homeWin";
    public static final String AWAY_WIN = "awayWin";
    public static final String LEAGUE = "league";

    /**
     * Private, so the class only carries its static fields and is never instantiated.
     */
    private Constants()
    {
        //utility classes usually do not have a default constructor
    }
}
