/*
 * Runs aggregate queries over SoccerResults for one team or league, counting only games dated
 * strictly before the given day, so a match's own result never feeds its figures. Each per-team
 * method selects the team's latest games in a subquery ordered by gameDate descending with LIMIT,
 * then sums or counts them in the outer select. Connections come from the inherited getConnection,
 * and the methods share no other state, so they can be called in any order.
 */
package data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import objects.SoccerMatch;
import objects.TeamResults;

/**
 * Per-team queries over SoccerResults restricted to games before a cutoff date. Each overload
 * without a date uses today's date. On SQL failure the methods log and return 0 or an empty result,
 * which cannot be told apart from a real zero.
 */
public class MatchStatSql extends GuiMysql {

	/**
	 * Named after the runtime class, so a subclass logs under its own class name.
	 */
	private final Logger LOG = Logger.getLogger( this.getClass().getName() );

	public List<SoccerMatch> getAllMatchesForLeague(int leagueId) {
		// DATE(NOW()) is written into the SQL text, so the cutoff is the database server's current
		// date, not the JVM date used by the other short overloads.
		return this.getAllMatchesForLeague(leagueId, "DATE(NOW())");
	}

	/**
	 * Returns matches strictly before stopDate, newest first. On failure it returns whatever rows
	 * were read so far.
	 */
	public List<SoccerMatch> getAllMatchesForLeague(int leagueId, String stopDate) {
		List<SoccerMatch> result = new ArrayList<>();
		// stopDate is spliced into the SQL text rather than bound, so it must be a valid SQL
		// expression; a date must be passed as a quoted literal, or the comparison fails or means
		// something else.
		String sql = "SELECT * FROM SoccerResults sr "
				+ "JOIN Team ht ON ht.id = sr.homeTeamId "
				+ "JOIN Team awt ON awt.id = sr.awayTeamId "
				+ "JOIN League l ON l.id = sr.leagueId "
				+ "WHERE sr.leagueId = ? AND DATE(gameDate) < " + stopDate + " ORDER BY gameDate DESC";
		
		try (PreparedStatement stat = getConnection().prepareStatement(sql)) {
			stat.setInt(1, leagueId);

			ResultSet rs = stat.executeQuery();

			while (rs.next()) {
				result.add(new SoccerMatch(rs));
			}
		} catch (SQLException e) {
			System.out.println(String.format("Something wrong with sql %n%s", sql));
			e.printStackTrace();
			LOG.log(Level.ALL, String.format("Something wrong with sql %n%s", sql), e);
		}
		

		return result;
	}
	
	public int goalsScoredLastXGames(int teamId, boolean homeTeam, int limit) {
		return this.goalsScoredLastXGames(teamId, homeTeam, LocalDate.now().toString(), limit);		
	}

	public int goalsScoredLastXGames(int teamId, boolean homeTeam, String gameDate, int limit) {
		
		int result = 0; 
		
		// homeTeam picks both the filter column and the summed score, so only home games and home
		// goals count, or only away games and away goals. Example: limit 3 and the last three home
		// games ended 2-1, 0-0, 1-3 gives 2 + 0 + 1 = 3.
		String sql = "SELECT sum(hs." + (homeTeam ? "home" : "away") + "Score) res "
				+ "FROM (SELECT " + (homeTeam ? "home" : "away") + "Score "
						+ "FROM SoccerResults sr WHERE sr." + (homeTeam ? "home" : "away") + "TeamId = ? "
								+ "AND DATE(gameDate) < ? ORDER BY gameDate DESC LIMIT ?) hs;";
		
		try (PreparedStatement stat = getConnection().prepareStatement(sql)) {
			stat.setInt(1, teamId);
			stat.setString(2, gameDate);
			stat.setInt(3, limit);

			ResultSet rs = stat.executeQuery();

			// SUM over no rows is SQL NULL, and getInt reads NULL as 0, so a team with no earlier
			// games yields 0.
			while (rs.next()) {
				result = rs.getInt("res");
			}
		} catch (SQLException e) {
			LOG.log(Level.ALL, String.format("Something wrong with sql %n%s", sql), e);
		}
		return result;
	}
	
	public int goalsScoreLastXGamesHomeANDAway(int teamId, int limit) {
		return this.goalsScoreLastXGamesHomeANDAway(teamId, LocalDate.now().toString(), limit);		
	}

