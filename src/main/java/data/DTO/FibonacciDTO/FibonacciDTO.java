/*
 * Carries one Fibonacci bet between BetStrategyMysql and its callers: match id, odds, stake,
 * status and sequence number, plus team names and game date when read back through
 * getAllOpenFibonacciSequences.
 */
package data.DTO.FibonacciDTO;

public class FibonacciDTO
{

    private int matchId;
    private float odds;
    private float betAmount;
    private String status;
    /**
     * -1 means no sequence yet; addFibonacciBet treats any negative value as a request to start a
     * new sequence.
     */
    private int sequenceNumber = -1;

    /**
     * Package-private, unlike the other fields, so code in this package can reach them without the
     * getters.
     */
    String homeTeamName;
    String awayTeamName;

    /**
     * Held as the string read from the gameDate column, not parsed.
     */
    private String gameDate;



    public FibonacciDTO()
    {
    }
    public void setSequenceNumber(int betSequence)
    {
        this.sequenceNumber = betSequence;
    }

    public int getSequenceNumber()
    {
        return sequenceNumber;
    }

    public void setMatchId(int matchId)
    {
        this.matchId = matchId;
    }

    public int getMatchId()
    {
        return matchId;
    }

    public void setOdds(float odds)
    {
        this.odds = odds;
    }

    public float getOdds()
    {
        return odds;
    }

    public void setBetAmount(float betAmount)
    {
        this.betAmount = betAmount;
    }

    public float getBetAmount()
    {
        return betAmount;
    }
    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getStatus()
    {
        return status;
    }

    public String getHomeTeamName()
    {
        return homeTeamName;
    }

    public void setHomeTeamName(String homeTeamName)
    {
        this.homeTeamName = homeTeamName;
    }

    public String getAwayTeamName()
    {
        return awayTeamName;
    }

    public void setAwayTeamName(String awayTeamName)
    {
        this.awayTeamName = awayTeamName;
    }

    public void setGameDate(String gameDate)
    {
        this.gameDate = gameDate;
    }

    public String getGameDate()
    {
        return gameDate;
    }
}
