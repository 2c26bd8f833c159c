/*
 * Tunes, per team, how many past games to look back at and what margin to demand before backing a
 * home win. runTest walks the league's games from the last year. For each home team whose stored
 * home lookback or margin is not positive, calculateTeamValues replays the older training games
 * for every lookback and margin pair. It stakes a share of a running bank whenever the estimated
 * home odds, raised by the margin, do not exceed the bookmaker's home odds. The pair with the
 * highest final bank is written into the team's settings.
 */
package tests;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import objects.League;
import objects.SoccerMatch;
import objects.TeamSettings;

public class HomeTeamWinTest extends TestClass {

	ArrayList<Integer> recalcTeamsList = new ArrayList<Integer>();
	private League leagueInfo;
	private ArrayList<SoccerMatch> matches;
	/**
	 * Filled by getTrainMatches with games older than a year, newest first, so limit(lookback) in
	 * calculateTeamValues picks the latest earlier games.
	 */
	private ArrayList<SoccerMatch> trainMatches;

	@Override
	public void runTest() {

		matches = getMatches();
		trainMatches = getTrainMatches();
		leagueInfo = getLeagueInfoById();

		for (SoccerMatch soccerMatch : matches) {
			int homeTeamId = soccerMatch.getHomeTeam().getTeamId();
			int awayTeamId = soccerMatch.getAwayTeam().getTeamId();

			TeamSettings homeTeamValues = getTeamValues(homeTeamId);
			// JDBC getInt yields 0 for a NULL column, so a team with no stored value in either
			// column gets a search.
			if ((homeTeamValues.getLookbackHome() > 0) && (homeTeamValues.getMarginHome() > 0)) {
				// We already found the best values!
			} else {
				// The setters store a found result in the Team row, so a later home match of this
				// team skips the search.
				homeTeamValues = calculateTeamValues(homeTeamValues, true);
			}
		}
		
		System.out.println("Done with Home Team TEST");

	}

	private TeamSettings calculateTeamValues(TeamSettings teamSettings, boolean isHomeTeam) {
		// We do not have best values, invoke backTesting!

		ArrayList<SoccerMatch> teamMatches;

		if (isHomeTeam) {
			// Only training games where this team played at home are replayed, and they keep the
			// newest-first order.
			teamMatches = (ArrayList<SoccerMatch>) trainMatches.stream()
					.filter(p -> p.getHomeTeam().getTeamId() == teamSettings.getTeamId()).collect(Collectors.toList());
		} else {
			teamMatches = (ArrayList<SoccerMatch>) trainMatches.stream()
					.filter(p -> p.getAwayTeam().getTeamId() == teamSettings.getTeamId()).collect(Collectors.toList());
		}

		// Starting the best at startingBank means a pair must finish above the starting bank to be
		// recorded; bestLookBack stays 0 otherwise.
		float bestBankResult = startingBank;
		int bestBetMargin = 0;
		int bestLookBack = 0;
		// bettingLevel is a percent: 2 gives 0.02, so each bet stakes 2% of the current bank.
		float betLevel = bettingLevel / 100;
		float betAmount = startingBank * betLevel;

		// Lookbacks 4 to 24 and margins 1 to 24 give 21 × 24 = 504 runs, each starting from a
		// fresh bank.
		for (int lookback = 4; lookback < 25; lookback++) {
			for (int margin = 1; margin < 25; margin++) {

				float betMarginDecimal = 1 + (margin / 100f);
				float bank = startingBank;
				int betOnGameCount = 0;
				int wins = 0;
				for (SoccerMatch soccerMatch : teamMatches) {
					// Only games strictly before this one feed the estimate, still newest first.
					List<SoccerMatch> aktuellaMatcher = trainMatches.stream().filter(p -> p.getGameDate().isBefore(soccerMatch.getGameDate())).collect(Collectors.toList());

					if (soccerMatch.getHomeScore() >= 0 && soccerMatch.getAwayScore() >= 0) {

						List<SoccerMatch> hemmaMatcher = aktuellaMatcher.stream().filter(p -> p.getHomeTeam().getTeamId() == teamSettings.getTeamId()).limit(lookback)
								.collect(Collectors.toList());
						long hemmaVinster = hemmaMatcher.stream().filter(p -> p.getHomeScore() > p.getAwayScore()).count();

						// These are the away team's last lookback away games; a home win in them
						// counts as that team's loss.
						List<SoccerMatch> bortaMatcher = aktuellaMatcher.stream().filter(p -> p.getAwayTeam().getTeamId() == soccerMatch.getAwayTeam().getTeamId()).limit(lookback)
								.collect(Collectors.toList());
						long bortaForluster = bortaMatcher.stream().filter(p -> p.getHomeScore() > p.getAwayScore()).count();

						// Example: the home side won 3 of 5 and the away side lost 2 of 5, so 5 /
						// 10 × 100 = 50% and homeOdds is 2.0; with margin 5 a bet needs odds1 of
						// at least 2.1. Empty lists give NaN, and 0% gives infinite odds, so
						// neither case bets.
						float homeWinPercent = (hemmaVinster + bortaForluster) / Float.valueOf(hemmaMatcher.size() + bortaMatcher.size()) * 100f;

						float homeOdds = 100 / homeWinPercent;

						// The stake is re-derived from the bank before every game, so it grows and
						// shrinks with the bank.
						betAmount = bank * betLevel;

						if (homeOdds * betMarginDecimal <= (float) soccerMatch.getOdds1()) {

							betOnGameCount++;
							bank = bank - betAmount;
							if (soccerMatch.getHomeScore() > soccerMatch.getAwayScore()) {
								wins++;
								// The stake was already taken off, so a win adds back stake ×
								// odds: 20 at 2.5 returns 50, a net gain of 30.
								bank = bank + (betAmount * (float) soccerMatch.getOdds1());

							}
						}
					}
				}
				// The final bank of the run is compared. An equal bank that differs from the start
				// goes to the later combination.
				if ((bank != startingBank) && (bestBankResult < bank)) {
					bestBetMargin = margin;
					bestLookBack = lookback;
					bestBankResult = bank;
				} else {
					if ((bestBankResult != startingBank) && (bestBankResult == bank)) {
						bestBetMargin = margin;
						bestLookBack = lookback;
						bestBankResult = bank;
					}
				}
			}
		}

		// We have now calulated best values...
		if ((bestLookBack > 0) && (teamSettings.getLookbackHome() != bestLookBack)) {

			// Reached only when some pair ended above the starting bank and its lookback differs
			// from the stored one; a new margin with an unchanged lookback is not written.
			System.out.println(
					"Setting lookbackHome " + bestLookBack + " and margin " + bestBetMargin + " for team " + teamSettings.getTeamName() + " with a bank of " + bestBankResult);


			// Update team with best values!
			teamSettings.setLookbackHome(bestLookBack);
			teamSettings.setMarginHome(bestBetMargin);
		}


		return teamSettings;
	}

