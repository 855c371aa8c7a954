package app.poker.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.player.EventListener;
import app.player.ServerListener;
import app.util.Log2;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import net.ServerConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hub's dispatcher against a game server played by the test on loopback. */
@RunWith(RobolectricTestRunner.class)
public class NetworkHubTest {
    private final CountDownLatch lobby = new CountDownLatch(1);
    private final CountDownLatch lost = new CountDownLatch(1);

    @After
    public void stop() {
        NetworkHub.outbox.close();
        NetworkHub.stopDispatch();
        NetworkHub.currentLevel = null;
        NetworkHub.eventListener = null;
    }

    @Test
    public void theHandshakeLogsInFillsThePlayersAndHearsTheLineEnd() throws Exception {
        Log2.context = RuntimeEnvironment.getApplication();
        NetworkHub.currentLevel = new ServerListener() {
            public void openLobby() { lobby.countDown(); }
            public void resetLoginState() { }
            public void scheduleErrorDialog() { }
            public void dismissProgress() { }
        };
        NetworkHub.eventListener = new EventListener() {
            public void onConnectionLost() { lost.countDown(); }
        };
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            NetworkHub.startThreads();
            assertTrue(NetworkHub.outbox.connect("127.0.0.1", server.getLocalPort(), true));
            try (Socket peer = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), "UTF-8"));
                PrintWriter out = new PrintWriter(peer.getOutputStream(), true);

                out.println("4\u001f77");
                assertTrue(in.readLine().length() > 0);                 // the challenge's answer
                assertEquals(1002L, ServerConnection.parseCode(in.readLine().split("\u001f", -1)[0]));

                out.println("1004\u001f11000\u00035\u00030\u00030"
                        + "\u00035\u00020\u00020\u00023\u00020\u0002500\u00024\u00020\u0002Ann\u0001Pro"
                        + "\u00039\u00020\u00020\u00021\u00020\u0002300\u00022\u00020\u0002Bob\u0001Rookie");
                assertTrue(lobby.await(5, TimeUnit.SECONDS));
                assertEquals(5L, NetworkHub.localPlayerId);
                assertEquals("Ann", NetworkHub.selfStats.getNickname());
                assertEquals(3, NetworkHub.selfStats.getLevel());
                assertEquals(300L, NetworkHub.findEntry(9L).getPoints());
            }
            assertTrue(lost.await(5, TimeUnit.SECONDS));
        }
    }
}
