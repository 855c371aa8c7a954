/*
 * Stand-in for the game's HTTP API server (not the real one). It listens on loopback, keeps in
 * memory what the app sends (accounts, nicknames, points, coins, play records, contact messages,
 * checkout reports) and answers each request in the XML the app.xml handlers parse, from that
 * state. It also serves the pages the app's WebView screens open as plain HTML.
 * Paths: api/ settings, refresh, register, login, account, icon, servers, notice, points, contact,
 * agreement, status, record, transfer, checkout (XML); web/ page, notices, ranking, member, coins,
 * payment and single/ranking (HTML).
 * Start: StandInServer.start(port) / stop() in-process, or its main (port argument, else the port
 * of the loopback URL in src/main/assets/settings); each also starts or stops GameServer, the TCP
 * game server stand-in, on a free port that the server list names.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    static final long START_POINTS = 10000, FREE_POINTS = 500, POINTS_PER_COIN = 1000;
    static final int FREE_GRANTS_PER_DAY = 5;

    static class User {
        int id, icon = 1, level = 1, coins, logins;
        String account, password, nickname = "", loginKey = "", device = "";
        long points = START_POINTS;
        final List<String> reports = new ArrayList<>();
    }

    /** The TCP game server's loopback port (GameServer, started with this one), which the server list names. */
    public static int gamePort;

    static HttpServer http;
    static final SecureRandom random = new SecureRandom();
    static final Map<String, User> accounts = new HashMap<>();
    static final Map<Integer, User> users = new HashMap<>();
    static final Map<String, Map<String, String>> records = new HashMap<>();
    static final Map<String, String> savedRecords = new HashMap<>();
    static final Map<String, long[]> singleRanking = new HashMap<>();
    static final Map<String, int[]> freeGrants = new HashMap<>();
    static final Set<String> orders = new HashSet<>();
    static final List<String[]> notices = new ArrayList<>();
    static final List<String[]> contacts = new ArrayList<>();
    public static final Map<String, String> settings = new LinkedHashMap<>();
    static final String[][] gameServers = {{"Stand-in table A", "Beginners"}, {"Stand-in table B", "Regulars"}};

    /** Starts on the port (0: any free one) unless running; gives the port it listens on. */
    public static synchronized int start(int port) throws IOException {
        if (http != null) return http.getAddress().getPort();
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", StandInServer::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        gamePort = GameServer.start(0);
        return http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
        GameServer.stop();
    }

    public static void main(String[] args) throws IOException {
        int port = 0;
        if (args.length > 0) port = Integer.parseInt(args[0]);
        else {
            Matcher m = Pattern.compile("127\\.0\\.0\\.1:(\\d+)").matcher(new String(Files.readAllBytes(Paths.get("src/main/assets/settings")), StandardCharsets.UTF_8));
            if (m.find()) port = Integer.parseInt(m.group(1));
        }
        System.out.println("Stand-in server on http://127.0.0.1:" + start(port) + "/, game server on port " + gamePort);
    }

    /** Empties the state and sets the starting settings and notice. */
    static synchronized void reset() {
        accounts.clear(); users.clear(); records.clear(); savedRecords.clear(); singleRanking.clear();
        freeGrants.clear(); orders.clear(); notices.clear(); contacts.clear(); settings.clear();
        notices.add(new String[]{"Welcome", "This is the stand-in server: accounts, points and records live in its memory.", "0"});
        String[] s = {"fblogin", "1", "analytics", "0", "blocksingle", "0", "notificationdelay", "15", "showbanner", "0",
            "keepaliveclientinterval", "30", "keepaliveclienttry", "3", "marqueeinterval", "5000", "marquee", "Welcome to the tables",
            "saytext", "Good luck!", "saytexttime", "5", "singlead", "0", "onlinead", "0", "ratemessage", "Enjoying the game? Rate it.",
            "enablegooglewallet", "1", "enablepayment", "1", "enablefbshare", "0", "bonusclick", "3"};
        for (int i = 0; i < s.length; i += 2) settings.put(s[i], s[i + 1]);
    }

    static void handle(HttpExchange ex) throws IOException {
        String body;
        int status = 200;
        String type = "text/xml";
        try {
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            // Paths: api/NAME (XML), web/NAME and single/NAME (pages).
            String[] path = ex.getRequestURI().getPath().substring(1).split("/", 2);
            String name = path.length > 1 ? path[1] : "";
            String host = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            synchronized (StandInServer.class) {
                if (path[0].equals("api")) body = api(name, q, host);
                else {
                    body = page(path[0] + "/" + name, q);
                    type = "text/html";
                }
            }
            if (body == null) {
                status = 404;
                body = "<html><body>Not found</body></html>";
            }
        } catch (RuntimeException e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, String> params(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    // ---- the API: XML replies ----

    static String api(String name, Map<String, String> q, String host) {
        User u = users.get((int) num(q.get("uid")));
        switch (name) {
            case "settings": return settingsReply(host);
            case "refresh":
                if (u != null) u.reports.add("refresh");
                return result("100", "");
            case "register": return register(q);
            case "login": return login(q);
            case "servers":
                return u == null ? result("-1", msg("Please log in again.")) : result("100", serverList());
            case "notice":
                if (u == null) return result("-1", "");
                return result("100", (notices.isEmpty() ? "" : msg(notices.get(notices.size() - 1)[0])) + noticeList() + el("point", u.points)
                    + el("coin", u.coins) + el("enablegooglewallet", settings.get("enablegooglewallet")) + el("enablewebpayment", settings.get("enablepayment")));
            case "points": return points(q, u);
            case "account": case "icon": return update(q, u);
            case "contact":
                contacts.add(new String[]{q.get("uid"), q.get("ct"), q.get("cc"), q.get("cm")});
                return result("100", msg("Thank you. Your message number " + contacts.size() + " has been received."));
            case "status":
                if (u == null) return result("-1", "");
                u.reports.add(q.containsKey("ad") ? "ad " + q.get("ad") + " " + q.get("as") : q.containsKey("rp") ? "pay " + q.get("rp") + " " + q.get("rv") : "battery " + q.get("bt"));
                // A rewarded video watched through (state 1) credits the free points.
                if ("1".equals(q.get("as"))) {
                    u.points += FREE_POINTS;
                }
                return result("100", "");
            case "agreement":
                if (u != null) u.reports.add("agreement " + q.get("ag"));
                return result("100", "");
            case "record": return record(q);
            case "transfer": return transfer(q);
            case "checkout": return checkout(q);
            default: return null;
        }
    }

    static String settingsReply(String host) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : settings.entrySet()) b.append(el(e.getKey(), e.getValue()));
        b.append(el("baseenumurl1", host + "api/")).append(el("baseenumurl2", host + "single/")).append(el("baseweburl", host + "web/"))
            .append(el("checkouturl", host + "api/checkout"));
        b.append("<notificationmessagelist>").append(el("notificationmessage", "The tables are waiting for you."))
            .append("</notificationmessagelist>");
        b.append("<advideo type=\"6\" online=\"1\" count=\"3\" time=\"120\" cooldown=\"5\"/>")
            .append("<advideo type=\"6\" online=\"0\" count=\"3\" time=\"120\" cooldown=\"5\"/>");
        return result("100", b.toString());
    }

    static String register(Map<String, String> q) {
        String account = q.getOrDefault("acc", ""), password = q.getOrDefault("pwd", ""), device = q.getOrDefault("dv", "");
        if (account.isEmpty()) {
            // A device registers once; asking again gives its account back with code 101.
            for (User o : users.values()) {
                if (!device.isEmpty() && device.equals(o.device))
                    return result("101", el("account", o.account) + el("password", o.password) + el("point", o.points));
            }
            do account = "guest" + (1000 + random.nextInt(9000)); while (accounts.containsKey(account));
            password = token(8);
        } else if (accounts.containsKey(account)) {
            return result("102", msg("The account " + account + " is already taken."));
        } else if (password.isEmpty()) password = token(8);
        User u = newUser(account, password);
        u.device = device;
        return result("100", el("account", u.account) + el("password", u.password) + el("userid", u.id) + el("point", u.points));
    }

    static User newUser(String account, String password) {
        User u = new User();
        u.id = 10001 + users.size();
        u.account = account;
        u.password = password;
        u.nickname = account;
        users.put(u.id, u);
        accounts.put(account, u);
        return u;
    }

    static String login(Map<String, String> q) {
        String account = q.getOrDefault("acc", ""), password = q.getOrDefault("pwd", "");
        User u = accounts.get(account);
        // A Facebook sign-in brings the sign-in stand-in's "token<user id>_<app id>" as both
        // account and password: its first login opens the account.
        if (u == null && account.matches("token\\d+_.+") && account.equals(password))
            u = newUser(account, password);
        if (u == null) return result("11003", msg(""));
        if (!u.password.equals(password)) return result("11004", msg(""));
        u.loginKey = token(16);
        u.logins++;
        return result("11000", msg("") + el("userid", u.id) + el("account", u.account) + el("point", u.points)
            + el("cointotal", u.coins) + el("icon", u.icon) + el("level", u.level) + el("loginkey", u.loginKey)
            + el("firstlogin", u.logins == 1 ? 1 : 0) + serverList() + noticeList());
    }

    static String serverList() {
        StringBuilder b = new StringBuilder("<server>");
        int online = 0;
        for (User o : users.values()) if (!o.loginKey.isEmpty()) online++;
        for (int i = 0; i < gameServers.length; i++) {
            b.append("<gs>").append(el("name", gameServers[i][0])).append(el("host", "127.0.0.1")).append(el("port", gamePort))
                .append(el("order", i + 1)).append(el("user", i == 0 ? online : 0)).append(el("maxuser", 100))
                .append(el("session", 0)).append(el("maxsession", 20)).append(el("serverid", i + 1))
                .append(el("info", gameServers[i][1])).append(el("sicon", i)).append("</gs>");
        }
        return b.append("</server>").toString();
    }

    static String noticeList() {
        StringBuilder b = new StringBuilder();
        for (String[] n : notices)
            b.append("<notice>").append(el("title", n[0])).append(el("message", n[1])).append(el("type", n[2])).append("</notice>");
        return b.toString();
    }

    /**
     * A member's (pu) points, with the rewarded videos reported; else the points granted:
     * single play (pk, a record key, else the device) gets a free grant a call, a
     * few a day.
     */
    static String points(Map<String, String> q, User u) {
        User m = users.get((int) num(q.get("pu")));
        if (m != null) return result("100", msg("") + el("point", m.points));
        String key = q.containsKey("pk") ? q.get("pk") : q.getOrDefault("dv", "");
        int day = (int) (System.currentTimeMillis() / 86400000L);
        int[] g = freeGrants.computeIfAbsent(key, k -> new int[2]);
        if (g[0] != day) { g[0] = day; g[1] = 0; }
        if (key.isEmpty() || g[1] >= FREE_GRANTS_PER_DAY) return result("101", msg("No more free points today.") + el("point", 0));
        g[1]++;
        return result("100", msg("") + el("point", FREE_POINTS));
    }

    /** The member's nickname (nk=1: acc is the nickname), role icon, or account and password. */
    static String update(Map<String, String> q, User u) {
        if (u == null) return result("-1", msg(""));
        String icon = q.get("icon"), account = q.get("acc"), password = q.get("pwd");
        if ("1".equals(q.get("nk")) && account != null) {
            String nick = account;
            account = null;
            if (nick.trim().isEmpty() || nick.length() > 20) return result("102", msg("A nickname has 1 to 20 characters."));
            for (User o : users.values())
                if (o != u && o.nickname.equalsIgnoreCase(nick)) return result("103", msg("The nickname " + nick + " is taken."));
            u.nickname = nick;
        }
        if (icon != null) u.icon = (int) num(icon);
        if (account != null && !account.isEmpty() && !account.equals(u.account)) {
            if (accounts.containsKey(account)) return result("104", msg("The account " + account + " is already taken."));
            accounts.remove(u.account);
            u.account = account;
            accounts.put(account, u);
        }
        if (password != null && !password.isEmpty()) u.password = password;
        return result("100", msg("") + el("account", u.account) + el("level", u.level) + el("roleicon", u.icon) + el("point", u.points));
    }

    /**
     * Play-record sync per user key. Type 0: compare the device's record with the one held: none
     * held or the same, 100; the device has played at least as much, kept, 102; the device's is
     * empty, 101 replace 3 (apply silently); else 101 replace 2 (ask). Type 1: the device applied
     * the held record. Type 2: forget the held record. Type 3: the device's record replaces it.
     */
    static String record(Map<String, String> q) {
        Map<String, String> rec = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : q.entrySet())
            if (e.getKey().startsWith("r_")) rec.put(e.getKey().substring(2), e.getValue());
        String key = q.getOrDefault("rk", "");
        if (key.isEmpty()) return result("2", "No user key");
        rec.put("UserKey", key);
        Map<String, String> held = records.get(key);
        switch ((int) num(q.get("rt"))) {
            case 0:
                if (held == null || held.equals(rec)) {
                    records.put(key, rec);
                    return result("100", "Record saved");
                }
                long mine = num(rec.get("PlayCount")), theirs = num(held.get("PlayCount"));
                if (mine >= theirs) {
                    records.put(key, rec);
                    return result("102", "Record updated");
                }
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result code=\"101\" replace=\"" + (mine == 0 ? 3 : 2) + "\"" + attrs(held) + ">"
                    + esc("The server holds a record of " + theirs + " hands for this device, yours has " + mine
                    + ". OK applies the server's record, Cancel uploads yours.") + "</result>";
            case 1: return held == null ? result("2", "No record") : result("100", "Applied");
            case 2: records.remove(key); return result("100", "Record reset");
            case 3: records.put(key, rec); return result("100", "Record uploaded");
            default: return result("3", "Unknown request");
        }
    }

    /** Save (sv=1) a record text (rc) under a new code, or restore (sv=0) the text saved under code rc. */
    static String transfer(Map<String, String> q) {
        if ("1".equals(q.get("sv"))) {
            String code;
            do code = token(8); while (savedRecords.containsKey(code));
            savedRecords.put(code, q.getOrDefault("rc", ""));
            return result("100", msg("") + el("key", code) + el("mailtext", "Your single-play record code: " + code));
        }
        String rec = savedRecords.get(q.getOrDefault("rc", ""));
        return rec == null ? result("102", msg("No record is saved under this code.")) : result("100", msg("") + el("record", rec));
    }

    /** A purchase report: the coins of the product that the store stand-in sold under the order (its number), once per order. */
    static String checkout(Map<String, String> q) {
        User u = users.get((int) num(q.get("ud")));
        String order = q.getOrDefault("od", ""), pack = store.BillingService.productOf(order);
        int code, add = 0;
        if (u == null) code = 2;
        else if (!"0".equals(q.get("ps")) || pack == null) code = 3;
        else if (order.isEmpty() || orders.contains(order)) code = 7;
        else {
            orders.add(order);
            add = (int) num(pack.replaceAll("\\D", ""));
            u.coins += add;
            code = 100;
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><checkout>" + el("result", code) + el("addcoins", add)
            + el("currentcoins", u == null ? 0 : u.coins) + "</checkout>";
    }

    // ---- the pages ----

    static String page(String name, Map<String, String> q) {
        User u = users.get((int) num(q.get("uid")));
        StringBuilder b = new StringBuilder();
        switch (name) {
            case "web/page": {
                int id = (int) num(q.get("rid"));
                String[] t = id == 2 ? new String[]{"Agreement", "You agreed to the terms of use."}
                    : id == 13 ? new String[]{"Single play", "Single play is closed for now."}
                    : id == 20 ? new String[]{"Privacy", "The stand-in server keeps your data in memory only."}
                    : new String[]{"Page " + id, "iTW Texas Hold'em HD"};
                b.append(h(t[0])).append(p(t[1]));
                break;
            }
            case "web/notices":
                b.append(h("Notices"));
                for (int i = notices.size() - 1; i >= 0; i--) b.append("<h3>").append(esc(notices.get(i)[0])).append("</h3>").append(p(notices.get(i)[1]));
                break;
            case "web/ranking": {
                b.append(h("Ranking")).append("<table><tr><th>#</th><th>Nickname</th><th>Points</th></tr>");
                List<User> list = new ArrayList<>(users.values());
                list.sort((a, c) -> Long.compare(c.points, a.points));
                for (int i = 0; i < list.size(); i++)
                    b.append("<tr><td>").append(i + 1).append("</td><td>").append(esc(list.get(i).nickname)).append("</td><td>")
                        .append(list.get(i).points).append("</td></tr>");
                b.append("</table>");
                break;
            }
            case "web/member": case "web/coins": {
                boolean coins = name.equals("web/coins");
                String self = coins ? "coins" : "member";
                if (u == null) return html(h("Member") + p("Please log in again.") + "<a href=\"" + self + "?logout=1\">Log in</a>");
                // An exchange link's own point= and addpoint= tell the app what it adds; the server
                // takes the coins when the link is followed.
                long ex = num(q.get("ex"));
                if (coins && ex > 0 && ex <= u.coins && num(q.get("point")) == ex * POINTS_PER_COIN) {
                    u.coins -= ex;
                    u.points += ex * POINTS_PER_COIN;
                }
                b.append(h("Member")).append(p("Account: " + u.account)).append(p("Nickname: " + u.nickname))
                    .append(p("Level: " + u.level + ", logins: " + u.logins)).append(p("Points: " + u.points + ", coins: " + u.coins));
                if (coins) b.append(p("One coin buys " + POINTS_PER_COIN + " points."));
                for (int c : coins ? new int[]{1, 5, 10} : new int[0]) {
                    if (c > u.coins) break;
                    long pts = c * POINTS_PER_COIN;
                    b.append("<p><a href=\"coins?uid=").append(u.id).append("&ex=").append(c).append("&point=").append(pts)
                        .append("&addpoint=").append(pts).append("\" onclick=\"return confirm('Exchange ").append(c)
                        .append(" coins for ").append(pts).append(" points?')\">").append(c).append(" coins for ").append(pts)
                        .append(" points</a></p>");
                }
                b.append("<p><a href=\"").append(self).append("?logout=1\">Log out</a></p>");
                break;
            }
            case "web/payment":
                b.append(h("Payment")).append(p("Coin packs: " + String.join(", ", store.BillingService.listPacks()).replaceAll("coins_", "") + " coins.")).append(p("The stand-in takes no payment: nothing is bought and no coins are added."));
                break;
            case "single/ranking": {
                // r1..r18 are the single-play stats (r17 the points); a lower record than the best
                // kept under the same name gets a link that writes the best back as rr1..rr18.
                String who = q.getOrDefault("name", "");
                long[] r = new long[19];
                for (int i = 1; i <= 18; i++) r[i] = num(q.get("r" + i));
                long[] best = singleRanking.get(who);
                if (!who.isEmpty() && (best == null || r[17] >= best[17])) singleRanking.put(who, best = r);
                b.append(h("Single-play ranking")).append("<table><tr><th>#</th><th>Name</th><th>Points</th><th>Hands</th></tr>");
                List<Map.Entry<String, long[]>> list = new ArrayList<>(singleRanking.entrySet());
                list.sort((a, c) -> Long.compare(c.getValue()[17], a.getValue()[17]));
                for (int i = 0; i < list.size(); i++)
                    b.append("<tr><td>").append(i + 1).append("</td><td>").append(esc(list.get(i).getKey())).append("</td><td>")
                        .append(list.get(i).getValue()[17]).append("</td><td>").append(list.get(i).getValue()[16]).append("</td></tr>");
                b.append("</table>");
                if (best != null && best != r) {
                    b.append("<p><a href=\"ranking?");
                    for (int i = 1; i <= 18; i++) b.append(i > 1 ? "&" : "").append("rr").append(i).append('=').append(best[i]);
                    b.append("\">Restore your best record</a></p>");
                }
                break;
            }
            default:
                return null;
        }
        return html(b.toString());
    }

    // ---- helpers ----

    static String result(String code, String inner) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result code=\"" + code + "\">" + inner + "</result>";
    }

    static String msg(String text) { return el("msg", text); }

    static String el(String name, Object value) { return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">"; }

    static String attrs(Map<String, String> m) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) b.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue())).append('"');
        return b.toString();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String html(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>";
    }

    static String h(String s) { return "<h2>" + esc(s) + "</h2>"; }

    static String p(String s) { return "<p>" + esc(s) + "</p>"; }

    static long num(String s) {
        try { return Long.parseLong(s.trim()); } catch (RuntimeException e) { return 0; }
    }

    static String token(int n) {
        String abc = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(abc.charAt(random.nextInt(abc.length())));
        return b.toString();
    }
}
