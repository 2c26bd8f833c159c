/*
 * Tunes per-team draw betting settings for one league by replaying older results. runTest loads
 * last year's matches, the older training matches and the league info. It then reads each home
 * team's Team row and, when its draw lookback or margin is not positive, has calculateTeamValues
 * search both values. That search replays the team's training matches for every lookback and
 * margin pair, bets on a draw when estimated odds times the margin are at most the offered odds,
 * and keeps the pair with the largest final bank.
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

public class DrawTeamTest extends TestClass {

	ArrayList<Integer> recalcTeamsList = new ArrayList<Integer>();

	private League leagueInfo;

	private ArrayList<SoccerMatch> matches;
	private ArrayList<SoccerMatch> trainMatches;
	
	public DrawTeamTest() {
		
	}

	@Override
	public void runTest() {
		matches = this.getMatches();
		this.trainMatches = this.getTrainMatches();
		this.leagueInfo = this.getLeagueInfoById();
		for(SoccerMatch soccerMatch : matches) {
			int homeTeamId = soccerMatch.getHomeTeam().getTeamId();
			int awayTeamId = soccerMatch.getAwayTeam().getTeamId();
			TeamSettings homeTeamValues = this.getTeamValues(homeTeamId);

			// The draw values are searched when either of them is zero or below.
			if(!(homeTeamValues.getLookbackDraw() > 0 && homeTeamValues.getMarginDraw() > 0)) {
				homeTeamValues = calculateTeamValues(homeTeamValues, true);
			}

		}
		System.out.println("Done with Home Team TEST");
	}
	
	/**
	 * With isHomeTeam true only the team's home games in training are replayed, otherwise only its
	 * away games; lookbacks 4 to 24 and margins 1 to 24 give 504 runs, each starting from
	 * startingBank.
	 */
	private TeamSettings calculateTeamValues(TeamSettings teamSettings, boolean isHomeTeam) {
		ArrayList<SoccerMatch> teamMatches;
		if(isHomeTeam) {
			teamMatches = (ArrayList<SoccerMatch>)trainMatches.stream().filter(p -> p.getHomeTeam().getTeamId() == teamSettings.getTeamId()).collect(Collectors.toList());
		} else {
			teamMatches = (ArrayList<SoccerMatch>)trainMatches.stream().filter(p -> p.getAwayTeam().getTeamId() == teamSettings.getTeamId()).collect(Collectors.toList());
		}

		float bestBankResult = startingBank;
		int bestBetMargin = 0;
		int bestLookBack = 0;
		
		float betLevel = bettingLevel / 100;
		float betAmount = startingBank * betLevel;

		for(int lookback = 4;lookback < 25;lookback++) {
			for(int margin = 1;margin<25;margin++) {
				// A margin of 10 gives 1.10, so estimated odds of 3.2 need offered draw odds of at
				// least 3.52 for a bet.
				float betMarginDecimal = 1f + (margin / 100f);
				
				float bank = startingBank;
				int betOnGameCount = 0;
				int wins = 0;
				for(SoccerMatch soccerMatch : teamMatches) {
					// trainMatches is newest first, so the earlier games kept here stay newest
					// first and each limit below takes the most recent ones.
					List<SoccerMatch> aktuellaMatcher =  this.trainMatches.stream().filter(p -> p.getGameDate().isBefore(soccerMatch.getGameDate())).collect(Collectors.toList());
					if(soccerMatch.getHomeScore() >= 0 && soccerMatch.getAwayScore() >= 0) {
						// Hur ofta har hemmalaget kört lika senaste matcherna?
						List<SoccerMatch> hemmaMatcher = aktuellaMatcher.stream().filter(p -> p.getHomeTeam().getTeamId() == teamSettings.getTeamId()).limit(lookback).collect(Collectors.toList());
						long lika = hemmaMatcher.stream().filter(p -> p.getHomeScore() == p.getAwayScore()).count();
						// Hur ofta har bortalaget kört lika senaste matcherna?
						List<SoccerMatch> bortaMatcher = aktuellaMatcher.stream().filter(p -> p.getAwayTeam().getTeamId() == soccerMatch.getAwayTeam().getTeamId()).limit(lookback).collect(Collectors.toList());
						long likaBortalag = bortaMatcher.stream().filter(p -> p.getHomeScore() == p.getAwayScore()).count();

						// Example: 3 draws in 8 home games and 2 in 8 away games give 31.25
						// percent and drawOdds of 3.2. No earlier games give NaN and no draws give
						// infinite odds; both fail the test below, so no bet is placed.
						float drawPercent = (lika + likaBortalag) / Float.valueOf(hemmaMatcher.size() + bortaMatcher.size()) * 100f;
						float drawOdds = 100 / drawPercent;

						// The stake is recomputed before each match, so it grows and shrinks with
						// the bank.
						betAmount = bank * betLevel;

						if((drawOdds * betMarginDecimal) <= soccerMatch.getOddsX()) {
							betOnGameCount++;
							bank -= betAmount;

							if(soccerMatch.getHomeScore() == soccerMatch.getAwayScore()) {
								wins++;
								// A draw returns stake times odds, which includes the stake taken
								// just above.
								bank += betAmount * soccerMatch.getOddsX();
							}
						}
					}
				}
				// The final bank of the run is compared. An equal bank moves the best to the later
				// combination.
				if(bank != startingBank && bestBankResult < bank) {
					bestBetMargin = margin;
					bestLookBack = lookback;
					bestBankResult = bank;
				} else if(bestBankResult != startingBank && bestBankResult == bank) {
					bestBetMargin = margin;
					bestLookBack = lookback;
					bestBankResult = bank;
				}
			}
		}

		// The setters store the settings in the Team row, only when some run beat the starting bank
		// with a different lookback.
		if(bestLookBack > 0 && teamSettings.getLookbackDraw() != bestLookBack) {
			System.out.println("Setting lookbackDraw " + bestLookBack + " and margin " + bestBetMargin + " for team " + teamSettings.getTeamName() + " with a bank of " + bestBankResult);
			teamSettings.setLookbackDraw(bestLookBack);
			teamSettings.setMarginDraw(bestBetMargin);
		}

		return teamSettings;
	}
	
	
	/**
	 * The id is set only inside the loop, so when no row matches or an SQLException is printed the
	 * object comes back with no setter run.
	 */
	private TeamSettings getTeamValues(int teamId) {
		String sql = "SELECT * FROM Team WHERE id = ?";
		
		TeamSettings ts = new TeamSettings();
		
		try {
			PreparedStatement stmt = getConnection().prepareStatement(sql);
			stmt.setInt(1, teamId);
			
			ResultSet rs = stmt.executeQuery();
			
			while(rs.next()) {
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
	
	private ArrayList<SoccerMatch> getMatches() {
		ArrayList<SoccerMatch> result = new ArrayList<SoccerMatch>();
		// Matches from the last year, oldest first; runTest walks these.
		String sql = "SELECT res.*, hTeam.name as homeTeamName, aTeam.name as awayTeamName "
				+ "FROM SoccerResults as res "
				+ "Join Team as hTeam ON res.homeTeamId = hTeam.id "
				+ "Join Team as aTeam ON res.awayTeamId = aTeam.id "
				+ "WHERE DATE(gameDate) > DATE_SUB(NOW(), INTERVAL 1 YEAR) AND res.leagueId = ? "
				+ "ORDER BY gameDate ASC";
		try {
			PreparedStatement stmt = getConnection().prepareStatement(sql);
			stmt.setInt(1, this.leagueId);
			result.addAll(super.getMatches(stmt));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	private ArrayList<SoccerMatch> getTrainMatches() {
		ArrayList<SoccerMatch> result = new ArrayList<SoccerMatch>();
		// Results older than one year, newest first, which the lookback limits in
		// calculateTeamValues depend on.
		String sql = "SELECT res.*, hTeam.name as homeTeamName, aTeam.name as awayTeamName "
				+ "FROM SoccerResults as res "
				+ "Join Team as hTeam ON res.homeTeamId = hTeam.id "
				+ "Join Team as aTeam ON res.awayTeamId = aTeam.id "
				+ "WHERE DATE(gameDate) < DATE_SUB(NOW(), INTERVAL 1 YEAR) AND res.leagueId = ? "
				+ "ORDER BY gameDate DESC";
		try {
			PreparedStatement stmt = getConnection().prepareStatement(sql);
			stmt.setInt(1, this.leagueId);
			result.addAll(super.getMatches(stmt));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return result;
	}

}
