package objects;

import java.util.ArrayList;

/**
 * Goal counts of the matches that share one rounded expected-goals key. goals.get(n) is the
 * number of matches that ended with n goals.
 */
public class OverUnder {
	private final Float key;
	private final ArrayList<Integer> goals = new ArrayList<>();
	private int draws;
	private int totalGames;

	public OverUnder(float key) {
		this.key = key;
	}

	public Float getKey() {
		return key;
	}

	public ArrayList<Integer> getGoals() {
		return goals;
	}

	public void addGoalStat(int numGoals) {
		while (goals.size() <= numGoals) {
			goals.add(0);
		}
		goals.set(numGoals, goals.get(numGoals) + 1);
	}

	/**
	 * The lowest odds that pay off when hits of all the matches counted here come in: 3 hits in 6
	 * matches give 2.0.
	 */
	public float calcMinOdds(int hits) {
		int total = goals.stream().mapToInt(Integer::intValue).sum();
		return hits == 0 ? 0 : Math.round(total * 100f / hits) / 100f;
	}

	public int getDraws() {
		return draws;
	}

	public void setDraws(int draws) {
		this.draws = draws;
	}

	public int getTotalGames() {
		return totalGames;
	}

	public void setTotalGames(int totalGames) {
		this.totalGames = totalGames;
	}
}