	/**
	 * Loads the team's stored name, lookbacks and margins by id. With no matching row, or on an
	 * SQLException that is only printed, no fields are set from the database.
	 */
	private TeamSettings getTeamValues(int teamId) {
		// Get the best values(if any) from db
		String sql = "SELECT * FROM Team WHERE id = ?";
		TeamSettings ts = new TeamSettings();

		try {
			PreparedStatement stmt = getConnection().prepareStatement(sql);

			stmt.setInt(1, teamId);

			ResultSet rs = stmt.executeQuery();

			while (rs.next()) {

				ts.setTeamId(teamId);
				ts.setTeamName(rs.getString("name"));
				ts.setLookbackHome(rs.getInt("lookbackHome"));
				ts.setLookbackDraw(rs.getInt("lookbackDraw"));
				ts.setLookbackAway(rs.getInt("lookbackAway"));

				ts.setMarginHome(rs.getInt("marginHome"));
				ts.setMarginDraw(rs.getInt("marginDraw"));
				ts.setMarginAway(rs.getInt("marginAway"));

			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ts;

	}

	/**
	 * Games of the league from within the last year, oldest first; on an SQLException the list
	 * stays empty.
	 */
	private ArrayList<SoccerMatch> getMatches() {
		ArrayList<SoccerMatch> result = new ArrayList<>();

		String sql = "SELECT res.*, hTeam.name as homeTeamName, aTeam.name as awayTeamName FROM SoccerResults as res "
				+ "Join Team as hTeam ON res.homeTeamId = hTeam.id " + "Join Team as aTeam ON res.awayTeamId = aTeam.id "
				+ "WHERE DATE(gameDate) > DATE_SUB(NOW(), INTERVAL 1 YEAR) AND" 
				+ " res.leagueId = ? ORDER BY gameDate ASC";
		try {
			PreparedStatement stmt = getConnection().prepareStatement(sql);

			stmt.setInt(1, leagueId);

			result.addAll(super.getMatches(stmt));
			
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Games older than a year, newest first. A game dated exactly one year back falls in neither
	 * this set nor the one from getMatches.
	 */
	private ArrayList<SoccerMatch> getTrainMatches() {
		ArrayList<SoccerMatch> result = new ArrayList<>();

		String sql = "SELECT res.*, hTeam.name as homeTeamName, aTeam.name as awayTeamName FROM SoccerResults as res "
				+ "Join Team as hTeam ON res.homeTeamId = hTeam.id " + "Join Team as aTeam ON res.awayTeamId = aTeam.id "
				+ "WHERE DATE(gameDate) < DATE_SUB(NOW(), INTERVAL 1 YEAR) AND" 
				+ " res.leagueId = ? ORDER BY gameDate DESC";
		try {
			PreparedStatement stmt = getConnection().prepareStatement(sql);

			stmt.setInt(1, leagueId);

			result.addAll(super.getMatches(stmt));
			
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

}