	public int goalsScoreLastXGamesHomeANDAway(int teamId, String gameDate, int limit) {
		
		int result = 0; 
		
		// IF takes the team's own score whichever side it played on. Example: a 2-1 home win and a
		// 0-3 away loss give 2 + 3 = 5 goals.
		String sql = "SELECT sum(score) res "
				+ "FROM (SELECT IF (sr.homeTeamId = ?, sr.homeScore, sr.awayScore) score "
							+ "FROM SoccerResults sr WHERE (sr.homeTeamId = ? OR sr.awayTeamId = ?) "
								+ "AND DATE(gameDate) < ? ORDER BY gameDate DESC LIMIT ?) hs;";
		
		// Each placeholder is bound separately, so the same team id is set three times.
		try (PreparedStatement stat = getConnection().prepareStatement(sql)) {
			stat.setInt(1, teamId);
			stat.setInt(2, teamId);
			stat.setInt(3, teamId);
			stat.setString(4, gameDate);
			stat.setInt(5, limit);

			ResultSet rs = stat.executeQuery();

			while (rs.next()) {
				result = rs.getInt("res");
			}
		} catch (SQLException e) {
			LOG.log(Level.ALL, String.format("Something wrong with sql %n%s", sql), e);
		}
		return result;
	}
	
	public TeamResults formLastXGames(int teamId, int limit) {
		return this.formLastXGames(teamId, LocalDate.now().toString(), limit);		
	}
	
	public TeamResults formLastXGames(int teamId, String gameDate, int limit) {
		TeamResults result = new TeamResults();
		
		// The inner WHERE keeps only home games, so every homeTeamId test holds and each row is
		// exactly one of win, draw or loss. Example: limit 5 with home results W, D, L, W, W gives
		// 3 wins, 1 draw and 1 loss.
		String sql = "SELECT sum(win) as wins, sum(draw) as draws, sum(loss) as losses "
				+ "FROM (SELECT CASE WHEN homeTeamId = ? AND homeScore > awayScore THEN 1 ELSE 0 end win,"
						 + "CASE WHEN homeTeamId = ? AND homeScore = awayScore THEN 1 ELSE 0 end draw,"
						 + "CASE WHEN homeTeamId = ? AND homeScore < awayScore THEN 1 ELSE 0  end loss FROM SoccerResults sr "
					+ "WHERE sr.homeTeamId = ? AND DATE(gameDate) < ? ORDER BY gameDate DESC LIMIT ?) h;";
		
		try (PreparedStatement stat = getConnection().prepareStatement(sql)) {
			stat.setInt(1, teamId);
			stat.setInt(2, teamId);
			stat.setInt(3, teamId);
			stat.setInt(4, teamId);
			stat.setString(5, gameDate);
			stat.setInt(6, limit);

			ResultSet rs = stat.executeQuery();

			while (rs.next()) {
				result.setWins(rs.getInt("wins"));
				result.setDraws(rs.getInt("draws"));
				result.setLosses(rs.getInt("losses"));
				// count holds the requested limit, not the number of rows summed, so it stays 5
				// even when only 3 earlier home games exist.
				result.setCount(limit);
			}
		} catch (SQLException e) {
			LOG.log(Level.ALL, String.format("Something wrong with sql %n%s", sql), e);
		}
		return result;
		
	}

	public TeamResults formLastXGamesHomeANDAway(int teamId, int limit) {
		return this.formLastXGamesHomeANDAway(teamId, LocalDate.now().toString(), limit);		
	}
	
