/*
 * Holds one bet for display: match text, bet type, stake, odds, result, teams, game, country and
 * league ids and a win amount. The bet series lives in a JavaFX StringProperty that optionProperty
 * exposes for binding, and getBetSeries parses it back to an int. setLeague resolves a league name
 * to its id through the shared GuiMysql instance, so it needs a working database connection.
 */
package objects;

import data.GuiMysql;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class BetDTO
{

    /**
     * Set only by the six-argument constructor and read only by toString. That constructor also
     * puts the series in option, which getBetSeries reads.
     */
    int betSeries;
    String match;
    String betType;
    float bet;
    float odds;
    String result;
    String homeTeam;
    String awayTeam;
    int gameId;
    String gameDate;

    float winAmount;

    int countryId;
    int leagueId;
    private String leagueName;

    private final StringProperty option = new SimpleStringProperty();

    /**
     * Puts the series both in the betSeries field and, as text, in the option property.
     */
    public BetDTO(int betSeries, String match, String betType, float bet, float odds, String result)
    {
        this.betSeries = betSeries;
        this.option.set(String.valueOf(betSeries));
        this.match = match;
        this.betType = betType;
        this.bet = bet;
        this.odds = odds;
        this.result = result;
    }

    /**
     * The option property holds null here, so getBetSeries throws NumberFormatException until a
     * setBetSeries call.
     */
    public BetDTO()
    {
    }

    public String getMatch()
    {
        return match;
    }

    public void setMatch(String match)
    {
        this.match = match;
    }

    public String getBetType()
    {
        return betType;
    }

    public void setBetType(String betType)
    {
        this.betType = betType;
    }

    public float getBet()
    {
        return bet;
    }

    public void setBet(float bet)
    {
        this.bet = bet;
    }

    public float getOdds()
    {
        return odds;
    }

    public void setOdds(float odds)
    {
        this.odds = odds;
    }

    public String getResult()
    {
        return result;
    }

    public void setResult(String result)
    {
        this.result = result;
    }

    public String getHomeTeam()
    {
        return homeTeam;
    }

    public void setHomeTeam(String homeTeam)
    {
        this.homeTeam = homeTeam;
    }

    public String getAwayTeam()
    {
        return awayTeam;
    }

    public void setAwayTeam(String awayTeam)
    {
        this.awayTeam = awayTeam;
    }

    public int getGameId()
    {
        return gameId;
    }

    public void setGameId(int gameId)
    {
        this.gameId = gameId;
    }


    /**
     * Joins the names with a spaced dash, e.g. "Home" and "Away" give "Home - Away".
     */
    public void setMatch(String homeTeamName, String awayTeamName)
    {
        this.match = homeTeamName + " - " + awayTeamName;
    }

    /**
     * Builds the score text, e.g. 2 and 1 give "2 - 1".
     */
    public void setResult(int homeScore, int awayScore)
    {
        this.result = homeScore + " - " + awayScore;
    }

    public String getGameDate()
    {
        return gameDate;
    }

    public void setGameDate(String gameDate)
    {
        this.gameDate = gameDate;
    }

    public float getWinAmount()
    {
        return winAmount;
    }

    public void setWinAmount(float winAmount)
    {
        this.winAmount = winAmount;
    }

    public int getCountryId()
    {
        return countryId;
    }

    public void setCountryId(int countryId)
    {
        this.countryId = countryId;
    }

    public int getLeagueId()
    {
        return this.leagueId;
    }

    public void setLeagueId(int leagueId)
    {

        this.leagueId = leagueId;
    }

    @Override
    public String toString()
    {
        // Uses the betSeries field, so a later setBetSeries call does not show here.
        return "Series " + betSeries + " match: " + match +
                " betType: " + betType + " bet: " + bet + " odds: " + odds + " result: " + result + " homeTeam: " + homeTeam + " awayTeam: " + awayTeam +
                "gameId: " + gameId + " gameDate: " + gameDate;
    }


    /**
     * Sets only leagueId; leagueName keeps whatever it held.
     */
    public void setLeague(String league)
    {
        this.leagueId = GuiMysql.getInstance()
                .getLeagueInfo(league)
                .getLeagueId();
    }
    
    public String getLeagueName()
    {
    	return this.leagueName;
    }

    // The bet series is read from the bound property, not from the betSeries field
    public int getBetSeries()
    {
        // A non-numeric value given to setBetSeries(String) makes this throw
        // NumberFormatException.
        return Integer.valueOf(option.get());
    }

    public void setBetSeries(String value)
    {
        option.set(value);
    }
    public void setBetSeries(int value)
    {
        option.set(String.valueOf(value));
    }

    /**
     * Returns the property itself, so anything bound to it sees each setBetSeries change.
     */
    public StringProperty optionProperty()
    {
        return option;
    }

}
