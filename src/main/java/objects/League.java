/*
 * Holds one league's betting parameters as ints, plus country name and prio flag. Callers build it
 * with the ten-argument constructor and may chain withBetSettings on a result row, as in new
 * League(...).withBetSettings(rs), to add lookback and margin values. Getters return fields as
 * stored and setters overwrite them, with no checks or derived values.
 */
package objects;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Per-league settings. The constructor fills only the id, the name and the eight scoring and draw
 * values. The lookback and betMargin groups start at 0 until withBetSettings or their setters run,
 * countryName at null and prio at false until their setters are called.
 */
public class League
{
	/**
	 * Identity of the league; setLeagueId and setLeagueName can replace them after construction.
	 */
	int leagueId;
	String leagueName;

	/**
	 * Not set by the constructor, so these read 0 unless withBetSettings or a setter has run.
	 */
	int lookback;
	int betMargin;

	/**
	 * Per-outcome lookback values for home, draw and away.
	 */
	int lookbackHome;
	int lookbackDraw;
	int lookbackAway;

	/**
	 * Per-outcome bet margins for home, draw and away.
	 */
	int betMarginHome;
	int betMarginDraw;
	int betMarginAway;

	/**
	 * Filled from the constructor's third to sixth arguments.
	 */
	int scoringDiffLastGame;
	int scoringTotal;
	int winLossRatioHomeAndAway;
	int winLossRatio;

	/**
	 * Filled from the constructor's seventh to tenth arguments.
	 */
	private int drawDiffHomeAway;
	private int drawTotalGoals;
	private int drawWinningForm;
	private int drawWinningFormHomeAway;
	/**
	 * Reached only through their setters; the constructor and withBetSettings leave them alone.
	 */
	private String countryName;
	private boolean prio;

	/**
	 * Eight of the ten arguments are plain ints, so swapping two of them still compiles; keep the
	 * order of the field list.
	 */
	public League(int leagueId, String leagueName, int scoringDiffLastGame, int scoringTotal, int winLossRatioHomeAndAway,
			int winLossRatio, int drawDiffHomeAway, int drawTotalGoals, int drawWinningForm, int drawWinningFormHomeAway)
	{
		this.leagueId = leagueId;
		this.leagueName = leagueName;
		this.scoringDiffLastGame = scoringDiffLastGame;
		this.scoringTotal = scoringTotal;
		this.winLossRatioHomeAndAway = winLossRatioHomeAndAway;
		this.winLossRatio = winLossRatio;
		this.drawDiffHomeAway = drawDiffHomeAway;
		this.drawTotalGoals = drawTotalGoals;
		this.drawWinningForm = drawWinningForm;
		this.drawWinningFormHomeAway = drawWinningFormHomeAway;
	}

	/**
	 * Fills the lookback and betMargin groups from the League row that rs stands on.
	 */
	public League withBetSettings(ResultSet rs) throws SQLException
	{
		// Reads by column label, so the row must carry all eight columns; a missing one makes
		// getInt throw SQLException after earlier fields are already set. SQL NULL reads as 0.
		lookback = rs.getInt("lookback");
		betMargin = rs.getInt("betMargin");
		lookbackHome = rs.getInt("lookbackHome");
		lookbackDraw = rs.getInt("lookbackDraw");
		lookbackAway = rs.getInt("lookbackAway");
		betMarginHome = rs.getInt("betMarginHome");
		betMarginDraw = rs.getInt("betMarginDraw");
		betMarginAway = rs.getInt("betMarginAway");
		// Returning this lets the call chain onto the constructor.
		return this;
	}

	public int getBetMargin()
	{
		return betMargin;
	}

	public int getBetMarginAway()
	{
		return betMarginAway;
	}

	public int getBetMarginDraw()
	{
		return betMarginDraw;
	}

	public int getBetMarginHome()
	{
		return betMarginHome;
	}

	public int getDrawDiffHomeAway()
	{
		return drawDiffHomeAway;
	}

	public int getDrawTotalGoals()
	{
		return drawTotalGoals;
	}

	public int getDrawWinningForm()
	{
		return drawWinningForm;
	}

	public int getDrawWinningFormHomeAway()
	{
		return drawWinningFormHomeAway;
	}

	public int getLeagueId()
	{
		return leagueId;
	}

	public String getLeagueName()
	{
		return leagueName;
	}

	public int getLookback()
	{
		return lookback;
	}

	public int getLookbackAway()
	{
		return lookbackAway;
	}

	public int getLookbackDraw()
	{
		return lookbackDraw;
	}

	public int getLookbackHome()
	{
		return lookbackHome;
	}

	public int getScoringDiffLastGame()
	{
		return scoringDiffLastGame;
	}

	public int getScoringTotal()
	{
		return scoringTotal;
	}

	public int getWinLossRatio()
	{
		return winLossRatio;
	}

	public int getWinLossRatioHomeAndAway()
	{
		return winLossRatioHomeAndAway;
	}

	public void setBetMargin(int betMargin)
	{
		this.betMargin = betMargin;
	}

	public void setBetMarginAway(int betMarginAway)
	{
		this.betMarginAway = betMarginAway;
	}

	public void setBetMarginDraw(int betMarginDraw)
	{
		this.betMarginDraw = betMarginDraw;
	}

	public void setBetMarginHome(int betMarginHome)
	{
		this.betMarginHome = betMarginHome;
	}

	public void setDrawDiffHomeAway(int drawDiffHomeAway)
	{
		this.drawDiffHomeAway = drawDiffHomeAway;
	}

	public void setDrawTotalGoals(int drawTotalGoals)
	{
		this.drawTotalGoals = drawTotalGoals;
	}

	public void setDrawWinningForm(int drawWinningForm)
	{
		this.drawWinningForm = drawWinningForm;
	}

	public void setDrawWinningFormHomeAway(int drawWinningFormHomeAway)
	{
		this.drawWinningFormHomeAway = drawWinningFormHomeAway;
	}

	public void setLeagueId(int leagueId)
	{
		this.leagueId = leagueId;
	}

	public void setLeagueName(String leagueName)
	{
		this.leagueName = leagueName;
	}

	/**
	 * These setters and withBetSettings write the same fields, so whichever runs last wins.
	 */
	public void setLookback(int lookback)
	{
		this.lookback = lookback;
	}

	public void setLookbackAway(int lookbackAway)
	{
		this.lookbackAway = lookbackAway;
	}

	public void setLookbackDraw(int lookbackDraw)
	{
		this.lookbackDraw = lookbackDraw;
	}

	public void setLookbackHome(int lookbackHome)
	{
		this.lookbackHome = lookbackHome;
	}

	public void setScoringDiffLastGame(int scoringDiffLastGame)
	{
		this.scoringDiffLastGame = scoringDiffLastGame;
	}

	public void setScoringTotal(int scoringTotal)
	{
		this.scoringTotal = scoringTotal;
	}

	public void setWinLossRatio(int winLossRatio)
	{
		this.winLossRatio = winLossRatio;
	}

	public void setWinLossRatioHomeAndAway(int winLossRatioHomeAndAway)
	{
		this.winLossRatioHomeAndAway = winLossRatioHomeAndAway;
	}

	public void setCountryName(String countryName)
	{
		this.countryName = countryName;

	}

	public String getCountryName()
	{
		return this.countryName;
	}

	public boolean isPrio()
	{
		return prio;
	}

	public void setPrio(boolean prio)
	{
		this.prio = prio;
	}

}
