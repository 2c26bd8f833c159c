/*
 * Mutable counts, changed one setter at a time. Nothing ties them together, so points and
 * gamesPlayed stay as set when wins, draws or losses change.
 */
package tests.objects;

/**
 * A team's running record while a season is replayed.
 */
public class Standing {
	/**
	 * The only final field: the name stays fixed while the counts change.
	 */
	private final String teamName;
	private int wins;
	private int draws;
	private int losses;
	private int points;
	private int gamesPlayed;

	/**
	 * Argument order is wins, draws, losses, points, gamesPlayed, which differs from
	 * TeamStanding's wins, losses, draws.
	 */
	public Standing(String teamName, int wins, int draws, int losses, int points, int gamesPlayed) {
		this.teamName = teamName;
		this.wins = wins;
		this.draws = draws;
		this.losses = losses;
		this.points = points;
		this.gamesPlayed = gamesPlayed;
	}

	public String getTeamName() {
		return teamName;
	}

	public int getWins() {
		return wins;
	}

	public void setWins(int wins) {
		this.wins = wins;
	}

	public int getDraws() {
		return draws;
	}

	public void setDraws(int draws) {
		this.draws = draws;
	}

	public int getLosses() {
		return losses;
	}

	public void setLosses(int losses) {
		this.losses = losses;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getGamesPlayed() {
		return gamesPlayed;
	}

	public void setGamesPlayed(int gamesPlayed) {
		this.gamesPlayed = gamesPlayed;
	}
}
