package parser;

/**
 * Helpers shared by the parsers.
 */
public interface ParserJoinedFunctions {

	/**
	 * +150 gives 2.5 and -200 gives 1.5.
	 */
	default float convertAmericanOddsToDecimal(int americanOdds) {
		if (americanOdds > 0) {
			return 1 + americanOdds / 100f;
		}
		return 1 + 100f / Math.abs(americanOdds);
	}
}