	public TeamResults formLastXGamesHomeANDAway(int teamId, String gameDate, int limit) {
		TeamResults result = new TeamResults();
		
		// Games on both sides count: a win is a higher score on the team's own side, and a draw is
		// any level score in a game the team played. Example: a 1-0 away win, a 2-2 home draw and
		// a 0-1 home loss give 1, 1, 1.
		String sql = "SELECT sum(win) as wins, sum(draw) as draws, sum(loss) as losses "
				+ "FROM (SELECT CASE WHEN homeTeamId = ? AND homeScore > awayScore THEN 1 WHEN awayTeamId = ? AND awayScore > homeScore THEN 1 ELSE 0 END win,"
					  + "CASE WHEN (homeTeamId = ? OR awayTeamId = ?) AND homeScore = awayScore THEN 1 ELSE 0 END draw,"
					  + "CASE WHEN homeTeamId = ? AND homeScore < awayScore THEN 1 WHEN awayTeamId = ? AND awayScore < homeScore THEN 1 ELSE 0 END loss "
					+ "FROM SoccerResults sr WHERE (sr.homeTeamId = ? OR sr.awayTeamId = ?) "
						+ "AND DATE(gameDate) < ? ORDER BY gameDate DESC LIMIT ?) h;";
		
		try (PreparedStatement stat = getConnection().prepareStatement(sql)) {
			stat.setInt(1, teamId);
			stat.setInt(2, teamId);
			stat.setInt(3, teamId);
			stat.setInt(4, teamId);
			stat.setInt(5, teamId);
			stat.setInt(6, teamId);
			stat.setInt(7, teamId);
			stat.setInt(8, teamId);
			stat.setString(9, gameDate);
			stat.setInt(10, limit);

			ResultSet rs = stat.executeQuery();

			while (rs.next()) {
				result.setWins(rs.getInt("wins"));
				result.setDraws(rs.getInt("draws"));
				result.setLosses(rs.getInt("losses"));
			}
		} catch (SQLException e) {
			LOG.log(Level.ALL, String.format("Something wrong with sql %n%s", sql), e);
		}
		return result;
		
	}
	
	public int totalGoalResult(int teamId, boolean home, int limit) {
		return this.totalGoalResult(teamId, LocalDate.now().toString(), home, limit);
	}
	
	public int totalGoalResult(int teamId, String gameDate, boolean home, int limit) {
		
		int result = 0;
		
		// The sign follows the side: with home true it is homeScore minus awayScore over the
		// team's home games. Example: home results 2-1, 0-0, 1-3 give 1 + 0 - 2 = -1.
		String sql = "SELECT " + (home ? "sum(homeScore - awayScore)" : "sum(awayScore - homeScore)") + " res "
				+ "FROM (SELECT homeScore, awayScore "
						+ "FROM SoccerResults sr "
						+ "WHERE sr." + (home ? "home" : "away") + "TeamId = ? AND DATE(gameDate) < ? "
								+ "ORDER BY gameDate DESC LIMIT ?) h;";
		
		try (PreparedStatement stat = getConnection().prepareStatement(sql)) {
			stat.setInt(1, teamId);
			stat.setString(2, gameDate);
			stat.setInt(3, limit);
			ResultSet rs = stat.executeQuery();

			while (rs.next()) {
				result = rs.getInt("res");
			}
		} catch (SQLException e) {
			LOG.log(Level.ALL, String.format("Something wrong with sql %n%s", sql), e);
		}
		return result;
	}
	
	public int totalGoalResultHomeANDAway(int teamId, int limit) {
		return this.totalGoalResultHomeANDAway(teamId, LocalDate.now().toString(), limit);
	}
	
	public int totalGoalResultHomeANDAway(int teamId, String gameDate, int limit) {
		int result = 0;
		
		// Exactly one CASE is nonzero per row, so each game adds the goal difference seen from the
		// team's side. Example: a 2-1 home win adds 1 and a 0-2 away win adds 2, for 3.
		String sql = "SELECT SUM(hScore + aScore) res "
				+ "FROM (SELECT CASE WHEN homeTeamId = ? THEN homeScore - awayScore ELSE 0 END hScore, "
						   + "CASE WHEN awayTeamId = ? THEN awayScore - homeScore ELSE 0 END aScore "
						   + "FROM SoccerResults sr WHERE (sr.homeTeamId = ? OR awayTeamId = ?) AND DATE(gameDate) < ? " 
				+ "ORDER BY gameDate DESC LIMIT ?) h;";
	
		try (PreparedStatement stat = getConnection().prepareStatement(sql)) {
			stat.setInt(1, teamId);
			stat.setInt(2, teamId);
			stat.setInt(3, teamId);
			stat.setInt(4, teamId);
			stat.setString(5, gameDate);
			stat.setInt(6, limit);
			
			ResultSet rs = stat.executeQuery();

			while (rs.next()) {
				result = rs.getInt("res");
			}
		} catch (SQLException e) {
			LOG.log(Level.ALL, String.format("Something wrong with sql %n%s", sql), e);
		}
		return result;
	}
}
