/*
 * Scrapes football match results and 1X2 odds from a results website with HtmlUnit and stores each
 * game as a ResultDTO through the Mysql singleton. getHistoricMatches loads one league's results
 * page for a season, resolves the sport, country and league ids, and hands the first table and
 * each later numbered page to parseTournamentTable. It then records how far it got in a finally
 * block. getMatchesByDate sets baseDate and then calls parseSoccerMatches, which walks a day's
 * match table: header rows set the country and league used by the match rows below them. Both
 * parsers read scores and odds by the same rules.
 */
package parser;

import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlDivision;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlSpan;
import com.gargoylesoftware.htmlunit.html.HtmlTable;
import com.gargoylesoftware.htmlunit.html.HtmlTableCell;
import com.gargoylesoftware.htmlunit.html.HtmlTableRow;
import com.google.common.base.Strings;

import java.io.IOException;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import mysql.Mysql;

import object.ResultDTO;

/**
 * convertAmericanOddsToDecimal, called by both parsers, is inherited from ParserJoinedFunctions.
 */
public class OddsPortal implements ParserJoinedFunctions {
    /** The results site; the setting results.url points it elsewhere, such as the stand-in. */
    private static final String SITE = System.getProperty("results.url", "https://www.oddsportal.com/");

    /**
     * Midnight of the day given to getMatchesByDate; each match row in parseSoccerMatches adds its
     * own hour and minute to it.
     */
    private LocalDateTime baseDate;
    /**
     * Highest numbered results page parsed so far in getHistoricMatches; it is reset to 1 on each
     * call and saved with the league's parse record in the finally block.
     */
    private int currentParsePage;
    /**
     * sportId, countryId and leagueId are written by getHistoricMatches and read in its finally
     * block. If a lookup throws first, the later ids keep their earlier values, or 0 on a new
     * instance.
     */
    private int sportId;
    private int countryId;
    private int leagueId;
    /**
     * Set to the current time before the first table is parsed. parseTournamentTable reassigns
     * only its own parameter, and LocalDateTime is immutable, so this field keeps that start time
     * for the finally block.
     */
    private LocalDateTime gameDate;

