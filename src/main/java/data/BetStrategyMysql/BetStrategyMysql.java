/*
 * Stores and reads Fibonacci bet rows in the FibonacciBets table through the connection inherited
 * from GuiMysql, with one shared instance handed out by getInstance. addFibonacciBet writes a row
 * marked OPEN and asks getNextSequenceNumber for a new sequence when the DTO carries a negative
 * one. getTotalBetAmountFibonacci sums the stakes of one sequence, getAllOpenFibonacciSequences
 * reads OPEN rows with team names and game date, and removeFibonacciBet marks every row of a
 * sequence CLOSED. Each method catches SQLException, prints the stack trace and carries on, so a
 * failed query looks like an empty or zero result to callers.
 */
package data.BetStrategyMysql;

import data.DTO.FibonacciDTO.FibonacciDTO;
import data.GuiMysql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BetStrategyMysql extends GuiMysql
{

    /**
     * Created on the first call to getInstance and returned by every later call.
     */
    private static BetStrategyMysql instance;

    /**
     * Private, so instances come only from getInstance.
     */
    private BetStrategyMysql()
    {
    }

    public static BetStrategyMysql getInstance()
    {
        if (instance == null)
        {
            instance = new BetStrategyMysql();
        }

        return instance;
    }

    /**
     * Inserts one row with status "OPEN": the sequence, match, odds, stake and status.
     */
    public void addFibonacciBet(FibonacciDTO fibonacciDTO)
    {

        String sql = "INSERT INTO FibonacciBets (" +
                "betSequence, " +
                "matchId, " +
                "odds, " +
                "status, betAmount) VALUES (?, ?, ?, ?, ?)";

        // Only the statement is a try resource, so the connection from getConnection is not closed
        // here.
        try (PreparedStatement statement = getConnection()
                .prepareStatement(sql))
        {
            // A negative sequence number means the DTO has none yet, so start a new sequence
            int sequenceNumber = fibonacciDTO.getSequenceNumber();
            if (sequenceNumber < 0)
            {
                // The new sequence is one above the highest stored, e.g. a stored maximum of 7
                // gives 8.
                sequenceNumber = getNextSequenceNumber();
            }
            statement.setInt(1, sequenceNumber);
            statement.setInt(2, fibonacciDTO.getMatchId());
            statement.setFloat(3, fibonacciDTO.getOdds());
            // The status is written as OPEN whatever the DTO's own status holds.
            statement.setString(4, "OPEN");
            statement.setFloat(5, fibonacciDTO.getBetAmount());

            // Update the DB
            statement.executeUpdate();
        } catch (SQLException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Returns the highest stored betSequence plus one. On an empty table MAX yields SQL NULL,
     * which getInt reads as 0, so the first sequence is 1; a failed query also gives 1.
     */
    public int getNextSequenceNumber()
    {
        int sequenceNumber = 0;

        String sql = "SELECT MAX(betSequence) FROM FibonacciBets";

        try (PreparedStatement statement = getConnection()
                .prepareStatement(sql))
        {
            // Closing the statement at the end of the try also closes this ResultSet.
            ResultSet resultSet = statement.executeQuery();

            if (resultSet.next())
            {
                sequenceNumber = resultSet.getInt(1);
            }
        } catch (SQLException e)
        {
            e.printStackTrace();
        }

        return sequenceNumber + 1;
    }

    /**
     * Sums betAmount over every row of the sequence, OPEN or CLOSED; an unknown sequence gives SQL
     * NULL, which getFloat reads as 0.
     */
    public float getTotalBetAmountFibonacci(int sequenceNumber)
    {
        float totalBetAmount = 0.00f;

        String sql = "SELECT SUM(betAmount) FROM FibonacciBets WHERE betSequence = ?";

        try (PreparedStatement statement = getConnection()
                .prepareStatement(sql))
        {
            statement.setInt(1, sequenceNumber);

            ResultSet resultSet = statement.executeQuery();

            if (resultSet.next())
            {
                totalBetAmount = resultSet.getFloat(1);
            }
        } catch (SQLException e)
        {
            e.printStackTrace();
        }

        return totalBetAmount;
    }

    public List<FibonacciDTO> getAllOpenFibonacciSequences()
    {
        List<FibonacciDTO> fibonacciDTOList = new ArrayList<>();

        //Join on soccerResults and get the home and away team names
        String sql = "SELECT fb.*, ht.name as homeTeamName, awt.name as awayTeamName, sr.gameDate as gameDate " +
                "FROM FibonacciBets fb " +
                "JOIN SoccerResults sr ON sr.id = fb.matchId " +
                "JOIN Team ht on ht.id = sr.homeTeamId " +
                "JOIN Team awt ON awt.id = sr.awayTeamId " +
                "WHERE status = ?";

        try (PreparedStatement statement = getConnection()
                .prepareStatement(sql))
        {
            statement.setString(1, "OPEN");

            ResultSet resultSet = statement.executeQuery();

            while (resultSet.next())
            {
                FibonacciDTO fibonacciDTO = new FibonacciDTO();

                // betAmount is not copied, so getBetAmount on these DTOs reads 0.
                fibonacciDTO.setSequenceNumber(resultSet.getInt("betSequence"));
                fibonacciDTO.setMatchId(resultSet.getInt("matchId"));
                fibonacciDTO.setOdds(resultSet.getFloat("odds"));
                fibonacciDTO.setGameDate(resultSet.getString("gameDate"));
                fibonacciDTO.setStatus(resultSet.getString("status"));
                fibonacciDTO.setHomeTeamName(resultSet.getString("homeTeamName"));
                fibonacciDTO.setAwayTeamName(resultSet.getString("awayTeamName"));

                fibonacciDTOList.add(fibonacciDTO);
            }
        } catch (SQLException e)
        {
            e.printStackTrace();
        }

        return fibonacciDTOList;
    }

    /**
     * Closes instead of deleting: the rows vanish from getAllOpenFibonacciSequences but still
     * count in getTotalBetAmountFibonacci.
     */
    public void removeFibonacciBet(int sequenceNumber)
    {

        String sql = "UPDATE FibonacciBets SET status = ? WHERE betSequence = ? ";

        try (PreparedStatement statement = getConnection()
                .prepareStatement(sql))
        {
            statement.setString(1, "CLOSED");
            statement.setInt(2, sequenceNumber);

            // Update the DB
            statement.executeUpdate();
        } catch (SQLException e)
        {
            e.printStackTrace();
        }

    }
}
