package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.MotionEvent;

import app.core.AppHelper;
import app.poker.game.NetworkHub;
import app.util.Log2;
import cards.Card;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The table's rules a single-play hand rests on, through GameView as the table screen joins it. */
@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
    private static final int SEAT = 2;
    private GameView view;

    @Before
    public void setUp() {
        NetworkHub.inGame = false;          // no table screen: the view's own timer thread ends at once; the test ticks
    }

    /** Opens the table as the single-play (true) or the online (false) table screen does. */
    private void open(boolean single) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Log2.init(activity);
        AppHelper.currentActivity = activity;
        NetworkHub.resetFlags();
        NetworkHub.entryBuckets.resetAll();
        NetworkHub.pendingLines.clear();
        NetworkHub.localSeat = SEAT;
        NetworkHub.localPlayerId = 1L;
        NetworkHub.entryBuckets.setSlot(SEAT, 1L);
        NetworkHub.entryBuckets.setSlot(5, 0xFFFFFF00L);
        NetworkHub.entryBuckets.setCount(2);
        // The host's part, as the single-play table screen does it: an action tap comes back as 1002.
        Handler host = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1002) {
                    synchronized (view.lock) {
                        view.doAction(msg.arg1, msg.arg2);
                    }
                }
            }
        };
        view = new GameView(activity, new Messenger(host), single);
        for (int i = 0; i < 500 && view.menuButton.getActionCode() != 8; i++) {
            Thread.sleep(10);
        }
        synchronized (view.lock) {          // the loader holds the lock until the art is in
            view.reset();
        }
        message("3002", "");                // the handshake
        message("3010", "5\u00012");        // dealer seat 5
    }

    @After
    public void tearDown() {
        NetworkHub.connection.close();
    }

    private void tick(int times) {
        for (int i = 0; i < times; i++) {
            synchronized (view.lock) {
                for (long[] timer : view.timers) {
                    timer[1] = 0L;          // every armed timer is due
                }
                view.runTimers();
            }
        }
    }

    /** Ticks until the table gets there, letting the characters' own clock run too. */
    private void tickUntil(java.util.function.BooleanSupplier there) throws InterruptedException {
        for (int i = 0; i < 3000 && !there.getAsBoolean(); i++) {
            tick(1);
            Thread.sleep(2);
        }
        assertTrue(there.getAsBoolean());
    }

    private void message(String code, String fields) {
        synchronized (view.lock) {
            view.handleMessage(new String[]{code, fields});
        }
    }

    private void deal() {                   // the own seat gets cards 14 and 2; seats 2 and 5 play
        message("3011", "14\u00022\u00020\u00010\u00011\u00010\u00010\u00011\u00010\u00010");
    }

    @Test
    public void aDealShowsTheHoleCards() throws Exception {
        open(true);
        deal();
        assertEquals(new Card("14"), NetworkHub.entryBuckets.getBucket(SEAT).getCards().get(0));
        assertEquals(new Card("2"), NetworkHub.entryBuckets.getBucket(SEAT).getCards().get(1));
        tickUntil(() -> view.timers[9][0] == 0);
        assertTrue(view.holeCardSprites[SEAT][0].visible && view.holeCardSprites[SEAT][1].visible);
    }

    @Test
    public void aTableOpenedAfterOneLeftDuringAnActionTakesItsMessages() throws Exception {
        open(true);
        message("3013", "5\u00014\u00010");                      // seat 5 calls: its animation holds the pump
        open(true);                                                 // the table is left, the next one opened
        view.startMessagePump();                                      // the host's answer to 1001
        synchronized (NetworkHub.priorityQueueMid) {
            NetworkHub.priorityQueueMid.clear();
            NetworkHub.priorityQueueMid.addLast(new String[]{"3011", "14\u00022\u00020\u00010\u00011\u00010\u00010\u00011\u00010\u00010"});
        }
        tick(1);
        assertEquals(2, NetworkHub.entryBuckets.getBucket(SEAT).getCards().size());
    }

    @Test
    public void anActionTapSendsTheButtonsId() throws Exception {
        open(true);
        message("3012", SEAT + "\u00017");                                  // fold, check, raise
        int x = 109 + 58, y = 430 + 25;                                      // the fold button
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3013\u001f" + SEAT + "\u00011", NetworkHub.pendingLines.peekLast());
    }

    @Test
    public void theTurnTimerRunsOutIntoAFold() throws Exception {
        open(false);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            assertTrue(NetworkHub.connection.connect(server.getInetAddress().getHostAddress(), server.getLocalPort(), false));
            Socket table = server.accept();
            table.setSoTimeout(5000);
            NetworkHub.turnLimit = 3;
            message("3012", SEAT + "\u00018");
            tick(2);
            assertEquals(1000, view.millisLeft);
            tick(1);
            BufferedReader in = new BufferedReader(new InputStreamReader(table.getInputStream(), StandardCharsets.UTF_8));
            assertEquals("3013\u001f" + SEAT + "\u00011", in.readLine());
        }
    }

    @Test
    public void aResultMovesTheChipsToTheWinner() throws Exception {
        open(true);
        deal();
        tickUntil(() -> view.timers[9][0] == 0);
        message("3013", "5\u00013\u0001100");                     // seat 5 raises to 100
        tickUntil(() -> view.timers[13][0] == 0);
        message("3013", SEAT + "\u00012\u0001100");               // the own seat calls
        tickUntil(() -> view.timers[13][0] == 0);
        message("3014", "1\u000127\u000128\u000140");            // flop, turn and river
        tickUntil(() -> view.timers[11][0] == 0 && view.timers[12][0] == 0);
        message("3014", "2\u000141");
        tickUntil(() -> view.timers[11][0] == 0 && view.timers[12][0] == 0);
        message("3014", "3\u00015");
        tickUntil(() -> view.timers[11][0] == 0 && view.timers[12][0] == 0);
        assertEquals(5, view.boardCards.size());

        String hands = "", holes = "";
        for (int i = 0; i < 8; i++) {
            holes += (i == 0 ? "" : "\u0001") + (i == 5 ? "1\u000114" : "3\u00014");
            hands += (i == 0 ? "" : "\u0001") + (i == 5 ? "1\u000114\u000127\u000140\u000128\u000141\u00015"
                    : "3\u00014\u000127\u000140\u000128\u000141\u00015");
        }
        message("3019", "0\u00010\u00010\u00010\u00010\u00011\u00010\u00010"     // seat 5 wins
                + "\u00020\u00010\u0001100\u00010\u00010\u0001100\u00010\u00010" + "\u0002" + holes + "\u0002" + hands
                + "\u00020\u00010\u00010\u00010\u00010\u00010\u00010\u00010" + "\u00020"
                + "\u00020\u00010\u00010\u00010\u00010\u00010\u00010\u00010" + "\u00020"
                + "\u00020\u00010\u0001-100\u00010\u00010\u0001100\u00010\u00010");
        tickUntil(() -> view.payoutStep == 5);                        // the chips have landed
        app.tordedex.TordeDex.Vec2 winner = new app.tordedex.TordeDex.Vec2();
        view.roles.locateSeatPoint(5, 0f, 0f, winner);
        int chips = 0;
        for (java.util.ArrayList<app.tordedex.ChipSprite> stack : view.betChipStacks) {
            for (app.tordedex.ChipSprite chip : stack) {
                assertEquals(winner.x, chip.getX(), 0.01f);
                assertEquals(winner.y, chip.getY(), 0.01f);
                chips++;
            }
        }
        assertTrue(chips > 0);
    }
}
