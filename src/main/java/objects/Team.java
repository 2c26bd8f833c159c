/*
 * Plain data holder for a team's id, name, country and league, filled through the full constructor
 * or the setters.
 */
package objects;

public class Team {
    /**
     * Bound as homeTeamId or awayTeamId in the SoccerMatchAnalysis queries.
     */
    private int teamId;
    /**
     * League table lookups compare teams by this name, not by id.
     */
    private String teamName;
    private int countryId;
    private String countryName;
    /**
     * Used as the leagueId filter in SoccerMatchAnalysis queries, so results from other leagues
     * are left out.
     */
    private int teamLeagueId;
    private String teamLeague;

    public Team(int teamId, String teamName, int countryId, String countryName, int teamLeagueId, String teamLeague) {
        this.teamId = teamId;
        this.teamName = teamName;
        this.countryId = countryId;
        this.countryName = countryName;
        this.teamLeagueId = teamLeagueId;
        this.teamLeague = teamLeague;
    }

    /**
     * Leaves the ids at 0 and the strings null until they are set.
     */
    public Team() {

    }

    public int getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public int getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public int getTeamLeagueId() {
        return teamLeagueId;
    }

    public String getTeamLeague() {
        return teamLeague;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setTeamLeagueId(int teamLeagueId) {
        this.teamLeagueId = teamLeagueId;
    }

    public void setTeamLeague(String teamLeague) {
        this.teamLeague = teamLeague;
    }
}
