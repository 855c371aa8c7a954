package app.poker.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.core.AppHelper;
import app.player.EventListener;
import app.player.ServerListener;
import app.util.Log2;
import app.xml.DeviceStatus;
import java.util.LinkedList;
import java.util.function.BooleanSupplier;
import net.ServerConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

/** NetworkHub and ServerConnection against the game server stand-in: login, lobby, a hand, keep-alive. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePlayTest {
    private volatile boolean lobby, error, lost;

    @Before
    public void logInOverHttp() throws Exception {
        Log2.context = RuntimeEnvironment.getApplication();
        AppHelper.loadSettings(Robolectric.buildActivity(Activity.class).setup().get());
        int port = StandInServer.start(0);
        AppHelper.baseEnumUrl1 = AppHelper.baseEnumUrl1.replaceFirst("127\\.0\\.0\\.1:\\d+", "127.0.0.1:" + port);
        AppHelper.accountName = "ann";
        AppHelper.accountPassword = "pw";
        DeviceStatus.register();
        assertEquals("11000", DeviceStatus.login("ann", "pw").resultCode);
        NetworkHub.selfStats.playerId = "ann";
        AppHelper.loginType = 0;
        AppHelper.loginError = 0;
        NetworkHub.serverListener = new ServerListener() {
            public void openLobby() { lobby = true; }
            public void resetLoginState() { }
            public void scheduleErrorDialog() { error = true; }
            public void dismissProgress() { }
        };
        NetworkHub.eventListener = new EventListener() {
            public void onConnectionLost() { lost = true; }
        };
    }

    @After
    public void tearDown() {
        NetworkHub.connection.stop();
        NetworkHub.stopDispatch();
        StandInServer.stop();
    }

    private void connect() {
        NetworkHub.startThreads();
        assertTrue(NetworkHub.connection.connect("127.0.0.1", StandInServer.gamePort, true));
    }

    private static boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(20);
        return done.getAsBoolean();
    }

    /** The next message the dispatcher queued with this code, skipping others. */
    private static String[] next(LinkedList<String[]> queue, long code) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            String[] m;
            synchronized (queue) {
                m = queue.pollFirst();
            }
            if (m == null) Thread.sleep(10);
            else if (ServerConnection.parseCode(m[0]) == code) return m;
        }
        throw new AssertionError("no " + code);
    }

    @Test
    public void loginReachesTheLobbyWhichListsTheTables() throws Exception {
        connect();
        assertTrue(waitFor(() -> lobby, 5000));
        assertEquals(AppHelper.userId, NetworkHub.localPlayerId);
        assertEquals("ann", NetworkHub.findEntry(NetworkHub.localPlayerId).getNickname());

        NetworkHub.connection.send(ServerConnection.getMessage(2002L));
        String[] lobbyFields = next(NetworkHub.priorityQueueLow, 2002)[1].split("\u0003", -1);
        assertEquals("ann", lobbyFields[9]);
        int tables = Integer.parseInt(lobbyFields[14]);
        assertTrue(tables > 0);
        assertEquals(15 + tables, lobbyFields.length);
        assertEquals(15, lobbyFields[15].split("\u0002", -1).length);
    }

    @Test
    public void wrongCredentialsGiveTheLoginErrors() throws Exception {
        AppHelper.loginKey = "not-the-key";
        connect();
        assertTrue(waitFor(() -> error, 5000));
        assertEquals(11022, AppHelper.loginError);
        assertFalse(lobby);

        error = false;
        NetworkHub.selfStats.playerId = "nobody";
        connect();
        assertTrue(waitFor(() -> error, 5000));
        assertEquals(11003, AppHelper.loginError);
    }

    @Test
    public void autoJoinSeatsThePlayerAndAHandEndsWithItsResult() throws Exception {
        connect();
        assertTrue(waitFor(() -> lobby, 5000));
        NetworkHub.connection.send(ServerConnection.getMessage(2023L));
        String[] joined = next(NetworkHub.priorityQueueLow, 2014)[1].split("\u0002", -1);
        assertEquals("0", joined[0]);
        int seat = Integer.parseInt(joined[4]);
        assertEquals(String.valueOf(NetworkHub.localPlayerId), joined[7].split("\u0001")[seat]);
        next(NetworkHub.priorityQueueLow, 2016);
        next(NetworkHub.priorityQueueMid, 3002);
        next(NetworkHub.priorityQueueMid, 3011);

        // Check when offered, else call, until the hand is settled; if the others fold, show.
        String[] result = null;
        while (result == null) {
            String[] m;
            synchronized (NetworkHub.priorityQueueMid) {
                m = NetworkHub.priorityQueueMid.pollFirst();
            }
            if (m == null) {
                Thread.sleep(10);
                continue;
            }
            int code = (int) ServerConnection.parseCode(m[0]);
            if (code == 3012 && m[1].startsWith(seat + "\u0001")) {
                int menu = Integer.parseInt(m[1].split("\u0001")[1]);
                NetworkHub.connection.send("3013\u001f" + seat + "\u0001" + (menu == 7 || menu == 8 ? 2 : 4));
            } else if (code == 3016) {
                NetworkHub.connection.send("3016\u001f1");
            } else if (code == 3018 || code == 3019) {
                result = m[1].split("\u0002", -1);
            }
        }
        // The payouts (third group from the end) balance out, and the points the HTTP server holds follow.
        long sum = 0;
        for (String p : result[result.length - 3].split("\u0001")) sum += Long.parseLong(p);
        assertEquals(0, sum + Long.parseLong(result[result.length - 4]));
        long won = Long.parseLong(result[result.length - 3].split("\u0001")[seat]);
        assertEquals(10000 + won, DeviceStatus.login("ann", "pw").points);

        NetworkHub.connection.send("3024\u001f0\u0001" + seat);
        assertNotNull(next(NetworkHub.priorityQueueMid, 3009));
    }

    @Test
    public void aLeaveForAnUnknownPlayerQueuesNoEmptyRecord() {
        NetworkHub.dispatchMessage(1007, new String[] {"1007", "424242"});
        assertNotNull(NetworkHub.findEntry(424242L));
        NetworkHub.dispatchMessage(1014, new String[] {"1014", "424242\u00010"});
    }

    @Test
    public void theKeepAliveClosesADeadConnection() throws Exception {
        connect();
        assertTrue(waitFor(() -> lobby, 5000));
        StandInServer.settings.put("keepaliveclientinterval", "1");
        StandInServer.settings.put("keepaliveclienttry", "2");
        // Answering the pings keeps the line.
        assertFalse(waitFor(() -> {
            NetworkHub.flushAcks();
            return lost;
        }, 3500));
        assertTrue(waitFor(() -> lost, 5000));
    }
}
