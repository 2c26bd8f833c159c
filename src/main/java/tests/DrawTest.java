/*
 * Back-tests draw betting across every match of a league to find the lookback and margin that grow
 * the bank most. For each of 21 lookbacks and 34 margins, runTest replays all matches in date
 * order and asks GuiMysql for each team's recent results before the match. It turns their draw
 * share into estimated odds and bets when those odds times the margin are at most the offered draw
 * odds. Each run's final bank is printed, labelled as a new best when it beats the best so far.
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

public class DrawTest extends TestClass {

	private League leagueInfo;

	@Override
	public void setup(String date, float startingBank, float bettingLevel, Float betMargin, int lookBack, int sportId, Integer countryId, Integer leagueId) {
		super.setup(date, startingBank, bettingLevel, betMargin, lookBack, sportId, countryId, leagueId);

		// League info is loaded only after the base setup has stored the given values.
		this.leagueInfo = this.getLeagueInfoById();
	}

	public DrawTest() {
		
	}

	@Override
	public void runTest() {
		ArrayList<SoccerMatch> matches = getMatches();

		float betLevel = bettingLevel / 100;
		// The first match sets the starting day, so an empty match list makes get(0) throw.
		LocalDateTime currentDate = matches.get(0).getGameDate();
		LocalDate localDate = currentDate.toLocalDate();
		float betAmount = startingBank * betLevel;
		
		int betOnGameCount = 0;
		int wins = 0;
		float bestBankResult = startingBank;
		int bestBetMargin = 0;
		int bestLookBack = 0;

		for(int lookBack = 4;lookBack < 25;lookBack++) {
			for(int betMargin = 1;betMargin<35;betMargin++) {
				float betMarginDecimal = 1f + (betMargin / 100f);

				float bank = startingBank;
				localDate = currentDate.toLocalDate();
				betAmount = bank * betLevel;
				betOnGameCount = 0;
				wins = 0;
				for(SoccerMatch match : matches) {
					if(match.getHomeScore() >= 0 && match.getAwayScore() >= 0) {
						TeamResults homeTeamResults = GuiMysql.getInstance().getTeamResultsTest(match.getHomeTeam().getTeamId(), lookBack, true, match.getGameDate().format(DateTimeFormatter.ISO_DATE));
						TeamResults awayTeamResults = GuiMysql.getInstance().getTeamResultsTest(match.getAwayTeam().getTeamId(), lookBack, false, match.getGameDate().format(DateTimeFormatter.ISO_DATE));

						// Draws and game counts of both teams are pooled, so 2 draws in 5 and 3 in
						// 5 give 50 percent and drawOdds of 2.
						float drawPercent = (homeTeamResults.getDraws() + awayTeamResults.getDraws()) / Float.valueOf(homeTeamResults.getCount() + awayTeamResults.getCount()) * 100f;
						float drawOdds = 100 / drawPercent;
						
						// The stake is taken from the bank only when a later day starts, so every
						// match on one day uses the same stake.
						if(localDate.isBefore(match.getGameDate().toLocalDate())) {
							betAmount = bank * betLevel;
							localDate = match.getGameDate().toLocalDate();
						}

						if((drawOdds * betMarginDecimal) <= match.getOddsX()){
							betOnGameCount++;
							bank -= betAmount;

							if(match.getHomeScore() == match.getAwayScore()) {
								wins++;
								bank += betAmount * match.getOddsX();
							}
						}
					}
				}
				
				// Only a strictly larger bank becomes the new best, so on a tie the earlier pair
				// stays.
				if(bestBankResult < bank) {
					System.out.println("New best bank " + bank + " with lookback " + lookBack + " and betMargin " + betMargin + " Bet on " + betOnGameCount + " of " + matches.size() + "(" + (float)betOnGameCount / matches.size() + ")" + " wins " + wins + "(" + (wins / Float.valueOf(betOnGameCount)) + ")" + " Win / game " + ((bank - startingBank) / Float.valueOf(wins)) + " kr");
					bestBetMargin = betMargin;
					bestLookBack = lookBack;
					bestBankResult = bank;
				} else {
					System.out.println("NOT BEST bank " + bank + " with lookback " + lookBack + " and betMargin " + betMargin + " Bet on " + betOnGameCount + " of " + matches.size() + "(" + (float)betOnGameCount / matches.size() + ")" + " wins " + wins + "(" + (wins / Float.valueOf(betOnGameCount)) + ")" + " Win / game " + ((bank - startingBank) / Float.valueOf(wins)) + " kr");
				}
			}
		}
	}
	
	/**
	 * Every result of the league, oldest first, loaded through the inherited statement-based
	 * getMatches.
	 */
	public ArrayList<SoccerMatch> getMatches() {
		ArrayList<SoccerMatch> result = new ArrayList<SoccerMatch>();
		String sql = "SELECT res.*, hTeam.name as homeTeamName, aTeam.name as awayTeamName "
				+ "FROM SoccerResults as res "
				+ "Join Team as hTeam ON res.homeTeamId = hTeam.id "
				+ "Join Team as aTeam ON res.awayTeamId = aTeam.id "
				+ "WHERE res.leagueId = ? ORDER BY gameDate ASC";
		try {
			PreparedStatement stat = getConnection().prepareStatement(sql);
			stat.setInt(1, this.leagueId);
			
			result.addAll(getMatches(stat));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
