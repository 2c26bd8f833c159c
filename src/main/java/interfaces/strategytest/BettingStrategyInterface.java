package interfaces.strategytest;

import java.util.List;
import java.util.stream.Collectors;

import objects.SoccerMatch;

/**
 * Interface that every betting strategy implements, together with shared
 * helpers for odds calculations.
 * 
 */
public interface BettingStrategyInterface
{

	/**
	 * Sets the matches the strategy works on.
	 * 
	 */
	public void setMatches(List<SoccerMatch> matches);

	/**
	 * This methods builds the gui part of the settings
	 * 
	 */
	public void buildSettingsGuiPanel();

	/**
	 * This method builds the stat gui panel
	 * 
	 */
	public void buildStatGuiPanel();

	/**
	 * This method will build the summary of the matches. Each strategy will
	 * have its own way of building it
	 * 
	 */
	public void buildMatchSummaryPanel();

	/**
	 * This method runs the actual test of the strategy.
	 * 
	 */
	public void runTest();

	/**
	 * This method checks to see if the match should be bet on under the
	 * strategy requirements.
	 * 
	 * @param match
	 * @return String value that represents the bet decision
	 */
	public String shouldBetOn(SoccerMatch match);

	/**
	 * This method sorts the list of matches depending on each strategy's
	 * betPotential
	 * 
	 * @param matches
	 * @return
	 */
	public List<?> sortMatchesOnBetPotential(List<SoccerMatch> matches);

	/**
	 * This methods calculates the 1X odds based on the combined probability
	 * between home win and draw
	 * 
	 * @param match
	 * @return float odds
	 */
	public default float calculate1XOdds(SoccerMatch match)
	{
		// Combined decimal odds for either outcome: 1/(1/a + 1/b) = a*b/(a+b). For example, odds1
		// 2.0 and oddsX 3.0 give 6/5 = 1.2. With float math, a zero denominator gives Infinity or
		// NaN instead of throwing.
		return match.getOddsX() * match.getOdds1() / (match.getOddsX() + match.getOdds1());
	}

	/**
	 * This methods calculates the 1X odds based on the combined probability
	 * between home win and draw
	 * 
	 * @param odds1
	 * @param oddsX
	 * @return float odds
	 */
	public default float calculate1XOdds(float odds1, float oddsX)
	{
		// Same formula as above. For example, 2.0 and 3.0 give 1.2.
		return oddsX * odds1 / (oddsX + odds1);
	}

	/**
	 * This methods calculates the X2 odds based on the combined probability
	 * between draw and away win
	 * 
	 * @param match
	 * @return float odds
	 */
	public default float calculateX2Odds(SoccerMatch match)
	{
		// Same a*b/(a+b) formula. For example, oddsX 3.0 and odds2 4.0 give 12/7 ≈ 1.71.
		return match.getOddsX() * match.getOdds2() / (match.getOddsX() + match.getOdds2());
	}

	/**
	 * This methods calculates the X2 odds based on the combined probability
	 * between draw and away win
	 * 
	 * @param oddsX
	 * @param odds2
	 * @return float odds
	 */
	public default float calculateX2Odds(float oddsX, float odds2)
	{
		return oddsX * odds2 / (oddsX + odds2);
	}

	/**
	 * This methods calculates the 12 odds based on the combined probability
	 * between home win and away win
	 * 
	 * @param match
	 * @return float odds
	 */
	public default float calculate12Odds(SoccerMatch match)
	{
		// Same formula with odds1 and odds2. For example, 2.0 and 2.0 give 1.0.
		return match.getOdds1() * match.getOdds2() / (match.getOdds1() + match.getOdds2());
	}

	/**
	 * This methods calculates the 12 odds based on the combined probability
	 * between home win and away win
	 * 
	 * @param odds1
	 * @param odds2
	 * @return float odds
	 */
	public default float calculate12Odds(float odds1, float odds2)
	{
		return odds1 * odds2 / (odds1 + odds2);
	}

	/**
	 * This method converts the given percentage to its odd counterparts.
	 * Values above 1 are treated as percentages, others as fractions.
	 * 
	 * @param percentage
	 * @return
	 */
	public default float convertPercentageToOdds(float percentage)
	{
		return percentageToOdds(percentage);
	}

	/**
	 * The rule of convertPercentageToOdds, for callers that are not strategies.
	 */
	public static float percentageToOdds(float percentage)
	{
		// 50 is read as 50% and gives 2.0; 0.5 also gives 2.0. Exactly 1 takes the fraction branch
		// and gives 1.0. 0 gives Infinity.
		if (percentage > 1)
		{
			return 1 / (percentage / 100);
		} else
		{
			return (1 / percentage);
		}

	}

	/**
	 * This method converts the given odds to a percentage
	 * 
	 * @param odds
	 * @return
	 */
	public default float convertOddsToPercentage(float odds)
	{
		// Add 1 and use 1/x to calculate percentage
		float oddResult = (1 / (odds + 1)) * 100;
		// For example, odds 3.0 give 1/4 * 100 = 25.0. This is not the inverse of
		// convertPercentageToOdds: 50 → 2.0 → 33.3. Odds of -1 give Infinity.
		return oddResult;
	}

	/**
	 * Same as convertOddsToPercentage without the *100. For example, 3.0 gives 0.25.
	 */
	public default float convertOddsToPercentageDecimal(float odds)
	{
		// Add 1 and use 1/x to calculate the fraction
		float oddResult = ( 1 / (odds + 1)) ;
		return oddResult;
	}

	/**
	 * This method will return only the matches that are from the day of the
	 * given game
	 * 
	 * @param games
	 * @param game
	 * @return
	 */
	public default List<SoccerMatch> filterTodaysMatches(List<SoccerMatch> games, SoccerMatch game)
	{
		// Compares only the date part, so any time on the same day matches. The given game is kept
		// if it is in the list. Returns a new list and leaves the input unchanged.
		List<SoccerMatch> filteredGames = games.stream()
				.filter(p -> p.getGameDate()
						.toLocalDate()
						.isEqual(game.getGameDate()
								.toLocalDate()))
				.collect(Collectors.toList());

		return filteredGames;
	}

}
