/*
 * Reads a Stryktipset coupon's results statistics page in Chrome through Selenium and turns each
 * coupon event into a SoccerMatchAnalysis. GetStryktipsetSelenium stores the date, opens the page,
 * accepts the cookie banner and waits, then calls FindMatches. FindMatches reads both team names
 * of each event and maps a few long names to the database's short forms. It then fetches the match
 * from GuiMysql using the stored date and LIKE-style name patterns, so the date field must be set
 * before FindMatches runs.
 */
package parser;

import data.GuiMysql;

import io.github.bonigarcia.wdm.WebDriverManager;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import objects.SoccerMatch;
import objects.SoccerMatchAnalysis;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

public class Svenskaspel {

    /**
     * Set by each GetStryktipsetSelenium call and read by FindMatches for the database lookup.
     */
    String date;

    /**
     * Uses an exact class comparison, so a container carrying any extra class is not matched.
     */
    String matchesXPATH = "//div[@class = 'pg_coupon_static__event_container']";
    /**
     * Keys are lowercase because lookups lowercase the scraped name first. The map is immutable.
     */
    Map<String, String> nameReplace = Map.ofEntries(
            new AbstractMap.SimpleEntry<String, String>("manchester united", "Manchester Utd"),
            new AbstractMap.SimpleEntry<String, String>("queens park rangers", "QPR"),
            new AbstractMap.SimpleEntry<String, String>("west bromwich", "West Brom"),
            new AbstractMap.SimpleEntry<String, String>("blackburn rovers", "Blackburn"),
            new AbstractMap.SimpleEntry<String, String>("nottingham forest", "Nottingham"),
            new AbstractMap.SimpleEntry<String, String>("wolverhampton", "Wolves")
    );

    public List<SoccerMatchAnalysis> GetStryktipsetSelenium(String date) {
        this.date = date;
        // The setting coupon.url points it elsewhere, such as the stand-in.
        String url = System.getProperty("coupon.url", "https://spela.svenskaspel.se/") + "stryktipset/resultat/" + date + "/statistik";
        // Pins the chromedriver version through WebDriverManager before Chrome starts.
        WebDriverManager.chromedriver().driverVersion("124.0.6367.60").setup();
        ChromeDriver driver = new ChromeDriver(getChromeOptions());
        List<SoccerMatchAnalysis> matches;
        // The browser is closed even when reading the coupon fails.
        try {
            driver.get(url);
            // findElement throws if the accept button is absent. The finally block still closes
            // the browser, and the exception then leaves the method.
            CloseCookiePopup(driver);
            try {
                // A fixed three-second pause before reading events. An interrupt is rethrown
                // unchecked.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            matches = FindMatches(driver);
        } finally {
            // close ends the window and quit ends the driver session.
            driver.close();
            driver.quit();
        }
        return matches;
    }

    /**
     * Builds the list in coupon order. An event whose SoccerMatchAnalysis constructor throws
     * NullPointerException is logged and dropped, so the result can be shorter than the coupon.
     */
    private List<SoccerMatchAnalysis> FindMatches(WebDriver driver) {
        List<SoccerMatch> soccerMatches = new ArrayList<>();
        List<SoccerMatchAnalysis> matchAnalyses = new ArrayList<>();
        List<WebElement> matches = driver.findElements(By.xpath(matchesXPATH));
        for (WebElement match : matches) {
            List<String> teamNames = GetNames(match);
            String homeTeamName = teamNames.get(0);
            String awayTeamName = teamNames.get(1);
            System.out.println("Match: " + homeTeamName + " " + awayTeamName);
            if (nameReplace.containsKey(homeTeamName.toLowerCase())) {
                homeTeamName = nameReplace.get(homeTeamName.toLowerCase());
            }
            if (nameReplace.containsKey(awayTeamName.toLowerCase())) {
                awayTeamName = nameReplace.get(awayTeamName.toLowerCase());
            }
            // "Manchester United" maps to "Manchester Utd" and becomes the pattern
            // "Manchester%Utd%", so each space and the end accept any text.
            soccerMatches.add(data.GuiMysql.getInstance().getMatch(date, homeTeamName.trim().replace(" ", "%") + "%", awayTeamName.trim().replace(" ", "%") + "%"));
        }
        for (SoccerMatch match : soccerMatches ) {
            try {
                matchAnalyses.add(new SoccerMatchAnalysis(match));
            } catch (NullPointerException e) {
                System.out.println("Failed to get team info between " + match.getHomeTeamName() + "-" + match.getAwayTeamName());
            }
        }
        return matchAnalyses;
    }

    /**
     * Returns exactly two names, home then away, from spans 1 and 3 of the event's second div. An
     * abbreviated name shown in an abbr gives its full form from the title attribute; otherwise
     * the inner span's text is used.
     */
    private List<String> GetNames(WebElement match) {
        List<String> result = new ArrayList<>();
        WebElement hometeamWebElement = match.findElement(By.xpath("./a/div[2]/span[1]"));
        WebElement awayteamWebElement = match.findElement(By.xpath("./a/div[2]/span[3]"));
        if (hometeamWebElement.findElements(By.xpath("./abbr")).size() == 1) {
            String teamName = hometeamWebElement.findElement(By.xpath("./abbr")).getAttribute("title");
            result.add(teamName);

        } else {
            result.add(hometeamWebElement.findElement(By.xpath("./span")).getText());
        }
        if (awayteamWebElement.findElements(By.xpath("./abbr")).size() == 1) {
            String teamName = awayteamWebElement.findElement(By.xpath("./abbr")).getAttribute("title");
            result.add(teamName);
        } else {
            result.add(awayteamWebElement.findElement(By.xpath("./span")).getText());
        }

        return result;
    }

    private void CloseCookiePopup(WebDriver driver) {
        WebElement acceptButton = driver.findElement(By.xpath("//button[@id='onetrust-accept-btn-handler']"));
        acceptButton.click();
    }

    /**
     * Sets flags for running Chrome in a container (no sandbox, no /dev/shm use), a fixed
     * 1920x1080 window, and no automation switch or infobar.
     */
    private ChromeOptions getChromeOptions() {
        ChromeOptions options = new ChromeOptions();
        options.addArguments("--no-sandbox");
        options.addArguments("--disable-dev-shm-usage");
        options.addArguments("--disable-blink-features=AutomationControlled");
        options.setExperimentalOption("excludeSwitches",
                Collections.singletonList("enable-automation"));
        options.setExperimentalOption("useAutomationExtension", null);
        options.addArguments("window-size=1920,1080");
        options.addArguments("disable-infobars");
        return options;
    }

}
