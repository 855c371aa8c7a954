/*
 * Stand-in for the TCP game server (not the real one). StandInServer starts it on a free loopback
 * port and names that port in its server list. It speaks net.ServerConnection's wire format (one
 * message a line: the command code, then \u001f and fields split at \u0003, \u0002 and \u0001) and
 * answers from what it holds: the HTTP stand-in's accounts, its tables and the hands it runs.
 * Handshake: challenge 4, the client's hash reply, login 1002 or 1018 by account and login key,
 * answered 1004 (11000 and the player list, else the error code); 1006/1007 tell the others.
 * Keep-alive: it sends 2 every keepaliveclientinterval seconds and closes a line silent for
 * keepaliveclienttry intervals (the HTTP stand-in's settings). Lobby: 2002 snapshot, 2022 join a
 * table or open one (bet, speed, password, note), 2023 auto-join, each answered 2014 and, seated,
 * 2016; 2004 changes the password and note (2003, 2011, 2012, 2010, 2013, 2004 tell the lobby). Table:
 * 3002, 3008, 3004 (the computer seats' roles), then hands in HoldemGame's messages (3009 to 3019, 3009 with
 * no hand bonus, each hand's points told in 1008 before its result) with the
 * cards shuffled by cards.Card and the showdown settled by app.poker.game.HandEvaluator; it takes
 * 3013 (action), 3016 (show or not), 3024 (next hand) and 3005 (leave). Its own opponents sit on
 * cards.Pile's marker ids, as computer seats, and check when they may, else call.
 */
package standin;

import app.poker.game.BetLimits;
import app.poker.game.HandEvaluator;
import app.poker.game.SeatPlan;
import app.tordedex.Hasher;
import cards.Card;
import cards.Pile;
import net.ServerConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringJoiner;

public class GameServer {

    /** The bet choices a table may be opened with (4294967295: none). */
    static final String RATES = "10\u000120\u000150\u0001100\u00014294967295\u00014294967295\u00014294967295\u00014294967295\u00014294967295\u00014294967295";
    /** The actions each action set (6 to 9) allows: 1 fold, 2 check, 3 bet, 4 call, 5 raise. */
    static final String[] MENUS = {"145", "125", "1235", "14"};
    static final Object lock = StandInServer.class;
    static final Random random = new Random();
    static final List<Conn> conns = new ArrayList<>();
    static final Map<Integer, Table> tables = new LinkedHashMap<>();
    static ServerSocket server;
    static int lastTable;

    /** Starts on the port (0: any free one) with three open tables; called under StandInServer's lock. */
    static int start(int port) throws IOException {
        if (server != null) return server.getLocalPort();
        final ServerSocket s = server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        conns.clear();
        tables.clear();
        for (int stake : new int[]{10, 20, 50}) {
            Table t = new Table(++lastTable, stake, lastTable % 3, "", "", 0);
            tables.put(t.id, t);
        }
        daemon(() -> accept(s));
        daemon(() -> keepAlive(s));
        return s.getLocalPort();
    }

