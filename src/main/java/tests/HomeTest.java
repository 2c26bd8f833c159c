/*
 * Grid-searches one lookback and margin for backing home wins across a whole league. For lookbacks
 * 4 to 24 and margins 1 to 34 it replays every scored game oldest first. Each game's home-win
 * chance is estimated from both teams' earlier results, as fetched by GuiMysql. Every run prints
 * its bank, bet rate and win rate. setup must run before runTest, since it fills the league and
 * betting fields that runTest reads.
 */
package tests;

import data.GuiMysql;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import objects.League;
import objects.SoccerMatch;
import objects.TeamResults;

public class HomeTest extends TestClass {

	private League leagueInfo;

	@Override
	public void setup(String date, float startingBank, float bettingLevel, Float betMargin, int lookBack, int sportId, Integer countryId, Integer leagueId) {
		super.setup(date, startingBank, bettingLevel, betMargin, lookBack, sportId, countryId, leagueId);
		this.leagueInfo = getLeagueInfoById();
	}

	@Override
	public void runTest() {

		ArrayList<SoccerMatch> matches = getMatches();
		
		float betLevel = bettingLevel / 100;

		// An empty league makes get(0) throw IndexOutOfBoundsException.
		LocalDateTime currentDate = matches.get(0).getGameDate();
		LocalDate localDate = currentDate.toLocalDate();
		
		float betAmount = startingBank * betLevel;
		int betOnGameCount = 0;
		int wins = 0;
		float bestBankResult = startingBank;
		int bestBetMargin = 0;
		int bestLookBack = 0;

		
		// 21 lookbacks × 34 margins = 714 runs, each querying both teams' form for every scored
		// game.
		for (int lookBack = 4; lookBack < 25; lookBack++) {
			for (int betMargin = 1; betMargin < 35; betMargin++) {
		
				float betMarginDecimal = 1 + (betMargin / 100f);
				float bank = startingBank;
				// Day tracking, stake and counters restart with every run, so runs do not affect
				// each other.
				localDate = currentDate.toLocalDate();
				betAmount = bank * betLevel;
				betOnGameCount = 0;
				wins = 0;
						for (SoccerMatch match : matches) {
		
							if (match.getHomeScore() >= 0 && match.getAwayScore() >= 0) {
		
								TeamResults homeTeamResults = GuiMysql.getInstance().getTeamResultsTest(match.getHomeTeam().getTeamId(), lookBack, true, match.getGameDate().format(DateTimeFormatter.ISO_DATE));
		
								
								TeamResults awayTeamResults = GuiMysql.getInstance().getTeamResultsTest(match.getAwayTeam().getTeamId(), lookBack, false, match.getGameDate().format(DateTimeFormatter.ISO_DATE));
		
								// Home wins plus away losses over all counted games: 3 + 2 out of
								// 5 + 5 gives 50% and homeOdds 2.0.
								float homeWinPercent = ((homeTeamResults.getWins() + awayTeamResults.getLosses()) / Float.valueOf(homeTeamResults.getCount() + awayTeamResults.getCount())) * 100F;
		
								float homeOdds = 100 / homeWinPercent;
								
								// The stake is fixed per day: it is re-derived from the bank only
								// on the first game of a later date, so every game of one day bets
								// the same amount.
								if(localDate.isBefore(match.getGameDate().toLocalDate())) {
									betAmount = bank * betLevel;
									localDate = match.getGameDate().toLocalDate();
								}
		
								if (homeOdds * betMarginDecimal <= match.getOdds1()) {
									betOnGameCount++;
									bank = bank - betAmount;
									if (match.getHomeScore() > match.getAwayScore()) {
										wins++;
										bank = bank + (betAmount * match.getOdds1());
										
									}
		
								}
							}
						}
						
						// The test is strictly greater, so on a tie the earlier pair stays best.
						// With no bets or no wins, the printed ratios are NaN or Infinity from
						// float division.
						if(bestBankResult < bank) {
							System.out.println("New best bank " + bank + " with lookback " + lookBack + " and betMargin " + betMargin + " Bet on " + betOnGameCount + " of " + matches.size() +
									"(" + (float) betOnGameCount / (float) matches.size() + ") wins " + wins + "(" + wins / (float) betOnGameCount + ") Win / game " + (bank-startingBank)/(float) wins + " kr");
							bestBetMargin = betMargin;
							bestLookBack = lookBack;
							bestBankResult = bank;
						}else {
							System.out.println("NOT BEST bank " + bank + " with lookback " + lookBack + " and betMargin " + betMargin + " Bet on " + betOnGameCount + " of " + matches.size() +
							"(" + (float) betOnGameCount / (float) matches.size() + ") wins " + wins + "(" + wins / (float) betOnGameCount + ") Win / game " + (bank-startingBank)/(float) wins + " kr");
	
						}
			}
	}
		
		
	}
	

	/**
	 * All games of the league, oldest first; on an SQLException the list is empty and runTest then
	 * fails at get(0).
	 */
	public ArrayList<SoccerMatch> getMatches() {
		ArrayList<SoccerMatch> result = new ArrayList<>();
		
		String sql = "SELECT res.*, hTeam.name as homeTeamName, aTeam.name as awayTeamName FROM SoccerResults as res " + 
				"Join Team as hTeam ON res.homeTeamId = hTeam.id " + 
				"Join Team as aTeam ON res.awayTeamId = aTeam.id " + 
				"WHERE res.leagueId = ? ORDER BY gameDate ASC";
		try {
			PreparedStatement stat = getConnection().prepareStatement(sql);
			stat.setInt(1, leagueId);
		
		result.addAll(super.getMatches(stat));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		
		
		return result;
	}

}
