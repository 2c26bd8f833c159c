/*
 * Runs two betting simulations on home and away wins. runTest replays the league's games from
 * GuiMysql once with the configured lookback and margin. It restarts the bank at each new season
 * and prints each season's end bank and the overall bet count. calcBestResults instead searches
 * lookbacks 1 to 24 and margins 1 to 34 over per-game form counts fetched up to today. It prints
 * every pair that beats the best bank so far.
 */
package tests;

import data.GuiMysql;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import objects.SoccerMatch;
import objects.SoccerMatchCalcBestValue;
import objects.TeamResults;

public class LastResultsTest extends TestClass {


	float bank;
	float betLevel;
	float betMarginDecimal;

	@Override
	public void runTest() {
		bank = startingBank;
		betLevel = bettingLevel / 100;
		// These fields are recomputed on each call from the inherited settings: bettingLevel 1 and
		// betMargin 5 give 0.01 and 1.05.
		betMarginDecimal = 1 + (betMargin / 100f);
		
		
		List<SoccerMatch> matches = getMatches(leagueId);
		int totalMatchCount = matches.size();
		// The first game's season and date seed the tracking; an empty list throws here.
		String season = matches.get(0).getSeason();

		int betOnGameCount = 0;
		LocalDateTime currentDate = matches.get(0).getGameDate();
		LocalDate localDate = currentDate.toLocalDate();
		float betAmount = bank * betLevel;

		for (SoccerMatch soccerMatch : matches) {

			if (soccerMatch.getHomeScore() >= 0 && soccerMatch.getAwayScore() >= 0) {

				// A season change prints the finished season's bank and starts the next season
				// from startingBank.
				if (!season.equals(soccerMatch.getSeason())) {
					System.out.println("season " + season + " ended with " + bank);
					bank = startingBank;
					season = soccerMatch.getSeason();
				}

				TeamResults homeTeamResults = GuiMysql.getInstance().getTeamResultsTest(soccerMatch.getHomeTeam().getTeamId(), lookBack, true, soccerMatch.getGameDate().format(DateTimeFormatter.ISO_DATE));

				TeamResults awayTeamResults = GuiMysql.getInstance().getTeamResultsTest(soccerMatch.getAwayTeam().getTeamId(), lookBack, false, soccerMatch.getGameDate().format(DateTimeFormatter.ISO_DATE));

				float homeWinPercent = ((homeTeamResults.getWins() + awayTeamResults.getLosses()) / Float.valueOf(homeTeamResults.getCount() + awayTeamResults.getCount())) * 100F;
				float drawPercent = ((homeTeamResults.getDraws() + awayTeamResults.getDraws()) / Float.valueOf(homeTeamResults.getCount() + awayTeamResults.getCount())) * 100F;
				// Mirrors homeWinPercent: home losses plus away wins over the same total.
				float awayWinPercent = ((homeTeamResults.getLosses() + awayTeamResults.getWins()) / Float.valueOf(homeTeamResults.getCount() + awayTeamResults.getCount())) * 100F;

				float homeOdds = 100 / homeWinPercent;
				float drawOdds = 100 / drawPercent;
				float awayOdds = 100 / awayWinPercent;

				if (localDate.isBefore(soccerMatch.getGameDate().toLocalDate())) {
						betAmount = bank * betLevel;
						localDate = soccerMatch.getGameDate().toLocalDate();
				}

				// Home and away are checked independently, so one game can take two stakes, of
				// which at most one can win.
				if (homeOdds * betMarginDecimal <= soccerMatch.getOdds1()) {
					betOnGameCount++;
					bank = bank - betAmount;
					if (soccerMatch.getHomeScore() > soccerMatch.getAwayScore()) {
						bank = bank + (betAmount * soccerMatch.getOdds1());

					}

				}

				if (awayOdds * betMarginDecimal <= soccerMatch.getOdds2()) {
					betOnGameCount++;
					bank = bank - betAmount;
					if (soccerMatch.getAwayScore() > soccerMatch.getHomeScore()) {
						bank = bank + (betAmount * soccerMatch.getOdds2());
					}

				}
			}
		}

		System.out.println("season " + season + " ended with " + bank);
		// The ratio divides bets, not games, by all loaded games, so it can exceed 1 when both
		// sides are backed.
		System.out.println("Match count " + matches.size() + " leagueId " + leagueId + " countryId " + countryId + " bet on " + betOnGameCount + "(" + ((float) betOnGameCount / totalMatchCount) + ")");

	}
	
