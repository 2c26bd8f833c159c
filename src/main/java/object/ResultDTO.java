/*
 * Every field is final and set once by the constructor, and there are no setters, so a changed
 * match needs a new instance.
 */
package object;

import java.time.LocalDateTime;

/**
 * One scraped match, to be stored by Mysql.addResult in the named table.
 */
public class ResultDTO {
	/**
	 * Used as the target table name; Mysql.addResult quotes it with backticks instead of binding
	 * it.
	 */
	private final String table;
	/**
	 * Only its day decides whether a stored match is updated; the full value, time included, is
	 * written.
	 */
	private final LocalDateTime gameDate;
	private final String homeTeam;
	private final String awayTeam;
	private final int homeScore;
	private final int awayScore;
	private final boolean overtime;
	/**
	 * Written to the odds1, oddsX and odds2 columns in that order.
	 */
	private final float odds1;
	private final float oddsX;
	private final float odds2;
	/**
	 * countryId and leagueId also key the team rows that addResult looks up or creates for both
	 * team names.
	 */
	private final int countryId;
	private final String season;
	private final int leagueId;
	private final int sportId;

	public ResultDTO(String table, LocalDateTime gameDate, String homeTeam, String awayTeam, int homeScore,
			int awayScore, boolean overtime, float odds1, float oddsX, float odds2, int countryId, String season,
			int leagueId, int sportId) {
		this.table = table;
		this.gameDate = gameDate;
		this.homeTeam = homeTeam;
		this.awayTeam = awayTeam;
		this.homeScore = homeScore;
		this.awayScore = awayScore;
		this.overtime = overtime;
		this.odds1 = odds1;
		this.oddsX = oddsX;
		this.odds2 = odds2;
		this.countryId = countryId;
		this.season = season;
		this.leagueId = leagueId;
		this.sportId = sportId;
	}

	public String getTable() {
		return table;
	}

	public LocalDateTime getGameDate() {
		return gameDate;
	}

	public String getHomeTeam() {
		return homeTeam;
	}

	public String getAwayTeam() {
		return awayTeam;
	}

	public int getHomeScore() {
		return homeScore;
	}

	public int getAwayScore() {
		return awayScore;
	}

	public boolean isOvertime() {
		return overtime;
	}

	public float getOdds1() {
		return odds1;
	}

	public float getOddsX() {
		return oddsX;
	}

	public float getOdds2() {
		return odds2;
	}

	public int getCountryId() {
		return countryId;
	}

	public String getSeason() {
		return season;
	}

	public int getLeagueId() {
		return leagueId;
	}

	public int getSportId() {
		return sportId;
	}
}
