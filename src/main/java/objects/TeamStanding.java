/*
 * Immutable league-table row built once by its constructor; the goal figures are floats while the
 * counts are ints.
 */
package objects;

/**
 * One row of a league table.
 */
public class TeamStanding {
	private final String teamName;
	private final int wins;
	private final int losses;
	private final int draws;
	private final int points;
	private final float goalsScored;
	private final float goalsConceded;
	/**
	 * Stored as given; it is not computed here from goalsScored minus goalsConceded.
	 */
	private final float goalDiff;

	/**
	 * Parameter order is wins, losses, draws, unlike the getter order and unlike Standing's
	 * constructor, so swapped arguments still compile.
	 */
	public TeamStanding(String teamName, int wins, int losses, int draws, int points, float goalsScored,
			float goalsConceded, float goalDiff) {
		this.teamName = teamName;
		this.wins = wins;
		this.losses = losses;
		this.draws = draws;
		this.points = points;
		this.goalsScored = goalsScored;
		this.goalsConceded = goalsConceded;
		this.goalDiff = goalDiff;
	}

	public String getTeamName() {
		return teamName;
	}

	public int getWins() {
		return wins;
	}

	public int getDraws() {
		return draws;
	}

	public int getLosses() {
		return losses;
	}

	public int getPoints() {
		return points;
	}

	public float getGoalsScored() {
		return goalsScored;
	}

	public float getGoalsConceded() {
		return goalsConceded;
	}

	public float getGoalDiff() {
		return goalDiff;
	}
}
