/*
 * Settles an Asian handicap bet. It starts from the plain 1X2 payout of Bet.getResult and replaces
 * it for handicap 0 and the quarter, half and three-quarter lines. Any handicap outside those
 * seven values keeps the base payout.
 */
package objects.bets;

import objects.SoccerMatch;

public class AsianHandicap extends Bet{
	float handicap;

	public AsianHandicap(SoccerMatch match, String bet, float betAmount, float betOdds, float handicap) {
		super(0, match, bet, betAmount, betOdds);
		this.handicap = handicap;
	}

	public float getHandicap() {
		return handicap;
	}

	public void setHandicap(float handicap) {
		this.handicap = handicap;
	}

	///result for the -+ 0.5 0,25, 0,75 values
	public float getResult() {
		float result = super.getResult();
		// floor gives -1 for -0.75 and 0 for 0.75. A negative adjustment is subtracted, so under
		// -0.75 a 2-1 score is checked as 3-1.
		int adjustment = (int) Math.floor(handicap);
		int homeScore = match.getHomeScore();
		if (adjustment > 0) {
			homeScore += adjustment;
		}else {
			homeScore -= adjustment;
		}
		if (handicap == 0) {
			// On a draw that the 1X2 bet did not pick, the stake is refunded.
			if (!correctBet() && isDrawResult())
				result = betAmount;
		}else if (handicap == -0.25f) {
			if (!correctBet() && isDrawResult())
				result = betAmount / 2;
		}else if(handicap == 0.25f){
			if (!correctBet() && isDrawResult())
				result = betAmount / 2 + ((betAmount * betOdds) / 2);
		}else if (handicap == -0.5f) {
			result = super.getResult();
		}else if (handicap == 0.5f) {
			if (!correctBet() && isDrawResult())
				result = betAmount * betOdds;
		}else if (handicap == -0.75f) {		
			// For -0.75, a 3-1 result is checked as 4-1 and gives 4-2 > 1, so it pays in full. A
			// 2-1 result is checked as 3-1 and gives 3-2 = 1, which fails, then 3-1 = 2 > 1, which
			// pays half the stake plus half the winnings.
			if ((homeScore-2) > match.getAwayScore()){
				result = super.getResult();				
			}else if((homeScore-1) > match.getAwayScore()){
				result = betAmount / 2 + ((betAmount * betOdds) / 2);
			}
		}else if (handicap == 0.75f) {
			// A draw pays in full, and a one-goal home defeat returns half the stake.
			if (!correctBet() && isDrawResult()) {
				result = betAmount * betOdds;
			}else if((homeScore)+1 == match.getAwayScore()){
				result = betAmount / 2;
			}
		
		}
		
		return result;
	}
}
