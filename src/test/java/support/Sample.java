package support;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Random;

/**
 * A small prio league for tests and tries: eight teams, two seasons of 28 weekly rounds (every
 * team meets every other twice at home and twice away), the current season up to last week, and unplayed matches
 * today and tomorrow. Run as a program it fills the database that db.url names.
 */
public final class Sample {
	public static final String COUNTRY = "england";
	public static final String LEAGUE = "premier-league";
	/** Two double round robins a season. */
	public static final int ROUNDS = 28;
	public static final String[] TEAMS = { "Arsenal", "Chelsea", "Everton", "Fulham", "Leeds", "Burnley", "Wolves",
			"Brentford" };

	private Sample() {
	}

	public static void main(String[] args) throws Exception {
		TestDb.reset();
		league();
		System.out.println("Sample league stored");
	}

	/** Stores the league and returns its id. */
	public static int league() throws Exception {
		Random random = new Random(7);
		LocalDate today = LocalDate.now();
		int leagueId = 0;
		String[] seasons = { (today.getYear() - 1) + "-" + today.getYear(), today.getYear() + "-" + (today.getYear() + 1) };
		for (int s = 0; s < 2; s++) {
			// The last round of the current season was played a week ago.
			LocalDate day = today.minusWeeks(ROUNDS + (1 - s) * 60);
			for (int round = 0; round < ROUNDS; round++, day = day.plusWeeks(1)) {
				for (int i = 0; i < 4; i++) {
					String[] pair = pair(round, i);
					leagueId = TestDb.match(COUNTRY, LEAGUE, seasons[s], day.atTime(15, 0), pair[0], pair[1],
							random.nextInt(4), random.nextInt(3));
				}
			}
		}
		for (int i = 0; i < 4; i++) {
			String[] pair = pair(0, i);
			TestDb.match(COUNTRY, LEAGUE, seasons[1], today.plusDays(i / 2).atTime(20, 45), pair[0], pair[1], -1, -1);
		}
		TestDb.sql("UPDATE League SET prio = 1");
		TestDb.sql("UPDATE Country SET prio = 1");
		return leagueId;
	}

	/** The four lookbacks the match analysis reads from the league. */
	public static void lookbacks() throws Exception {
		TestDb.sql("UPDATE League SET scoringDiffLastGame = 3, scoringTotal = 4, winLossRatioHomeAndAway = 5, winLossRatio = 6");
	}

	/** Match i of a round: the circle method, home and away swapped in the second half. */
	static String[] pair(int round, int i) {
		int r = round % 7;
		int home = i == 0 ? 7 : (r + i) % 7;
		int away = (r + 7 - i) % 7;
		return round % 14 < 7 ? new String[] { TEAMS[home], TEAMS[away] } : new String[] { TEAMS[away], TEAMS[home] };
	}

	public static LocalDateTime lastRound() {
		return LocalDate.now().minusWeeks(1).atTime(15, 0);
	}
}
