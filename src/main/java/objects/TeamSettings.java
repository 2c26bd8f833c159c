/*
 * Holds per-team lookback and margin settings and writes each changed lookback or margin straight
 * to the database. Each of the six lookback and margin setters compares the new value with the
 * stored one, calls the matching GuiMysql method keyed by teamId only when they differ, then
 * stores the value. setTeamId and setTeamName only change the object. Neither constructor writes
 * anything to the database.
 */
package objects;

import data.GuiMysql;

public class TeamSettings {
    int teamId;
    String teamName;
    int lookbackHome;
    int lookbackDraw;
    int lookbackAway;
    int marginHome;
    int marginDraw;
    int marginAway;

    public TeamSettings(int teamId, String teamName, int lookbackHome, int lookbackDraw, int lookbackAway, int marginHome, int marginDraw, int marginAway) {
        this.teamId = teamId;
        this.teamName = teamName;
        this.lookbackHome = lookbackHome;
        this.lookbackDraw = lookbackDraw;
        this.lookbackAway = lookbackAway;
        this.marginHome = marginHome;
        this.marginDraw = marginDraw;
        this.marginAway = marginAway;
    }

    /**
     * Fields start at 0, so setting a lookback or margin to 0 writes nothing. Set teamId first,
     * because the database call uses the current teamId.
     */
    public TeamSettings() {

    }

    public int getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public int getLookbackHome() {
        return lookbackHome;
    }

    public int getLookbackDraw() {
        return lookbackDraw;
    }

    public int getLookbackAway() {
        return lookbackAway;
    }

    public int getMarginHome() {
        return marginHome;
    }

    public int getMarginDraw() {
        return marginDraw;
    }

    public int getMarginAway() {
        return marginAway;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setLookbackHome(int lookbackHome) {
        // The comparison runs before the assignment, so the database is written only when the
        // value actually changes; setting 5 twice writes once.
        if(this.lookbackHome != lookbackHome)
            GuiMysql.getInstance().setTeamLookbackHome(this.teamId, lookbackHome);
        this.lookbackHome = lookbackHome;
    }

    public void setLookbackDraw(int lookbackDraw) {
        if(this.lookbackDraw != lookbackDraw)
            GuiMysql.getInstance().setTeamLookbackDraw(this.teamId, lookbackDraw);
        this.lookbackDraw = lookbackDraw;
    }

    public void setLookbackAway(int lookbackAway) {
        if(this.lookbackAway != lookbackAway)
            GuiMysql.getInstance().setTeamLookbackAway(this.teamId, lookbackAway);
        this.lookbackAway = lookbackAway;
    }

    public void setMarginHome(int marginHome) {
        if(marginHome != this.marginHome)
            GuiMysql.getInstance().setTeamMarginHome(this.teamId, marginHome);
        this.marginHome = marginHome;
    }

    public void setMarginDraw(int marginDraw) {
        if(this.marginDraw != marginDraw)
            GuiMysql.getInstance().setTeamMarginDraw(this.teamId, marginDraw);
        this.marginDraw = marginDraw;
    }

    public void setMarginAway(int marginAway) {
        if(this.marginAway != marginAway)
            GuiMysql.getInstance().setTeamMarginAway(this.teamId, marginAway);
        this.marginAway = marginAway;
    }


}
