/*
 * Bundles one match's values: date, team names, the three odds, home and away goals, goal
 * difference, four scoring averages and country and league names. The fifteen-argument constructor
 * sets every field at once and setters replace them one by one. Nothing is derived or checked
 * here, so goalDiff is stored as given and not computed from the goal values.
 */
package objects;

import java.math.BigDecimal;

public class MatchData
{
    /**
     * Kept as unparsed text.
     */
    private String gameDateColumn;
    private String homeTeamColumn;
    private String awayTeamColumn;
    /**
     * Boxed Float, so it can be null; unboxing a null into a float throws NullPointerException.
     */
    private Float odds1Column;
    private Float oddsXColumn;
    private Float odds2Column;
    /**
     * BigDecimal equals also compares scale, so 1.0 and 1 are not equal; compare with compareTo.
     */
    private BigDecimal goalsHomeColumn;
    private BigDecimal goalsAwayColumn;

    /**
     * Passed in on its own; goals 3 and 1 with goalDiff 2 keep goalDiff at 2 after
     * setGoalsHomeColumn(4).
     */
    private BigDecimal goalDiff;
    /**
     * The four averages are boxed Floats as well and can be null.
     */
    private Float avgScoreHomeColumn;
    private Float avgConcededHomeColumn;
    private Float avgScoreAwayColumn;
    private Float avgConcededAwayColumn;
    private String countryColumn;
    private String leagueColumn;
    /**
     * Arguments run in field order. Seven are Float, three BigDecimal and five String, so swapping
     * two of one type, such as odds1Column and odds2Column, compiles and stores wrong values.
     */
    public MatchData(String gameDateColumn, String homeTeamColumn, String awayTeamColumn, Float odds1Column, Float oddsXColumn, Float odds2Column, BigDecimal goalsHomeColumn, BigDecimal goalsAwayColumn, BigDecimal goalDiff, Float avgScoreHomeColumn, Float avgConcededHomeColumn, Float avgScoreAwayColumn, Float avgConcededAwayColumn, String countryColumn, String leagueColumn)
    {
        this.gameDateColumn = gameDateColumn;
        this.homeTeamColumn = homeTeamColumn;
        this.awayTeamColumn = awayTeamColumn;
        this.odds1Column = odds1Column;
        this.oddsXColumn = oddsXColumn;
        this.odds2Column = odds2Column;
        this.goalsHomeColumn = goalsHomeColumn;
        this.goalsAwayColumn = goalsAwayColumn;
        this.goalDiff = goalDiff;
        this.avgScoreHomeColumn = avgScoreHomeColumn;
        this.avgConcededHomeColumn = avgConcededHomeColumn;
        this.avgScoreAwayColumn = avgScoreAwayColumn;
        this.avgConcededAwayColumn = avgConcededAwayColumn;
        this.countryColumn = countryColumn;
        this.leagueColumn = leagueColumn;
    }
    /**
     * Getters hand back the stored references; String, Float and BigDecimal are immutable, so
     * callers cannot change the held values through them.
     */
    public String getGameDateColumn()
    {
        return gameDateColumn;
    }
    public String getHomeTeamColumn()
    {
        return homeTeamColumn;
    }
    public String getAwayTeamColumn()
    {
        return awayTeamColumn;
    }
    public Float getOdds1Column()
    {
        return odds1Column;
    }
    public Float getOddsXColumn()
    {
        return oddsXColumn;
    }
    public Float getOdds2Column()
    {
        return odds2Column;
    }
    public BigDecimal getGoalsHomeColumn()
    {
        return goalsHomeColumn;
    }
    public BigDecimal getGoalsAwayColumn()
    {
        return goalsAwayColumn;
    }
    public BigDecimal getGoalDiff()
    {
        return goalDiff;
    }
    public Float getAvgScoreHomeColumn()
    {
        return avgScoreHomeColumn;
    }
    public Float getAvgConcededHomeColumn()
    {
        return avgConcededHomeColumn;
    }
    public Float getAvgScoreAwayColumn()
    {
        return avgScoreAwayColumn;
    }
    public Float getAvgConcededAwayColumn()
    {
        return avgConcededAwayColumn;
    }
    public String getCountryColumn()
    {
        return countryColumn;
    }
    public String getLeagueColumn()
    {
        return leagueColumn;
    }
    /**
     * Setters take any value, null included, without checks.
     */
    public void setGameDateColumn(String gameDateColumn)
    {
        this.gameDateColumn = gameDateColumn;
    }
    public void setHomeTeamColumn(String homeTeamColumn)
    {
        this.homeTeamColumn = homeTeamColumn;
    }
    public void setAwayTeamColumn(String awayTeamColumn)
    {
        this.awayTeamColumn = awayTeamColumn;
    }
    public void setOdds1Column(Float odds1Column)
    {
        this.odds1Column = odds1Column;
    }
    public void setOddsXColumn(Float oddsXColumn)
    {
        this.oddsXColumn = oddsXColumn;
    }
    public void setOdds2Column(Float odds2Column)
    {
        this.odds2Column = odds2Column;
    }
    public void setGoalsHomeColumn(BigDecimal goalsHomeColumn)
    {
        this.goalsHomeColumn = goalsHomeColumn;
    }
    public void setGoalsAwayColumn(BigDecimal goalsAwayColumn)
    {
        this.goalsAwayColumn = goalsAwayColumn;
    }
    /**
     * The only way to bring goalDiff back in line after either goal value changes.
     */
    public void setGoalDiff(BigDecimal goalDiff)
    {
        this.goalDiff = goalDiff;
    }
    public void setAvgScoreHomeColumn(Float avgScoreHomeColumn)
    {
        this.avgScoreHomeColumn = avgScoreHomeColumn;
    }
    public void setAvgConcededHomeColumn(Float avgConcededHomeColumn)
    {
        this.avgConcededHomeColumn = avgConcededHomeColumn;
    }
    public void setAvgScoreAwayColumn(Float avgScoreAwayColumn)
    {
        this.avgScoreAwayColumn = avgScoreAwayColumn;
    }
    public void setAvgConcededAwayColumn(Float avgConcededAwayColumn)
    {
        this.avgConcededAwayColumn = avgConcededAwayColumn;
    }
    public void setCountryColumn(String countryColumn)
    {
        this.countryColumn = countryColumn;
    }
    public void setLeagueColumn(String leagueColumn)
    {
        this.leagueColumn = leagueColumn;
    }

}
