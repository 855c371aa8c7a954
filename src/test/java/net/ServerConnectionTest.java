package net;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

public class ServerConnectionTest {

    private static String next(ServerConnection conn) throws InterruptedException {
        synchronized (conn) {
            String msg;
            long end = System.currentTimeMillis() + 5000;
            while ((msg = conn.pollMessage()) == null && System.currentTimeMillis() < end) {
                conn.wait(100);
            }
            return msg;
        }
    }

    @Test
    public void messagesRoundTripAndTheLineEndIsQueued() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ServerConnection conn = new ServerConnection();
            conn.setCloseCode(3L);
            assertEquals(true, conn.connect("127.0.0.1", server.getLocalPort(), true));
            try (Socket peer = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), "UTF-8"));
                PrintWriter out = new PrintWriter(peer.getOutputStream(), true);

                conn.send(ServerConnection.getMessage(2022L) + "\u001f7\u00012");
                String sent = in.readLine();
                assertEquals(2022L, ServerConnection.parseCode(sent.split("\u001f", -1)[0]));
                assertEquals("7\u00012", sent.split("\u001f", -1)[1]);

                out.println(ServerConnection.getMessage(3011L) + "\u001f14\u000227");
                String got = next(conn);
                assertEquals(3011L, ServerConnection.parseCode(got.split("\u001f", -1)[0]));
                assertEquals("14\u000227", got.split("\u001f", -1)[1]);
            }
            assertEquals(3L, ServerConnection.parseCode(next(conn)));
        }
    }
}