    /**
     * Builds the results URL from SITE, sport, country and league, plus a year suffix for past
     * seasons. For example, sport "soccer", country "czech republic", league "1. liga" and a past
     * year "2019" give soccer/czech-republic/1-liga-2019/results.
     */
    public void getHistoricMatches(String sport, String country, String league, String year) {
        String url = SITE;
        String resultsPage = "/results";

        WebClient webClient = new WebClient();
        // Certificates are still checked. JavaScript stays on because clicking a pagination link
        // reloads the table by script. Script errors are not thrown, so a failing page script does
        // not abort the load.
        webClient.getOptions().setUseInsecureSSL(false);
        webClient.getOptions().setCssEnabled(false);
        webClient.getOptions().setJavaScriptEnabled(true);
        webClient.getOptions().setThrowExceptionOnScriptError(false);

        // Turns off HtmlUnit's own logging so only this class's println lines appear.
        Logger.getLogger( "com.gargoylesoftware" ).setLevel( Level.OFF );

        // modify the league name and country to match the url
        league = league.replaceAll(" ", "-");
        // Spaces become hyphens before dots are dropped, so "1. liga" turns into "1.-liga" and
        // then "1-liga".
        league = league.replaceAll("\\.", "");
        country = country.replaceAll(" ", "-");
        country = country.replaceAll("\\.", "");

        HtmlPage leaguePage;

        Mysql mysql = Mysql.getInstance();
        currentParsePage = 1;
        String urlYearPart;
        // Only the current calendar year uses the bare league path. Any other year adds "-" plus
        // the year, for example "-2019".
        if (year.equals(String.valueOf(LocalDate.now().getYear())))
            urlYearPart = "";
        else
            urlYearPart = "-" + year;

        try {
            sportId = mysql.getSportId(sport);
            countryId = mysql.getCountryId(country);
            // The league id lookup needs the sport and country ids, so these three calls must stay
            // in this order.
            leagueId = mysql.getLeagueId(sportId, countryId, league);

            String season = "";

            leaguePage = webClient.getPage(url + "/" + sport + "/" +
                    country + "/" + league + urlYearPart + resultsPage);

            // Finds the season selected in the year filter. For each link, the span two levels up
            // is checked: its class must contain "active" but not "inactive", since "inactive"
            // contains "active". Season "2018/2019" sets year to "2018-2019". If no link is
            // active, season stays "", and parseTournamentTable then stores no game.
            List<HtmlAnchor> yearFilter = leaguePage.getByXPath("//ul[contains(@class,'main-filter')]//a");
            for (HtmlAnchor anchor : yearFilter) {
                System.out.println("Year filter: " + anchor.getHrefAttribute());
                String active = ((HtmlSpan) anchor.getParentNode().getParentNode()).getAttribute("class");
                if (active.contains("active") && !active.contains("inactive")) {
                    season = anchor.getTextContent();
                    year = season.replace('/', '-');
                }
            }

            // The results table is taken as the first child of the tournamentTable division.
            HtmlDivision tournamentTableDiv = (HtmlDivision) leaguePage.getHtmlElementById("tournamentTable");
            HtmlTable tournamentTable = (HtmlTable) tournamentTableDiv.getFirstChild();
            gameDate = LocalDateTime.now();
            // Parses date header text in the form dd MMM yyyy with English month abbreviations.
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
            parseTournamentTable(sportId, countryId, leagueId, season, tournamentTable, gameDate, dateFormatter);

            // check if there are pages with the same league
            HtmlDivision paginationLinksDiv = (HtmlDivision) tournamentTableDiv.getLastChild();
            // Selects only numbered page links: the href must contain "page" and the link must
            // hold no arrow span. Each number above currentParsePage is clicked and parsed in
            // turn. With links 1, 2 and 3, page 1 is skipped, pages 2 and 3 are parsed, and
            // currentParsePage ends at 3.
            List<HtmlAnchor> pagiantionLinks =
                    paginationLinksDiv.getByXPath(".//a[contains(@href, 'page') and " +
                            "not(.//span[contains(@class, 'arrow')])]");
            for (HtmlAnchor anchor : pagiantionLinks) {
                System.out.println("Continuing with Pagination: " + anchor.getHrefAttribute());
                int parsePage = Integer.valueOf(anchor.getTextContent());
                if (parsePage > currentParsePage) {
                    anchor.click();
                    // wait for the JavaScript to load before relocating the tournamentTable div
                    webClient.waitForBackgroundJavaScript(1000);
                    // The division is looked up again on the same leaguePage, because the click
                    // replaced the table in place.
                    tournamentTableDiv = (HtmlDivision) leaguePage.getHtmlElementById("tournamentTable");
                    tournamentTable = (HtmlTable) tournamentTableDiv.getFirstChild();
                    parseTournamentTable(sportId, countryId, leagueId, season, tournamentTable, gameDate, dateFormatter);
                    // The counter moves only after a page is parsed. If parsing throws, the
                    // finally block records the last page that completed.
                    currentParsePage = parsePage;
                }
            }

        } catch (FailingHttpStatusCodeException | IOException e) {
            e.printStackTrace();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        } catch (ClassCastException cce) {
            // Any failed cast in the try block lands here, for example when the division's last
            // child is not a division. The finally block still runs.
            System.out.println("No pagination table");
        } finally {
            // Runs after success or any caught failure. It saves the ids, the start time, the last
            // page and the year, which by now may be the season form such as "2018-2019".
            Mysql.getInstance().setParsingForLeague(leagueId, sportId, countryId, gameDate, currentParsePage, year);
        }

        // Reached only when no uncaught exception escaped the try block.
        webClient.close();
        System.out.println("DONE with " + country + " (" + countryId + ") league " + league + "(" + leagueId + ")");
    }

    /**
     * date must be ISO yyyy-MM-dd for LocalDate.parse; it forms both the matches/soccer/<date> URL
     * and baseDate at midnight. A bad date throws before any client is created.
     */
    public void getMatchesByDate(String date) {
        String soccerUrl = SITE + "matches/soccer/" + date;
        baseDate = LocalDate.parse(date).atStartOfDay();
        WebClient webClient = new WebClient();
        webClient.getOptions().setUseInsecureSSL(false);
        webClient.getOptions().setCssEnabled(false);
        webClient.getOptions().setJavaScriptEnabled(true);
        webClient.getOptions().setThrowExceptionOnScriptError(false);
        Logger.getLogger( "com.gargoylesoftware" ).setLevel( Level.OFF );

        webClient.waitForBackgroundJavaScript(3000);
        parseSoccerMatches(soccerUrl, webClient);
        webClient.close();

    }

