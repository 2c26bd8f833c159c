/*
 * Reads leagues, countries, matches and one derived goal figure through a single shared instance
 * that keeps the inherited connection in its own field. getPrioLeagues and getLeagueDTO give
 * LeagueDTO values; getMatches takes one and builds its matches' teams from that league's id and
 * name, and getRoundedDiff takes one of those matches. Lookups return -1 or null when no row
 * matches or the query fails, and list methods return what was read, so callers must check for
 * these values.
 */
package data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import objects.SoccerMatch;
import objects.Team;

import tests.objects.LeagueDTO;

public class TestDatabase extends GuiMysql {

	/**
	 * Set on the first getInstance call and reused after that.
	 */
	private static TestDatabase instance = null;

	/**
	 * A field initializer, so it runs when the instance is built, before the empty constructor
	 * body.
	 */
	private Connection conn = getConnection();

	private TestDatabase() {

	}

	public static TestDatabase getInstance() {
		if (instance == null) {
			instance = new TestDatabase();
		}
		return instance;
	}

	/**
	 * If several rows match, the last one read wins; -1 means not found or failed.
	 */
	public int getLeagueId(int countryId, String leagueName) {
		String sql = "SELECT id FROM League WHERE name = ? AND countryId = ?";

		int result = -1;

		try (PreparedStatement stat = conn.prepareStatement(sql)) {
			stat.setString(1, leagueName);
			stat.setInt(2, countryId);

			ResultSet rs = stat.executeQuery();

			while (rs.next()) {
				result = rs.getInt("id");
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public int getCountryId(String countryName) {
		String sql = "SELECT id FROM Country WHERE name = ?";

		int result = -1;

		try (PreparedStatement stat = conn.prepareStatement(sql)) {
			stat.setString(1, countryName);

			ResultSet rs = stat.executeQuery();

			while (rs.next()) {
				result = rs.getInt("id");
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public List<LeagueDTO> getPrioLeagues() {

		String sql = "SELECT l.id as id, l.name as name, l.countryId as countryId, c.name as countryName "
				+ "FROM `League` l " + "inner join Country c ON c.id = l.countryId " + "where l.prio = ?";

		List<LeagueDTO> result = new ArrayList<LeagueDTO>();

		try (PreparedStatement stat = conn.prepareStatement(sql)) {
			// true is bound as a boolean, which MySQL compares as 1, so this selects leagues with
			// prio 1.
			stat.setBoolean(1, true);

			ResultSet rs = stat.executeQuery();

			while (rs.next()) {
				result.add(new LeagueDTO(rs.getInt("id"), rs.getString("name"), rs.getInt("countryId"),
						rs.getString("countryName")));
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	public LeagueDTO getLeagueDTO(int leagueId) {
		String sql = "SELECT l.id as id, l.name as name, l.countryId as countryId, c.name as countryName "
				+ "FROM `League` l " + "inner join Country c ON c.id = l.countryId " + "where l.id = ?";

		LeagueDTO result = null;

		try (PreparedStatement stat = conn.prepareStatement(sql)) {
			stat.setInt(1, leagueId);

			ResultSet rs = stat.executeQuery();

			while (rs.next()) {
				result = new LeagueDTO(rs.getInt("id"), rs.getString("name"), rs.getInt("countryId"),
						rs.getString("countryName"));
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	public List<SoccerMatch> getMatches(LeagueDTO league) {

		// Both team joins also require the team's leagueId to equal the match's leagueId, so a
		// match whose team row belongs to another league is dropped. Rows come oldest first.
		String sql = "SELECT sr.*, ht.name as homeTeam, awt.name as awayTeam, c.name AS countryName, c.id AS countryId "
				+ "FROM SoccerResults sr INNER JOIN Country c ON c.id = sr.countryId " + "INNER JOIN Team ht ON ht.id = "
				            + "sr.homeTeamId AND ht.leagueId = sr.leagueId "
				+ "INNER JOIN Team awt ON awt.id = sr.awayTeamId AND awt.leagueId = sr.leagueId  " + "WHERE sr.leagueId = ? "
				+ "ORDER BY gameDate ASC";

		List<SoccerMatch> result = new ArrayList<SoccerMatch>();

		try (PreparedStatement stat = conn.prepareStatement(sql)) {
			stat.setInt(1, league.getId());

			ResultSet rs = stat.executeQuery();
			while (rs.next()) {

				// Both teams get the league id and name from the given DTO, and the country from
				// the match row.
				SoccerMatch sm = new SoccerMatch(rs.getInt("id"),
						new Team(rs.getInt("homeTeamId"), rs.getString("homeTeam"), rs.getInt("countryId"),
								rs.getString("countryName"), league.getId(), league.getName()),
						new Team(rs.getInt("awayTeamId"), rs.getString("awayTeam"), rs.getInt("countryId"),
								rs.getString("countryName"), league.getId(), league.getName()),
						rs.getFloat("odds1"), rs.getFloat("oddsX"), rs.getFloat("odds2"), rs.getInt("homeScore"),
						rs.getInt("awayScore"), LocalDateTime.parse(rs.getString("gameDate")), rs.getString("season"));
				sm.setHomeTeamName(rs.getString("homeTeam"));
				sm.setAwayTeamName(rs.getString("awayTeam"));

				result.add(sm);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	public float getRoundedDiff(SoccerMatch soccerMatch) {
		float result = -1;

		// The figure is home scoring average at home times away conceding average away, plus away
		// scoring average away times home conceding average at home, using only played games
		// (score not -1) in the league before the match day. Example: 2.0 × 1.5 + 1.0 × 0.8 = 3.8.
		// GROUP BY collapses the pair's earlier meetings, which all share one value, into one row.
		String sql = "SELECT ROUND((sHome.avgScored * sAway.avgConceded) + (sAway.avgScored * sHome.avgConceded),1) roundedDiff "
				+ "FROM SoccerResults " + "INNER JOIN (SELECT homeTeamId, AVG(homeScore) as avgScored, "
				+ "AVG(awayScore) as avgConceded " + "FROM SoccerResults "
				+ "WHERE homeScore != -1 AND homeTeamId = ? " + "AND DATE(gameDate) < ? " + "AND leagueId = ? "
				+ "GROUP BY homeTeamId) as sHome ON SoccerResults.homeTeamId = sHome.homeTeamId "
				+ "INNER JOIN (SELECT awayTeamId, AVG(homeScore) as avgConceded, AVG(awayScore) as avgScored "
				+ "FROM SoccerResults " + "WHERE awayScore != -1 AND awayTeamId = ? " + "AND DATE(gameDate) < ? "
				+ "AND leagueId = ? " + "GROUP BY awayTeamId) as sAway ON SoccerResults.awayTeamId = sAway.awayTeamId "
				+ "WHERE homeScore != -1 AND awayScore != -1 AND leagueId = ? " + "AND DATE(gameDate) < ? "
				+ "GROUP BY roundedDiff;";

		// Binding order follows the placeholders: home subquery, away subquery, then the outer
		// filter, which uses the home team's league id.
		try (PreparedStatement stat = conn.prepareStatement(sql)) {
			stat.setInt(1, soccerMatch.getHomeTeam().getTeamId());
			stat.setString(2, soccerMatch.getGameDate().format(DateTimeFormatter.ISO_LOCAL_DATE));
			stat.setInt(3, soccerMatch.getHomeTeam().getTeamLeagueId());
			stat.setInt(4, soccerMatch.getAwayTeam().getTeamId());
			stat.setString(5, soccerMatch.getGameDate().format(DateTimeFormatter.ISO_LOCAL_DATE));
			stat.setInt(6, soccerMatch.getAwayTeam().getTeamLeagueId());
			stat.setInt(7, soccerMatch.getHomeTeam().getTeamLeagueId());
			stat.setString(8, soccerMatch.getGameDate().format(DateTimeFormatter.ISO_LOCAL_DATE));

			ResultSet rs = stat.executeQuery();

			// No earlier meeting of this home and away pair, or no prior games for either team,
			// leaves no row, so -1 is returned.
			while (rs.next()) {
				result = rs.getFloat("roundedDiff");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

}
