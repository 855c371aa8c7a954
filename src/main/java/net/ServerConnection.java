package net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

/**
 * The TCP client to the game server. One message a line; a message is its command token, then
 * fields split at \u001f, \u0003, \u0002 and \u0001. A reader thread queues each received line
 * for pollMessage() and wakes whoever waits on this object. When the server ends the line, the
 * code set with setCloseCode() is queued as a message of its own, so the dispatcher learns of it.
 */
public class ServerConnection {
    public Socket socket;
    public Writer out;
    public final LinkedList<String> inbox = new LinkedList<>();
    public long challenge;
    public long closeCode;

    /** The protocol token of a command code: its decimal digits. */
    public static String getMessage(long code) {
        return Long.toString(code);
    }

    /** The command code of a protocol token. */
    public static long parseCode(String token) {
        return Long.parseLong(token.trim());
    }

    public boolean connect(String host, int port, boolean keepAlive) {
        close();
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(host, port), 8000);
            s.setKeepAlive(keepAlive);
            final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            synchronized (this) {
                socket = s;
                out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            }
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    read(s, in);
                }
            }, "ServerConnection");
            reader.setDaemon(true);
            reader.start();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    void read(Socket s, BufferedReader in) {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                queue(line);
            }
        } catch (IOException e) {
            // the line ended
        }
        synchronized (this) {
            if (socket == s && closeCode != 0) {
                queue(getMessage(closeCode));
            }
        }
    }

    synchronized void queue(String message) {
        inbox.addLast(message);
        notifyAll();
    }

    /** Sends one message; nothing is sent while no connection is open. */
    public synchronized void send(String message) {
        if (out == null) {
            return;
        }
        try {
            out.write(message);
            out.write('\n');
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    /** Sets the code queued as a message when the server ends the line. */
    public void setCloseCode(long code) {
        closeCode = code;
    }

    public synchronized void flush() {
        if (out == null) {
            return;
        }
        try {
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    public synchronized String pollMessage() {
        return inbox.pollFirst();
    }

    public void setChallenge(long challenge) {
        this.challenge = challenge;
    }

    /** Closes the connection on the client's own account: no close code is queued. */
    public synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
        socket = null;
        out = null;
    }

    /** Closes the connection, drops the messages not yet taken and wakes the waiting threads. */
    public synchronized void stop() {
        close();
        inbox.clear();
        notifyAll();
    }
}