    private void parseSoccerMatches2(String soccerUrl, WebClient webClient) {
        try {
            HtmlPage soccerMatches = webClient.getPage(soccerUrl);
            HtmlTable matchesTable = (HtmlTable) soccerMatches.getFirstByXPath("//table[contains(@class, table-main)]");
            List<HtmlElement> matchrows = soccerMatches.getByXPath("//div[contains(@class,'eventRow')]");
            for (HtmlElement element: matchrows) {


            }

        } catch (Exception e) {
            System.out.println("Exception " + e.getCause());
            e.printStackTrace();
        }
    }

        /**
         * Walks every row of the matches table. A row whose class is exactly "dark center" is a
         * header: its first two links give the country and league, lowercased, trimmed, hyphenated
         * and without dots. Every other row is a match stamped with the most recent header's
         * names. The first row must be a header, or the match rows get empty names.
         */
        private void parseSoccerMatches(String soccerUrl, WebClient webClient) {

        try {
            System.out.println("Getting Webpage");
            HtmlPage soccerMatches = webClient.getPage(soccerUrl);
            HtmlTable matchesTable = (HtmlTable) soccerMatches.getFirstByXPath("//table[contains(@class, 'table-main')]");
            List<HtmlTableRow> rows = matchesTable.getRows();
            String countryName = "";
            String leagueName = "";
            int i = 1;
            int size = rows.size();
            for (HtmlTableRow tr : rows) {
                LocalDateTime dt;
                System.out.println("Processing " + i++ + " of " + size);

                if (tr.getAttribute("class").equals("dark center")) {
                    List<HtmlAnchor> countryLeague = tr.getByXPath(".//a");
                    countryName = countryLeague.get(0).getTextContent().toLowerCase().trim();
                    leagueName = countryLeague.get(1).getTextContent().toLowerCase().trim();
                    leagueName = leagueName.replaceAll(" ", "-");
                    leagueName = leagueName.replaceAll("\\.", "");
                    countryName = countryName.replaceAll(" ", "-");
                    countryName = countryName.replaceAll("\\.", "");
                } else {
                    List<HtmlTableCell> cells = tr.getCells();
                    // Cell 0 holds the kick-off time as HH:mm, and cell 1 holds "Home - Away".
                    // Both splits must give two parts.
                    String[] time = cells.get(0).getTextContent().split(":");
                    String[] teams = cells.get(1).getTextContent().split(" - ");
                    float odds1 = 0;
                    float oddsX = 0;
                    float odds2 = 0;
                    int homeScore = -1;
                    int awayScore = -1;
                    boolean overtime = false;
                    boolean abandon = false;
                    // A NumberFormatException from a score or odds cell is logged and skips the
                    // row without storing anything.
                    try {
                        for (HtmlTableCell tc : cells) {
                            // A cell whose class contains live-score ends the cell scan, and the
                            // row is skipped after the loop.
                            if (tc.getAttribute("class").contains("live-score")) {
                                abandon = true;
                                break;
                            }
                            if (tc.getAttribute("class").contains("table-score")) {
                                String[] scoreValue = tc.getTextContent().split(":");
                                // A part with no digits at all skips this cell, so the scores
                                // stay -1.
                                if (scoreValue[0].matches("\\D+") || scoreValue[1].matches("\\D+"))
                                    continue;
                                // For "3:2 pen.", home is 3. The away part "2 pen." has a
                                // non-digit, so overtime is set and away becomes 2. A home part
                                // with a stray space throws NumberFormatException.
                                homeScore = Integer.valueOf(scoreValue[0]);
                                if (scoreValue[1].trim().matches(".*\\D.*"))
                                    overtime = true;   // a non-digit suffix on the away score marks overtime
                                awayScore = Integer.valueOf(scoreValue[1].replaceAll("\\D+", "")); // remove all non digits
                            }

                            if (tc.getAttribute("class").contains("odds-nowrp")) {
                                // Odds cells fill odds1, oddsX and odds2 in column order, and
                                // extra cells are ignored. The American pattern takes three or
                                // more digits, so "+150" and "-1000" are read.
                                if (tc.getTextContent().matches("[+-][0-9]{3,}")) {
                                    // A value of 0 means the slot is still empty, so each slot
                                    // takes the first odds that fill it.
                                    if (odds1 == 0)
                                        odds1 = convertAmericanOddsToDecimal(Integer.valueOf(tc.getTextContent()));
                                    else if (oddsX == 0)
                                        oddsX = convertAmericanOddsToDecimal(Integer.valueOf(tc.getTextContent()));
                                    else if (odds2 == 0)
                                        odds2 = convertAmericanOddsToDecimal(Integer.valueOf(tc.getTextContent()));
                                } else if (tc.getTextContent().matches("[0-9]+\\.[0-9]+")) {
                                    // The pattern allows any number of leading digits, so "2.35"
                                    // and "10.50" are read.
                                    if (odds1 == 0)
                                        odds1 = Float.valueOf(tc.getTextContent());
                                    else if (oddsX == 0)
                                        oddsX = Float.valueOf(tc.getTextContent());
                                    else if (odds2 == 0)
                                        odds2 = Float.valueOf(tc.getTextContent());
                                }

                            } // if

                        } // for
                    } catch (NumberFormatException e) {

                        System.out.println("Failed to get the match between " + teams[0].trim() + " and " + teams[1].trim() + " at " +
                                baseDate.withHour(Integer.valueOf(time[0])).withMinute(Integer.valueOf(time[1])) + " odds1: " +
                                odds1 + " oddsX: " + oddsX + " odds2: " + odds2 + " homeScore " + homeScore + " awayScore " + awayScore +
                                " overtime: " + (overtime ? "true" : "false"));
                        // Skips the failed row; processing goes on with the next row.
                        continue;
                    }
                    if (abandon)
                        continue;
                    // Each stored row looks up its ids again. The value returned by addLeague is
                    // used as the league id.
                    Mysql mysql = Mysql.getInstance();
                    int leagueId = mysql.addLeague(leagueName, countryName, "soccer");
                    int countryId = mysql.getCountryId(countryName);
                    int sportId = mysql.getSportId("soccer");

                    // The season is the last parsed year stored for this league and country. With
                    // none, it falls back to the current calendar year as a string.
                    String season = mysql.getLastParsedYear(leagueName, countryId);
                    if (Strings.isNullOrEmpty(season))
                        season = String.valueOf(LocalDateTime.now().getYear());

                    // Seconds and nanoseconds are cleared, so a time of 19:45 gives baseDate's day
                    // at exactly 19:45:00.
                    dt = baseDate.withHour(Integer.valueOf(time[0])).withMinute(Integer.valueOf(time[1])).
                            withSecond(0).withNano(0);

                    // Unlike parseTournamentTable, nothing gates this store. A row with no odds is
                    // saved with 0 odds, and a row with no score is saved with -1 scores.
                    mysql.addResult(new ResultDTO("SoccerResults",
                            dt,
                            teams[0].trim(), teams[1].trim(),
                            homeScore, awayScore, overtime,
                            odds1, oddsX, odds2,
                            countryId,
                            season,
                            leagueId, sportId));
                }
            }

        } catch (FailingHttpStatusCodeException | IOException e) {
            // Only HTTP and IO failures are caught; they abandon the rest of the table.
            e.printStackTrace();
        }


    }


