/*
 * Stores a match unplayed and then again with its score, and reads it back through Mysql and
 * GuiMysql. It also checks the league lookup and the last parsed season before and after parsing
 * is recorded.
 */
package mysql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import data.GuiMysql;
import objects.SoccerMatch;
import support.TestDb;

class MysqlTest {

	@BeforeEach
	void setUp() throws Exception {
		TestDb.reset();
	}

	@Test
	void storedMatchComesBackAndIsUpdatedWhenStoredAgain() {
		LocalDateTime date = LocalDateTime.of(2021, 3, 5, 20, 45);
		int leagueId = TestDb.match("england", "premier-league", "2020-2021", date, "Arsenal", "Chelsea", -1, -1);
		// Same teams and date with a 2-1 score, so the stored row must be updated rather than
		// duplicated.
		TestDb.match("england", "premier-league", "2020-2021", date, "Arsenal", "Chelsea", 2, 1);

		Mysql db = Mysql.getInstance();
		// The lookups use capitalised names while the stored ones are lower case, so the test
		// passes only if these ids are still found.
		int countryId = db.getCountryId("England");
		// Adding a league that already exists returns its existing id.
		assertEquals(leagueId, db.addLeague("premier-league", "england", "soccer"));
		List<SoccerMatch> matches = GuiMysql.getInstance().getMatches(db.getSportId("Soccer"), countryId, leagueId,
				"2021-03-05", "ASC", true, false);

		// One match, carrying the newer score.
		assertEquals(1, matches.size());
		SoccerMatch match = matches.get(0);
		assertEquals(date, match.getGameDate());
		assertEquals("Arsenal", match.getHomeTeam().getTeamName());
		assertEquals(2, match.getHomeScore());
		assertEquals(1, match.getAwayScore());
		// Empty until a parse has been recorded for the league.
		assertEquals("", db.getLastParsedYear("premier-league", countryId));
		db.setParsingForLeague(leagueId, db.getSportId("soccer"), countryId, date, 2, "2020-2021");
		assertEquals("2020-2021", db.getLastParsedYear("premier-league", countryId));
	}
}
