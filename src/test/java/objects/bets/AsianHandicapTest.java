/*
 * Checks what a 10 stake on the home side at odds 2.0 pays back under half and quarter plus
 * handicaps.
 */
package objects.bets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

import objects.SoccerMatch;
import objects.Team;

class AsianHandicapTest {

	/** What 10 on the home side at odds 2.0 pays back. */
	private static float pays(float handicap, int homeScore, int awayScore) {
		SoccerMatch match = new SoccerMatch(1, new Team(), new Team(), 2f, 3f, 4f, homeScore, awayScore, LocalDateTime.now(), "s");
		return new AsianHandicap(match, "1", 10, 2f, handicap).getResult();
	}

	@Test
	void plusHandicapsPayTheHomeSideOnADrawAndHalfTheStakeOnAOneGoalDefeat() {
		assertEquals(20f, pays(0.5f, 1, 1));
		assertEquals(20f, pays(0.75f, 1, 1));
		assertEquals(20f, pays(0.75f, 2, 1));
		// At +0.75 the stake is split between +0.5 and +1, so a 1-2 defeat loses the first half
		// and returns the second, 5; at 0-2 both halves lose.
		assertEquals(5f, pays(0.75f, 1, 2));
		assertEquals(0f, pays(0.75f, 0, 2));
	}
}