    /**
     * Reads one results table page. Rows whose class contains "deactivate" are games. Rows
     * containing "center nob-border" are date headers, and they set gameDate for the games below
     * them. gameDate is a parameter here, so changes to it never reach the field.
     */
    private void parseTournamentTable(int sportId, int countryId, int leagueId, String season,
                                      HtmlTable tournamentTable, LocalDateTime gameDate,
                                      DateTimeFormatter dateFormatter) throws SQLException {

        for (HtmlTableRow tr : tournamentTable.getRows()) {

            // The game test comes first, so a row matching both class tests is treated as a game.
            if (tr.getAttribute("class").contains("deactivate")) {
                int homeScore = - 1;
                int awayScore = - 1;
                float odds1 = 0;
                float oddsX = 0;
                float odds2 = 0;
                boolean overtime = false;
                HtmlTableCell timeCell = tr.getCell(0);
                HtmlTableCell participantsCell = tr.getCell(1);


                String[] timeValue = timeCell.getTextContent().split(":");
                // Only the hour and minute are replaced. A header day at start of day plus "18:30"
                // gives that day at 18:30. After a "today" or "yesterday" header, the seconds from
                // now() remain.
                gameDate = gameDate.withHour(Integer.valueOf(timeValue[0]));
                gameDate = gameDate.withMinute(Integer.valueOf(timeValue[1]));


                // The participants text must contain " - ", or reading index 1 throws.
                String[] participantsValue = participantsCell.getTextContent().split(" - ");
                String homeTeam = participantsValue[0].trim();
                String awayTeam = participantsValue[1].trim();


                List<HtmlTableCell> cells = tr.getCells();
                for (HtmlTableCell tc : cells) {
                    // Scores follow the same rules as parseSoccerMatches. There is no live-score
                    // check here, and a NumberFormatException is not caught in this method.
                    if (tc.getAttribute("class").contains("table-score")) {
                        String[] scoreValue = tc.getTextContent().split(":");
                        // A home or away part with no digits at all skips this cell, so the scores
                        // stay -1.
                        if (scoreValue[0].matches("\\D+") || scoreValue[1].matches("\\D+"))  // no numeric score, skip this cell
                            continue;
                        homeScore = Integer.valueOf(scoreValue[0]);
                        if (scoreValue[1].trim().matches(".*\\D.*"))
                            overtime = true;   // a non-digit suffix on the away score marks overtime
                        awayScore = Integer.valueOf(scoreValue[1].replaceAll("\\D+", "")); // remove all non digits
                    }

                    if (tc.getAttribute("class").contains("odds-nowrp")) {
                        if (tc.getTextContent().matches("[+-][0-9]{3,}")) {
                            if (odds1 == 0)
                                odds1 = convertAmericanOddsToDecimal(Integer.valueOf(tc.getTextContent()));
                            else if (oddsX == 0)
                                oddsX = convertAmericanOddsToDecimal(Integer.valueOf(tc.getTextContent()));
                            else if (odds2 == 0)
                                odds2 = convertAmericanOddsToDecimal(Integer.valueOf(tc.getTextContent()));
                        } else if (tc.getTextContent().matches("[0-9]+\\.[0-9]+")) {
                            if (odds1 == 0)
                                odds1 = Float.valueOf(tc.getTextContent());
                            else if (oddsX == 0)
                                oddsX = Float.valueOf(tc.getTextContent());
                            else if (odds2 == 0)
                                odds2 = Float.valueOf(tc.getTextContent());
                        }
                    }
                }
                // A game is stored only when all three odds were read and the season is non-empty.
                // A row with two odds cells is logged and skipped, while a missing score still
                // stores -1.
                if ((gameDate != null) && (homeTeam != null) && (awayTeam != null) && (odds1 != 0) && (oddsX != 0) && (odds2 != 0) && !Strings.isNullOrEmpty(season)) {
                    System.out.println("Adding game between " + homeTeam + " and " + awayTeam + " with score " + homeScore + "-" + awayScore);
                    Mysql.getInstance().addResult(new ResultDTO("SoccerResults", gameDate, homeTeam, awayTeam,
                            homeScore, awayScore, overtime, odds1, oddsX, odds2, countryId, season, leagueId, sportId));
                } else {
                    System.out.println(String.format("Not adding, missing somethind.. gameDate: %s, homeTeam %s, awayTeam %s, odds1 %s, oddsX %s, odds2 %s, season %s",
                            gameDate, homeTeam, awayTeam, odds1, oddsX, odds2, season));
                }

            } else if (tr.getAttribute("class").contains("center nob-border")) {
                // Uses the first span whose class contains "datet". Text containing "yesterday" or
                // "today", in any case, maps to the current time or one day earlier. Any other
                // text must match dateFormatter, or parsing throws.
                List<HtmlSpan> dateSpan = tr.getByXPath(".//span[contains(@class, 'datet')]");
                String dateString = dateSpan.get(0).getTextContent();
                if (dateString.toLowerCase().contains("yesterday"))
                    gameDate = LocalDateTime.now().minusDays(1);
                else if (dateString.toLowerCase().contains("today"))
                    gameDate = LocalDateTime.now();
                else {
                    gameDate = LocalDate.parse(dateString, dateFormatter).atStartOfDay();
                }

            }

        }
    }
}
