package cronjob;

import data.GuiMysql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import objects.League;
import objects.SoccerMatch;
import objects.SoccerMatchAnalysis;

/**
 * Cron job that computes statistics for played matches in prio 1 leagues dated after the stored
 * mark and before today, then stores yesterday's date as the new mark.
 */
public class updateStatistics {
	private static final String USERNAME = "DB_USERNAME";
	private static final String PASSWORD = "DB_PASSWORD";
	private static final String DATABASE = "new_odds";
	private static final String URL = "jdbc:mysql://db.example:3306/";
	private static final String TIMEZONE_FIX = "?useUnicode=true&useJDBCCompliantTimezoneShift=true&useLegacyDatetimeCode=false&serverTimezone=UTC";

	Connection conn;

	List<League> leagues = new ArrayList<>();

	public updateStatistics() {
		
		GuiMysql db = GuiMysql.getInstance();
		
		// Matches are paired with these preloaded leagues by name below, so the list must be
		// filled before the loop runs.
		this.leagues.addAll(db.getLeaguesWithPrio()); // Preload all leagues with their prio - Used for statistics get
														// best ratio etc
		
		// One date for the selection and the new mark, so a run over midnight skips no day.
		LocalDate today = LocalDate.now();
		List<SoccerMatchAnalysis> matchesToUpdate = this.getMatchesToUpdate(getLastUpdatedStatisticsDate(), today);

		System.out.println("Matches to update " + matchesToUpdate.size());

		for (SoccerMatchAnalysis match : matchesToUpdate) {
			
			// The first league with an equal name wins. Objects.equals lets a null league name
			// match a null match name without throwing.
			Optional<League> ol = leagues.stream().filter(f -> Objects.equals(f.getLeagueName(), match.getLeagueName())).findFirst();
			if (ol.isPresent()) {
				League l = ol.get();
				
				//Goals statistics
				int homeTeamRes = match.scoringTotal(l.getScoringTotal(), true);
				int awayTeamRes = match.scoringTotal(l.getScoringTotal(), false);
				// Positive favours the home side, e.g. home 5 and away 3 gives 2.
				int diff = homeTeamRes - awayTeamRes;
				
				db.addTotalGoalStat(match, l.getScoringTotal(), l.getLeagueId(), diff);
				
				//Win loss ratio
				homeTeamRes = match.winLossRatio(l.getWinLossRatio(), true);
				awayTeamRes = match.winLossRatio(l.getWinLossRatio(), false);
				diff = homeTeamRes - awayTeamRes;
				
				db.addWinLossRatioStat(match, l.getLeagueId(), l.getWinLossRatio(), diff);
				
				//Win loss ratio both
				homeTeamRes = match.winLossRatioHomeAndAway(l.getWinLossRatioHomeAndAway(), true);
				awayTeamRes = match.winLossRatioHomeAndAway(l.getWinLossRatioHomeAndAway(), false);
				diff = homeTeamRes - awayTeamRes;
				
				db.addWinLossRatioHomeAndAwayStat(match, l.getLeagueId(), l.getWinLossRatioHomeAndAway(), diff);
				
				//Scoring diff in last games
				diff = match.getScoringDiffLastGames(l.getScoringDiffLastGame());
				
				db.addScoringDiffLastGamesStatistics(match, l.getLeagueId(), l.getScoringDiffLastGame(), diff);
				
			} else {
				// A skipped match is still covered by the date written at the end, so a later run
				// will not select it again.
				System.out.println("League " + match.getLeagueName() + " not found in leagues");
			}
		}
		// Written after the loop even if some matches were skipped; a failed selection stops the run
		// before this. The next run selects only DATE(gameDate) > this value, so today's games are
		// left to a later run.
		this.updateLastStatsRun(today.minusDays(1).format(DateTimeFormatter.ISO_LOCAL_DATE));
	}

	private void updateLastStatsRun(String date) {
		String sql = "UPDATE Settings SET value = ? WHERE name = 'statisticsUpdated'";
		// If no Settings row exists, nothing is updated and the next run falls back to the default
		// start date.
		try (PreparedStatement stat = getConnection().prepareStatement(sql)) {
			stat.setString(1, date);
			stat.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		new updateStatistics();
	}

	private List<SoccerMatchAnalysis> getMatchesToUpdate(String lastUpdatedStatisticsDate, LocalDate today) {
		// Exclusive bounds: only played games on days strictly after the stored date and before today.
		String sql = "SELECT * FROM SoccerResults sr JOIN League l on l.id = sr.leagueId WHERE l.prio = 1 AND DATE(gameDate) > ?"
				+ " AND DATE(gameDate) < ? AND homeScore >= 0";
		List<SoccerMatchAnalysis> result = new ArrayList<>();
		try (PreparedStatement stat = getConnection().prepareStatement(sql)) {
			stat.setString(1, lastUpdatedStatisticsDate);
			stat.setString(2, today.format(DateTimeFormatter.ISO_LOCAL_DATE));

			ResultSet rs = stat.executeQuery();

			while (rs.next()) {
				SoccerMatchAnalysis match = new SoccerMatchAnalysis(
						new SoccerMatch(rs.getInt("id"), GuiMysql.getInstance().getTeam(rs.getInt("homeTeamId")),
								GuiMysql.getInstance().getTeam(rs.getInt("awayTeamId")), rs.getFloat("odds1"),
								rs.getFloat("oddsX"), rs.getFloat("odds2"), rs.getInt("homeScore"),
								rs.getInt("awayScore"), LocalDateTime.parse(rs.getString("gameDate")),
								rs.getString("season")));
				// The leagues are paired with matches by this name.
				match.setLeagueName(rs.getString("l.name"));
				result.add(match);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		return result;
	}

	public String getLastUpdatedStatisticsDate() {
		String sql = "SELECT value FROM Settings WHERE name = 'statisticsUpdated'";
		// Used when the Settings row is missing or the query fails, so such a run takes every
		// match after this date. With several rows, the last one read wins.
		String result = "1970-01-01";
		try (PreparedStatement stat = getConnection().prepareStatement(sql)) {
			ResultSet rs = stat.executeQuery();
			while (rs.next()) {
				result = rs.getString("value");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	protected Connection getConnection() {
		// The program's connection, from its database setting. A failure becomes a RuntimeException,
		// which aborts the constructor.
		if (conn == null) {
			conn = GuiMysql.getInstance().getDbConnection();
		}
		return conn;
	}
}