	/**
	 * Ignores the configured bank and level, using a bank of 1000 and a 1% stake; sportId is not
	 * read.
	 */
	public void calcBestResults(int sportId, Integer countryId, Integer leagueId ) {
		
		float startingBank = 1000;

		float bank = startingBank;

		float betLevel = 0.01f;

		int bestBetMargin = 1;
		int bestLookBack = 1;
		float bestBankResult = startingBank;

		List<SoccerMatchCalcBestValue> matches = GuiMysql.getInstance().getMatchesForCalcBestValues( countryId, leagueId, LocalDate.now().atStartOfDay().format(DateTimeFormatter.ISO_DATE));

		LocalDateTime currentDate = matches.get(0).getGameDate();
		LocalDate localDate = currentDate.toLocalDate();
		float betAmount = bank * betLevel;

		int wins = 0;
		int betOnGameCount = 0;

		// 24 × 34 = 816 runs, each restarting bank, stake, day and counters.
		for (int lookBack = 1; lookBack < 25; lookBack++) {
			for (int betMargin = 1; betMargin < 35; betMargin++) {

				betOnGameCount = 0;
				wins = 0;

				float betMarginDecimal = 1 + (betMargin / 100f);
				bank = startingBank;
				localDate = currentDate.toLocalDate();
				betAmount = bank * betLevel;
				
				
				for (SoccerMatchCalcBestValue soccerMatch : matches) {
					if (soccerMatch.getHomeScore() >= 0 && soccerMatch.getAwayScore() >= 0) {

						// The divisor is always lookBack × 2, however many games the counts cover;
						// lookBack 5 with 3 home wins and 2 away losses gives 50%.
						float homeWinPercent = (( soccerMatch.getHomeWins(lookBack) + soccerMatch.getAwayLosses(lookBack)) / Float.valueOf(lookBack * 2)) * 100F;			
						
						float awayWinPercent = ((soccerMatch.getHomeLosses(lookBack) + soccerMatch.getAwayWins(lookBack)) / Float.valueOf(lookBack * 2)) * 100F;
						
						// A negative share, which only negative counts can produce, skips the game
						// without betting.
						if ((homeWinPercent < 0) || (awayWinPercent < 0)) {
							continue;
						}
						
						float homeOdds = 100 / homeWinPercent;

						float awayOdds = 100 / awayWinPercent;

										// As in runTest, the stake changes only when the date
										// advances.
										if(localDate.isBefore(soccerMatch.getGameDate().toLocalDate())) {
							betAmount = bank * betLevel;
							localDate = soccerMatch.getGameDate().toLocalDate();
						}
		
						if (homeOdds * betMarginDecimal <= soccerMatch.getOdds1()) {
		
							betOnGameCount++;
							bank = bank - betAmount;
							if (soccerMatch.getHomeScore() > soccerMatch.getAwayScore()) {
								wins++;
								bank = bank + (betAmount * soccerMatch.getOdds1());
		
							}
		
						}
		
						if (awayOdds * betMarginDecimal <= soccerMatch.getOdds2()) {
							betOnGameCount++;
							bank = bank - betAmount;
							if (soccerMatch.getAwayScore() > soccerMatch.getHomeScore()) {
								wins++;
								bank = bank + (betAmount * soccerMatch.getOdds2());
							}

						}
					}
				}

				// Only strict improvements print, so ties keep the earlier pair; the win-per-game
				// figure uses the local 1000 start.
				if (bestBankResult < bank) {
					System.out.println("New best bank " + bank + " with lookback " + lookBack + " and betMargin " + betMargin + " Bet on " + betOnGameCount + " of " + matches.size() +
							"(" + (float) betOnGameCount / (float) matches.size() + ") wins " + wins + "(" + (float) (wins / (float) betOnGameCount) + ") Win / game " + (float)((bank-1000)/(float) wins) + " kr");

					bestBetMargin = betMargin;
					bestLookBack = lookBack;
					bestBankResult = bank;

				}
			}
		}
	}
	
	
	/**
	 * The parameter shadows the field, so the caller's league id is used with the inherited sport,
	 * country and date; games come back oldest first ("ASC").
	 */
	public List<SoccerMatch> getMatches( int leagueId) {
		return GuiMysql.getInstance().getMatches(sportId, countryId, leagueId, date, "ASC", false, false);
	}


}
