/*
 * Models a 1X2 soccer wager, where the bet code "1", "X" or "2" picks a home win, a draw or an
 * away win. The constructor copies the team names and scores from the match once. correctBet,
 * getResult and isDrawResult read the scores live from the match, so after the match changes the
 * score getters and the payout can disagree. Status, the covered ids and the resolved flag are
 * plain state that only the setters change.
 */
package objects.bets;

import objects.SoccerMatch;

public class Bet {

	public enum Status{
		DONE, OPEN, LOST, COVERED, SPLIT;
		
	}
	
	SoccerMatch match;
	float betAmount;
	float betOdds;
	int id;
	String homeTeamName;
	String awayTeamName;
	String matchup;
	int homeScore;
	int awayScore;
	int coveredBetId;
	String bet;
	/**
	 * No constructor sets this, so it is 0 until setBetCoveredNumber is called.
	 */
	int betCoveredNumber;
	Status status;
	public boolean resolved = false;


	public Bet(int id, SoccerMatch match, String bet, float betAmount, float betOdds) {
		// Creates an OPEN bet with covered bet id -1.
		this(id, match, bet, betAmount, betOdds, Status.OPEN, -1);
	}
	
	public Bet(int id, SoccerMatch match, String bet, float betAmount, float betOdds, Status status, int coveredBetId) {
		this.betAmount = betAmount;
		this.betOdds = betOdds;
		this.match = match;
		this.bet = bet;
		this.homeTeamName = match.getHomeTeam().getTeamName();
		this.awayTeamName = match.getAwayTeam().getTeamName();
		// Must come after both names are assigned, or the matchup would read null - null.
		setMatchup();
		this.homeScore = match.getHomeScore();
		this.awayScore = match.getAwayScore();
		this.status = status;
		this.id = id;
		this.coveredBetId = coveredBetId;
	}

	/**
	 * Only the branch that matches the bet code can set true, and an unknown code gives false. For
	 * a 2-1 score, "1" is correct and "X" is not.
	 */
	public boolean correctBet() {
		boolean result = false;
		if (isBetOnHomeTeam()) {
			if (match.getHomeScore() > match.getAwayScore())
				result = true;
		}
		if (isBetOnDraw()) {
			if (match.getHomeScore() == match.getAwayScore())
				result = true;
		}
		if (isBetOnAwayTeam()) {
			if (match.getHomeScore() < match.getAwayScore())
				result = true;
		}
		return result;
	}

	public int getAwayScore() {
		return awayScore;
	}

	public String getAwayTeamName() {
		return awayTeamName;
	}

	public String getBet() {
		return bet;
	}

	public float getBetAmount() {
		return betAmount;
	}

	public int getBetCoveredNumber() {
		return betCoveredNumber;
	}

	public float getBetOdds() {
		return betOdds;
	}

	public int getCoveredBetId() {
		return coveredBetId;
	}

	public int getHomeScore() {
		return homeScore;
	}

	public String getHomeTeamName() {
		return homeTeamName;
	}

	public int getId() {
		return id;
	}

	public SoccerMatch getMatch() {
		return match;
	}

	public String getMatchup() {
		return matchup;
	}

	/**
	 * Returns the gross return with the stake included: a stake of 10 at odds 2.5 gives 25 when
	 * the bet wins. It gives 0 when the bet loses or the code is unknown.
	 */
	public float getResult() {
		float result = 0;
		if (isBetOnHomeTeam()) {
			if (match.getHomeScore() > match.getAwayScore())
				result = betOdds * betAmount;
		}
		if (isBetOnDraw()) {
			if (match.getHomeScore() == match.getAwayScore())
				result = betOdds * betAmount;
		}
		if (isBetOnAwayTeam()) {
			if (match.getHomeScore() < match.getAwayScore())
				result = betOdds * betAmount;
		}
		return result;
	}

	public Status getStatus() {
		return status;
	}

	public boolean isBetOnAwayTeam() {
		// Calls equals on bet, so a null bet code throws NullPointerException here and in the
		// other two checks.
		return bet.equals("2");
	}

	public boolean isBetOnDraw() {
		return bet.equals("X");
	}

	public boolean isBetOnHomeTeam() {
		return bet.equals("1");
	}

	public boolean isResolved() {
		return resolved;
	}

	public void setAwayScore(int awayScore) {
		this.awayScore = awayScore;
	}

	public void setAwayTeamName(String awayTeamName) {
		this.awayTeamName = awayTeamName;
	}

	public void setBet(String bet) {
		this.bet = bet;
	}

	public void setBetAmount(float betAmount) {
		this.betAmount = betAmount;
	}

	public void setBetCoveredNumber(int betCoverNumber) {
		this.betCoveredNumber = betCoverNumber;
	}

	public void setBetOdds(float betOdds) {
		this.betOdds = betOdds;
	}

	public void setBetOnAwayTeam() {
		bet = "2";
	}

	public void setBetOnDraw() {
		bet = "X";
	}

	public void setBetOnHomeTeam() {
		bet = "1";
	}

	public void setCoveredBetId(int coveredBetId) {
		this.coveredBetId = coveredBetId;
	}

	/**
	 * Changes only the snapshot; payouts still use the match's own scores.
	 */
	public void setHomeScore(int homeScore) {
		this.homeScore = homeScore;
	}

	/**
	 * The matchup string is rebuilt only when setMatchup is called.
	 */
	public void setHomeTeamName(String homeTeamName) {
		this.homeTeamName = homeTeamName;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMatch(SoccerMatch match) {
		this.match = match;
	}

	public void setMatchup() {
		matchup = homeTeamName + " - " + awayTeamName ;
	}

	public void setResolved(boolean resolved) {
		this.resolved = resolved;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
	
	/**
	 * Compares the live match scores and ignores the bet code.
	 */
	protected boolean isDrawResult() {
		return match.getHomeScore() == match.getAwayScore();
	}
}