    static void stop() {
        if (server == null) return;
        try { server.close(); } catch (IOException e) { /* closed */ }
        for (Conn c : conns) c.close();
        server = null;
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r, "GameServer");
        t.setDaemon(true);
        t.start();
    }

    static void accept(ServerSocket s) {
        try {
            while (true) {
                Conn c = new Conn(s.accept());
                synchronized (lock) {
                    conns.add(c);
                    c.send(4, String.valueOf(c.challenge));
                }
                daemon(() -> read(c));
            }
        } catch (IOException e) {
            // stopped
        }
    }

    static void read(Conn c) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                synchronized (lock) {
                    c.seen = System.currentTimeMillis();
                    handle(c, line);
                }
            }
        } catch (IOException | RuntimeException e) {
            // the line ended, or a message it could not read
        }
        synchronized (lock) {
            c.close();
            if (!conns.remove(c)) return;
            leave(c);
            if (c.user != null) others(c, 1007, String.valueOf(c.user.id));
        }
    }

    /** Pings each line once an interval and closes the ones silent for the number of tries. */
    static void keepAlive(ServerSocket s) {
        while (!s.isClosed()) {
            try { Thread.sleep(200); } catch (InterruptedException e) { return; }
            synchronized (lock) {
                long now = System.currentTimeMillis();
                long every = 1000 * Math.max(1, StandInServer.num(StandInServer.settings.get("keepaliveclientinterval")));
                long tries = Math.max(1, StandInServer.num(StandInServer.settings.get("keepaliveclienttry")));
                for (Conn c : conns) {
                    if (now - c.seen > every * tries) c.close();
                    else if (now - c.pinged >= every) {
                        c.pinged = now;
                        c.send(2, null);
                    }
                }
            }
        }
    }

    static void handle(Conn c, String line) {
        if (c.hash == null) {
            c.hash = line;
            return;
        }
        String[] m = line.split("\u001f", -1);
        String body = m.length > 1 ? m[1] : "";
        int code = (int) ServerConnection.parseCode(m[0]);
        if (code == 1002 || code == 1018) {
            login(c, code, body);
            return;
        }
        if (c.user == null) return;
        Table t = c.table;
        String[] f = body.split("[\u0001\u0002]", -1);
        switch (code) {
            case 2002: {
                List<Object> v = new ArrayList<>(Arrays.asList(1, 0, 10, 100, 10, 1, 100, 8, 30, c.user.nickname, c.user.points, 0,
                    RATES.replace('\u0001', '\u0002'), 0, tables.size()));
                for (Table o : tables.values()) v.add(o.record(true));
                c.send(2002, j('\u0003', v.toArray()));
                break;
            }
            case 2022:
                if (f.length < 4) join(c, tables.get((int) StandInServer.num(body)), 13);
                else {
                    Table o = new Table(++lastTable, (int) StandInServer.num(f[1]), (int) StandInServer.num(f[2]), f[3], f.length > 4 ? f[4] : "", c.user.id);
                    tables.put(o.id, o);
                    // Listed first, for the opener's lobby too, so that its 2003 finds the table.
                    others(null, 2010, j('\u0003', o.id, o.record(false)));
                    if (!join(c, o, 13)) {
                        tables.remove(o.id);
                        others(null, 2013, String.valueOf(o.id));
                    }
                }
                break;
            case 2023: {
                Table free = null;
                for (Table o : tables.values())
                    if (free == null && o.indexOfValue(0) != 0xFF && o.password.isEmpty() && c.user.points >= o.caps[3]) free = o;
                join(c, free, 12);
                break;
            }
            case 2004:
                if (t != null && t.owner == c.user.id) {
                    t.password = f[0];
                    t.note = f.length > 1 ? f[1] : "";
                    others(null, 2004, j('\u0001', t.id, t.password, t.note));
                }
                break;
            case 3013:
                if (t != null && StandInServer.num(f[0]) == c.seat) t.act(c.seat, (int) StandInServer.num(f.length > 1 ? f[1] : ""));
                break;
            case 3016:
                if (t != null && t.phase == 2 && t.lastSeat == c.seat) t.show(!"0".equals(f[0]));
                break;
            case 3024:
                if (t != null && t.phase == 3) {
                    t.phase = 0;
                    if ("0".equals(f[0])) t.startGame();
                }
                break;
            case 3005:
                leave(c);
                break;
        }
    }

    static void login(Conn c, int code, String body) {
        String[] f = body.split("\u0002", -1);
        int o = code == 1018 ? 1 : 0;
        StandInServer.User u = f.length > o + 3 ? StandInServer.accounts.get(f[o + 2]) : null;
        int result = !Hasher.hash(c.challenge + "SALT_PLACEHOLDER").equals(c.hash) ? 11008 : u == null ? 11003
            : u.loginKey.isEmpty() || !u.loginKey.equals(f[o + 3]) ? 11022 : 11000;
        if (result != 11000) {
            c.send(1004, String.valueOf(result));
            return;
        }
        c.user = u;
        // The 1004 list: the id, the game's feature bits (19: the lobby keeps the line while the app is away), the count, then the players.
        List<Object> v = new ArrayList<>(Arrays.asList(11000, u.id, 1 << 19, 0));
        for (Conn p : conns) if (p.user != null) v.add(p.record());
        v.set(3, v.size() - 4);
        c.send(1004, j('\u0003', v.toArray()));
        others(c, 1006, j('\u0003', 0, c.record()));
    }

    /** Seats the player (else code 5 already seated, 9 too few points, 12 full, or none with no table), then the table. */
    static boolean join(Conn c, Table t, int none) {
        int s = t == null ? 0xFF : t.indexOfValue(0);
        int code = c.table != null ? 5 : t == null ? none : s == 0xFF ? 12 : c.user.points < t.caps[3] ? 9 : 0;
        if (code != 0) {
            c.send(2014, j('\u0002', code, code == 9 ? t.caps[3] : 0, c.user.points));
            return false;
        }
        t.setSlot(s, c.user.id);
        t.setCount(t.getCount() + 1);
        t.at[s] = c;
        t.chips[s] = c.user.points;
        t.roles[s] = c.user.icon;
        t.totals[s] = 0;
        c.table = t;
        c.seat = s;
        c.send(2014, j('\u0002', 0, 0, c.user.points, t.id, s, t.getCount(), t.owner, t.slots, t.chips, t.caps, t.steps, 0, 0,
            RATES, t.speed, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0));
        // The table's settings (2003): the lobby keeps its own table's stake, which the table's Options show.
        others(null, 2003, j('\u0001', t.id, t.caps, t.steps, t.stake, t.speed, 0, t.seated()));
        others(c, 2011, j('\u0001', t.id, c.user.id, s, t.getCount(), t.chips[s]));
        c.send(2016, null);
        c.send(3002, null);
        c.send(3008, null);
        // 2014 counted the players; 3004 gives the computer seats their roles, and the others the newcomer.
        for (int i = 0; i < 8; i++) {
            if (t.isSpecial(i)) c.send(3004, t.seatMessage(i));
            if (t.at[i] != null && i != s) t.at[i].send(3004, t.seatMessage(s));
        }
        if (t.phase == 0 || t.phase == 3) t.startGame();
        return true;
    }

    /** Takes the player from the table: a hand in play is folded and its bets stay in the pot. */
    static void leave(Conn c) {
        Table t = c.table;
        if (t == null) return;
        int s = c.seat;
        if (t.phase == 2 && t.lastSeat == s) t.show(false);
        if (t.phase == 1 && t.getCursor() == s) t.act(s, 1);
        if (t.inHand[s]) {
            c.user.points -= t.bets[s];
            t.carry += t.bets[s];
            t.bets[s] = 0;
            t.inHand[s] = false;
        }
        t.at[s] = null;
        t.setSlot(s, 0);
        t.setCount(t.getCount() - 1);
        c.table = null;
        t.all(3005, j('\u0001', c.user.id, s));
        others(c, 2012, j('\u0001', t.id, c.user.id, s, t.getCount()));
        if (t.getCount() == 0) {
            t.phase = 0;
            if (t.owner != 0) {
                tables.remove(t.id);
                others(c, 2013, String.valueOf(t.id));
            }
        }
    }

    /** Sends to every logged-in line but one. */
    static void others(Conn but, long code, String body) {
        for (Conn c : conns) if (c != but && c.user != null) c.send(code, body);
    }

    /** Joins the values at sep; an array's items, and a nested array's, at \u0001 (a card as its index, no card "0"). */
    static String j(char sep, Object... values) {
        StringJoiner b = new StringJoiner(String.valueOf(sep));
        for (Object v : values) {
            if (v != null && v.getClass().isArray()) {
                Object[] items = new Object[Array.getLength(v)];
                for (int i = 0; i < items.length; i++) items[i] = Array.get(v, i);
                b.add(j('\u0001', items));
            } else {
                b.add(v == null ? "0" : v instanceof Card ? ((Card) v).toIndexString() : v instanceof Boolean ? ((Boolean) v ? "1" : "0") : String.valueOf(v));
            }
        }
        return b.toString();
    }

    static class Conn {
        final Socket socket;
        final Writer out;
        final long challenge = 1 + random.nextInt(Integer.MAX_VALUE - 1);
        String hash;
        StandInServer.User user;
        Table table;
        int seat;
        long seen = System.currentTimeMillis(), pinged = seen;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        void send(long code, String body) {
            try {
                out.write(ServerConnection.getMessage(code) + (body == null ? "" : "\u001f" + body) + "\n");
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try { socket.close(); } catch (IOException e) { /* closed */ }
        }

        /** The player's record in 1004 and 1006: id, type, table, level, points, role icon, nickname and title. */
        String record() {
            return j('\u0002', user.id, 0, table == null ? 0 : table.id, user.level, 0, user.points, user.icon, 0, user.nickname + '\u0001');
        }
    }

    /** One table of eight seats (a Pile of player ids) and the hand it runs, as HoldemGame runs one. */
    static class Table extends Pile {
        final int id, stake, speed;
        final long owner;
        String password, note;
        final int[] steps = new int[4], caps = new int[4], roles = new int[8], last = new int[8], bets = new int[8], totals = new int[8];
        final long[] chips = new long[8];
        final Conn[] at = new Conn[8];
        final boolean[] inHand = new boolean[8];
        final Card[][] holes = new Card[8][];
        final ArrayList<Card> deck = new ArrayList<>(52);
        /** 0 idle, 1 a hand runs, 2 waiting for the last player's show choice, 3 settled. */
        int phase, stage, sb, bb, menu, currentBet, lastSeat, carry;
        boolean newSession = true;

        Table(int id, int stake, int speed, String password, String note, long owner) {
            super(8);
            this.id = id;
            this.stake = stake;
            this.speed = speed;
            this.password = password;
            this.note = note;
            this.owner = owner;
            for (int i = 0; i < 4; i++) {
                steps[i] = (int) (stake * BetLimits.stepFactors[i]);
                caps[i] = stake * BetLimits.capFactors[i];
            }
            for (int i = 0; i < 52; i++) deck.add(new Card());
            fill(1, 3);
            for (int i = 1; i < 4; i++) {
                chips[i] = 10000;
                roles[i] = 1 + random.nextInt(9);
                if (roles[i] >= 3) roles[i]++;
            }
        }

        /** The lobby's record of the table: 15 fields in the 2002 snapshot; a new table's (2010) leaves out the rounds played. */
        String record(boolean rounds) {
            List<Object> v = new ArrayList<>(Arrays.asList(id, 0, seated(), getCount(), slots, inHand, 0, 0, 0, 0, stake, speed, 1, 0, password + '\u0001' + note));
            if (!rounds) v.remove(9);
            return j('\u0002', v.toArray());
        }

        int seated() {
            int seated = 0;
            for (int i = 0; i < 8; i++) if (!isEmptySlot(i)) seated++;
            return seated;
        }

        String seatMessage(int i) {
            return j('\u0001', getSlot(i), i, 0, roles[i]);
        }

        void all(long code, String body) {
            for (Conn c : at) if (c != null) c.send(code, body);
        }

        /** A new hand: the blinds move on, posted, and two cards to each seat. */
        void startGame() {
            all(3009, j('\u0002', newSession, totals, 0));
            newSession = false;
            stage = 0;
            phase = 1;
            all(3023, "2");
            sb = previous(sb);
            bb = previous(sb);
            Arrays.fill(bets, 0);
            bets[sb] = stake >> 1;
            bets[bb] = currentBet = stake;
            all(3010, j('\u0001', sb, bb));
            Card.shuffleDeck(deck);
            for (int i = 0; i < 8; i++) {
                inHand[i] = !isEmptySlot(i);
                holes[i] = new Card[]{deck.get(i * 2 + 5), deck.get(i * 2 + 6)};
                last[i] = 0;
            }
            for (int i = 0; i < 8; i++) if (at[i] != null) at[i].send(3011, j('\u0002', holes[i][0], holes[i][1], inHand));
            setCursor(previous(bb));
            turn();
        }

        /** Offers the seat to act its action set; a computer seat checks when it may, else calls. */
        void turn() {
            int s = getCursor();
            menu = bets[s] == currentBet && (stage > 0 || s == bb && last[s] == 0) ? (stage > 0 ? 8 : 7) : currentBet < caps[stage] ? 6 : 9;
            all(3012, j('\u0001', s, menu));
            if (isSpecial(s)) act(s, menu == 7 || menu == 8 ? 2 : 4);
        }

        void act(int s, int a) {
            if (phase != 1 || s != getCursor() || MENUS[menu - 6].indexOf('0' + a) < 0) return;
            last[s] = a;
            if (a == 3) currentBet += steps[stage];
            if (a == 5) currentBet = Math.min(currentBet + 2 * steps[stage], caps[stage]);
            if (a >= 3) bets[s] = currentBet;
            all(3013, j('\u0001', s, a, a >= 3 ? currentBet : 0));
            boolean done = true;
            for (int i = 0; i < 8; i++) if (inHand[i] && last[i] != 1 && (last[i] == 0 || bets[i] != currentBet)) done = false;
            if (done) {
                for (int i = 0; i < 8; i++) if (inHand[i] && last[i] != 1) last[i] = 0;
                stage++;
            }
            if (ended()) return;
            if (done) {
                all(3014, stage == 1 ? j('\u0001', 1, deck.get(0), deck.get(1), deck.get(2)) : j('\u0001', stage, deck.get(stage + 1)));
                setCursor(next(sb));
            }
            do retreatCursor(); while (!inHand[getCursor()] || last[getCursor()] == 1);
            turn();
        }

        /** One seat left: a player chooses to show (3016), a computer seat does not; past the river: the showdown. */
        boolean ended() {
            int left = 0;
            for (int i = 0; i < 8; i++) if (inHand[i] && last[i] != 1) {
                left++;
                lastSeat = i;
            }
            if (left > 1 && stage < 4) return false;
            if (left > 1) finish(false, true);
            else if (at[lastSeat] != null) {
                phase = 2;
                at[lastSeat].send(3016, null);
            } else show(false);
            return true;
        }

        void show(boolean shown) {
            all(3017, j('\u0001', shown, lastSeat, shown ? holes[lastSeat] : new Card[2]));
            finish(true, shown);
        }

        /** Settles the pot (3018 to the last seat, 3019 to the best hands) and credits the players' points. */
        void finish(boolean uncontested, boolean shown) {
            all(3023, "3");
            all(3015, null);
            int pot = carry, winners = 1;
            for (int b : bets) pot += b;
            boolean[] won = new boolean[8];
            int[] ranks = new int[8], pay = new int[8];
            Card[][] hole = new Card[8][2], best = new Card[8][7];
            if (uncontested) {
                won[lastSeat] = true;
                if (shown) hole[lastSeat] = holes[lastSeat];
            } else {
                ArrayList<ArrayList<Card>> cards = new ArrayList<>();
                for (int i = 0; i < 8; i++) cards.add(new ArrayList<>(inHand[i] && last[i] != 1 ? Arrays.asList(holes[i]) : List.of()));
                ArrayList<SeatPlan> plans = new ArrayList<>();
                winners = HandEvaluator.evaluateHands(deck.subList(0, 5).toArray(new Card[5]), cards, plans);
                for (int k = 0; k < plans.size(); k++) {
                    SeatPlan p = plans.get(k);
                    won[p.seat] = k < winners;
                    ranks[p.seat] = p.result;
                    if (p.hand == null) continue;
                    hole[p.seat] = holes[p.seat];
                    for (int i = 0; i < 5; i++) best[p.seat][i] = p.hand.getCards().get(i);
                    // the two cards left out, the higher first
                    for (int i = 0; i < 2; i++) {
                        int x = HandEvaluator.secondaryIndex[p.row][i];
                        best[p.seat][5 + i] = x < 5 ? deck.get(x) : holes[p.seat][x - 5];
                    }
                    Card x = best[p.seat][5];
                    if (x.rank < best[p.seat][6].rank) {
                        best[p.seat][5] = best[p.seat][6];
                        best[p.seat][6] = x;
                    }
                }
            }
            carry = pot % winners;
            for (int i = 0; i < 8; i++) {
                pay[i] = (won[i] ? pot / winners : 0) - bets[i];
                totals[i] += pay[i];
                chips[i] += pay[i];
                if (at[i] != null) at[i].user.points += pay[i];
            }
            // The players' new points (1008), which the table shows, before the result.
            for (Conn c : at) if (c != null) others(null, 1008, j('\u0001', c.user.id, c.user.points));
            if (uncontested) all(3018, j('\u0002', won, hole, bets, carry, pay, 0, totals));
            else all(3019, j('\u0002', won, ranks, hole, best, bets, carry, pay, 0, totals));
            phase = 3;
            Arrays.fill(inHand, false);
            Arrays.fill(bets, 0);
            currentBet = 0;
        }
    }
}
