/*
 * Stand-in for the results web site and the pools coupon page, which can't be reached here.
 * Serves, from the data files beside it, the pages the parsers read:
 *   /{sport}/{country}/{league}[-{season}]/results/  a league's season: year filter, result table
 *                                                     and page links that swap the table in place
 *   /matches/{sport}/{date}/                          the day's matches of every league
 *   /stryktipset/resultat/{date}/statistik            the coupon of that day (coupons.txt)
 * Run: java stubs/ResultsSite.java [port] [results file] [coupons file]   (default 8089)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public class ResultsSite {
    static final int PAGE_SIZE = 10;
    static final DateTimeFormatter HEADER_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    /** One line of results.txt: sport/country/league|season|date|time|home|away|score|odds1|oddsX|odds2 */
    record Match(String league, String season, LocalDate date, String time, String home, String away, String score,
            String[] odds) {
    }

    static List<Match> matches = new ArrayList<>();
    static Map<String, List<String[]>> coupons = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path dir = Path.of(args.length > 1 ? args[1] : "stubs/results.txt").getParent();
        for (String line : lines(Path.of(args.length > 1 ? args[1] : "stubs/results.txt"))) {
            String[] f = line.split("\\|", -1);
            matches.add(new Match(f[0], f[1], LocalDate.parse(f[2]), f[3], f[4], f[5], f[6],
                    new String[] { f[7], f[8], f[9] }));
        }
        // coupons.txt: date|home|away, one line a game, in coupon order
        for (String line : lines(Path.of(args.length > 2 ? args[2] : dir.resolve("coupons.txt").toString()))) {
            String[] f = line.split("\\|", -1);
            coupons.computeIfAbsent(f[0], d -> new ArrayList<>()).add(new String[] { f[1], f[2] });
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ResultsSite::handle);
        server.start();
        System.out.println("Results site stand-in on http://127.0.0.1:" + port + "/");
    }

    static List<String> lines(Path file) throws IOException {
        if (!Files.exists(file)) {
            return List.of();
        }
        return Files.readAllLines(file).stream().filter(l -> !l.isBlank() && !l.startsWith("#")).toList();
    }

    static void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "").split("/");
        String page = null;
        if (parts.length == 4 && parts[3].equals("results")) {
            page = resultsPage(parts[0] + "/" + parts[1] + "/", parts[2]);
        } else if (parts.length == 3 && parts[0].equals("matches")) {
            page = matchesPage(parts[1], LocalDate.parse(parts[2].replace("-", ""), DateTimeFormatter.BASIC_ISO_DATE));
        } else if (parts.length == 4 && parts[0].equals("stryktipset")) {
            page = couponPage(coupons.getOrDefault(parts[2], List.of()));
        }
        byte[] body = (page == null ? "<html><body>Not found</body></html>" : page).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** leaguePart is the league, or the league with "-" and a season such as 2019-2020 or 2019. */
    static String resultsPage(String sportCountry, String leaguePart) {
        String league = null;
        String season = null;
        List<String> seasons = List.of();
        for (Match m : matches) {
            String path = m.league().substring(sportCountry.length());
            if (!m.league().toLowerCase().startsWith(sportCountry.toLowerCase())) {
                continue;
            }
            String suffix = "-" + m.season().replace('/', '-');
            if (leaguePart.equalsIgnoreCase(path) || leaguePart.equalsIgnoreCase(path + suffix)) {
                league = m.league();
                seasons = matches.stream().filter(o -> o.league().equals(m.league())).map(Match::season).distinct()
                        .toList();
                season = leaguePart.equalsIgnoreCase(path) ? seasons.get(seasons.size() - 1) : m.season();
                break;
            }
        }
        if (league == null) {
            return null;
        }
        String leagueName = league;
        String shown = season;
        StringBuilder html = new StringBuilder("<html><head><title>Results</title></head><body><ul class=\"main-filter\">");
        for (int i = seasons.size() - 1; i >= 0; i--) {
            String s = seasons.get(i);
            html.append("<li><span class=\"").append(s.equals(shown) ? "active" : "inactive").append("\"><strong><a href=\"/")
                    .append(league).append(i == seasons.size() - 1 ? "" : "-" + s.replace('/', '-')).append("/results/\">")
                    .append(s).append("</a></strong></span></li>");
        }
        html.append("</ul>");
        List<Match> rows = matches.stream().filter(m -> m.league().equals(leagueName) && m.season().equals(shown))
                .sorted((a, b) -> b.date().compareTo(a.date())).toList();
        List<String> tables = new ArrayList<>();
        for (int from = 0; from < rows.size() || from == 0; from += PAGE_SIZE) {
            tables.add(table(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)), false));
        }
        html.append("<div id=\"tournamentTable\">").append(tables.get(0)).append("<div id=\"pagination\">");
        for (int p = 1; p <= tables.size(); p++) {
            html.append("<a href=\"#/page/").append(p).append("/\" onclick=\"return showPage(").append(p).append(")\">")
                    .append(p).append("</a>");
        }
        html.append("</div></div><script>var pages = [")
                .append(tables.stream().map(t -> "'" + t.replace("'", "\\'") + "'").collect(Collectors.joining(",")))
                .append("];function showPage(p) {var div = document.getElementById('tournamentTable');")
                .append("var holder = document.createElement('div');holder.innerHTML = pages[p - 1];")
                .append("div.replaceChild(holder.firstChild, div.firstChild);return false;}</script></body></html>");
        return html.toString();
    }

    /** Rows of one page, newest first, each day under a date header (or a league header). */
    static String table(List<Match> rows, boolean byLeague) {
        StringBuilder html = new StringBuilder("<table class=\"table-main\"><tbody>");
        String header = null;
        for (Match m : rows) {
            String[] path = m.league().split("/");
            String next = byLeague ? m.league() : m.date().format(HEADER_DATE);
            if (!next.equals(header)) {
                header = next;
                html.append(byLeague
                        ? "<tr class=\"dark center\"><th colspan=\"6\"><a href=\"#\">" + path[1] + "</a> &raquo; <a href=\"#\">"
                                + path[2] + "</a></th></tr>"
                        : "<tr class=\"center nob-border\"><th colspan=\"6\"><span class=\"datet\">" + header
                                + "</span></th></tr>");
            }
            html.append("<tr class=\"odd deactivate\"><td class=\"table-time\">").append(m.time())
                    .append("</td><td class=\"table-participant\">").append(m.home()).append(" - ").append(m.away())
                    .append("</td>");
            if (!m.score().isEmpty()) {
                html.append("<td class=\"center table-score\">").append(m.score()).append("</td>");
            }
            for (String odds : m.odds()) {
                html.append("<td class=\"odds-nowrp\">").append(odds).append("</td>");
            }
            html.append("</tr>");
        }
        return html.append("</tbody></table>").toString();
    }

    static String matchesPage(String sport, LocalDate date) {
        List<Match> rows = matches.stream().filter(m -> m.league().startsWith(sport + "/") && m.date().equals(date))
                .sorted((a, b) -> a.league().compareTo(b.league())).toList();
        return "<html><head><title>Matches</title></head><body>" + table(rows, true) + "</body></html>";
    }

    static String couponPage(List<String[]> games) {
        StringBuilder html = new StringBuilder("<html><head><title>Stryktipset</title></head><body>"
                + "<div id=\"cookies\"><button id=\"onetrust-accept-btn-handler\" "
                + "onclick=\"document.getElementById('cookies').style.display='none'\">OK</button></div>");
        for (String[] game : games) {
            html.append("<div class=\"pg_coupon_static__event_container\"><a href=\"#\"><div>").append(games.indexOf(game) + 1)
                    .append("</div><div>").append(name(game[0])).append("<span>-</span>").append(name(game[1]))
                    .append("</div></a></div>");
        }
        return html.append("</body></html>").toString();
    }

    /** A long name is shortened on the coupon, with the full name in the title of an abbr. */
    static String name(String team) {
        return team.length() > 8 ? "<span><abbr title=\"" + team + "\">" + team.substring(0, 6) + ".</abbr></span>"
                : "<span><span>" + team + "</span></span>";
    }
}
