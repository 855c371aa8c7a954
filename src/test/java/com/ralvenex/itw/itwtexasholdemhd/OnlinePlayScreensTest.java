/*
 * Drives the online screens against a StandInServer that ScreenTests.afterSplash starts, using a
 * freshly registered account in each test: the Xa_svr server list, the Xa_lb lobby and the Xa_gnet
 * table. Robolectric only records activity starts, so each step waits for the intent the previous
 * screen started and builds the next activity from it. NetworkHub holds the connection, room, seat
 * and table state, and both the screens and their background threads read it. For that reason
 * tearDown has to end the hub's threads and the server before the next test's setUp.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppHelper;
import app.game.GameView;
import app.game.MenuItem;
import app.poker.game.NetworkHub;
import app.xml.DeviceStatus;
import standin.StandInServer;

/** J11 to J13: server select, the lobby and the online table, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class OnlinePlayScreensTest {

    @Before
    public void setUp() throws Exception {
        ScreenTests.afterSplash();
        // serverList is static and survives between tests, so it is cleared here and the list
        // checked after pickServer then comes only from this test's server.
        AppHelper.serverList.clear();
        // A new member logs in as Xa_lg does on success.
        AppHelper.loginType = 0;
        // The nanoTime suffix gives each test a new account name, so the register call does not
        // meet an account an earlier test created.
        AppHelper.accountName = "online" + System.nanoTime();
        AppHelper.accountPassword = "secret";
        assertEquals("100", DeviceStatus.register().resultCode);
        // The hub's balance and player id are set as a successful login leaves them. The
        // unknown-account test later overwrites playerId to get the login refused.
        NetworkHub.selfStats.balance = DeviceStatus.login(AppHelper.accountName, "secret").points;
        NetworkHub.selfStats.playerId = AppHelper.accountName;
    }

    @After
    public void tearDown() throws Exception {
        NetworkHub.inGame = false;          // the tables' timer threads end with the test's screens
        // Gives the timer threads, which see inGame false, time to leave their loops before the
        // connection under them is stopped.
        Thread.sleep(100);
        NetworkHub.connection.stop();
        NetworkHub.stopDispatch();
        StandInServer.stop();
    }

    /** Lets the loopers, the clock and the network threads run until done, or fails. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s. Sleeping lets the network threads progress, and
        // idleFor advances the looper's clock so that delayed messages also fire.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checked once more after the loop, so a timeout fails here and not at a later assertion.
        assertTrue(done.getAsBoolean());
    }

    /** The next activity started (the hub's threads start some, so the application's list). */
    private static Intent next() throws InterruptedException {
        Intent[] next = new Intent[1];
        // The first non-null intent is kept in next[0] and short-circuits later calls.
        // getNextStartedActivity removes each intent it returns, so a second call would skip past
        // it.
        waitFor(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Server select with its list in, then a tap on the server in the middle of the carousel. */
    private Xa_svr pickServer() throws InterruptedException {
        Xa_svr svr = Robolectric.buildActivity(Xa_svr.class).setup().get();
        // The latest dialog must already exist after setup, or getLatestDialog would return null
        // here. Its closing marks the end of the list fetch.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());     // the list is in
        // (640, 360) is the centre of the 1280 by 720 scene that tap lays out.
        ScreenTests.tap(svr, 640, 360);
        return svr;
    }

    /** The lobby with the stand-in's tables listed. */
    private ActivityController<Xa_lb> lobby() throws InterruptedException {
        pickServer();
        Intent intent = next();
        assertEquals(Xa_lb.class.getName(), intent.getComponent().getClassName());
        ActivityController<Xa_lb> lb = Robolectric.buildActivity(Xa_lb.class, intent).setup();
        LinearLayout tables = lb.get().findViewById(R.id.LOBBYSCROLLER);
        // Three rows, one per table the server opens when it starts. The owner test waits for four
        // once it has opened its own.
        waitFor(() -> tables.getChildCount() == 3);
        return lb;
    }

    @Test
    public void theServerListShowsTheServersAndPickingOneLogsInToTheLobby() throws Exception {
        pickServer();
        assertEquals("Stand-in table A", AppHelper.serverList.get(0).name);
        assertEquals(StandInServer.gamePort, AppHelper.serverList.get(1).port);
        assertEquals(Xa_lb.class.getName(), next().getComponent().getClassName());
        // A lobby start implies a successful login, after which the hub's player id matches
        // AppHelper.userId.
        assertEquals(AppHelper.userId, NetworkHub.localPlayerId);
    }

    @Test
    public void anUnknownAccountGetsTheLoginErrorDialog() throws Exception {
        NetworkHub.selfStats.playerId = "nobody";
        Xa_svr svr = pickServer();
        // A ProgressDialog is itself an AlertDialog, so the wait is for it to be replaced by the
        // error dialog rather than for any alert at all.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(svr.getString(R.string.error_login_accounterror), shadowOf(dialog).getMessage().toString());
        assertEquals(11003, AppHelper.loginError);
    }

    @Test
    public void theLobbyListsTheTablesAndJoiningOneOpensTheTable() throws Exception {
        LinearLayout tables = lobby().get().findViewById(R.id.LOBBYSCROLLER);
        String stakes = "";                 // the stand-in opens tables at stakes 10, 20 and 50
        for (int i = 0; i < 3; i++) stakes += ((TextView) tables.getChildAt(i).findViewById(R.id.info1)).getText() + "|";
        // The stakes are joined with | and passed as the assertion message, so a failure shows
        // what the three rows held.
        assertTrue(stakes, stakes.contains("10") && stakes.contains("20") && stakes.contains("50"));
        tables.getChildAt(0).findViewById(R.id.join).performClick();
        assertEquals(Xa_gnet.class.getName(), next().getComponent().getClassName());
        // A lobby row's view id is its room id, and joining copies it into NetworkHub.roomId. The
        // own seat in entryBuckets then holds the local player.
        assertEquals(tables.getChildAt(0).getId(), NetworkHub.roomId);
        assertEquals(NetworkHub.localPlayerId, NetworkHub.entryBuckets.getSlot(NetworkHub.localSeat));
    }

    @Test
    public void aHandOnTheOnlineTableEndsWithItsResultShownAndTheNextIsDealt() throws Exception {
        ActivityController<Xa_lb> lb = lobby();
        View joined = ((LinearLayout) lb.get().findViewById(R.id.LOBBYSCROLLER)).getChildAt(0);
        String row = ((TextView) joined.findViewById(R.id.info1)).getText().toString();
        joined.findViewById(R.id.join).performClick();
        Intent intent = next();
        lb.pause().stop().destroy();        // the host ends the lobby, which finished
        GameView view = Robolectric.buildActivity(Xa_gnet.class, intent).setup().get().gameView;
        NetworkHub.inGame = false;          // the table's timer thread ends: the test ticks it as it would
        // Options: the joined table's stake; its note and password are the owner's to change.
        AlertDialog options = options((Xa_gnet) view.getContext());
        String stake = ((TextView) options.findViewById(R.id.bet1)).getText().toString();
        // The lobby row's text begins "Stake <n>,", so the options dialog's bet1 must show the
        // same stake as the row that was joined.
        assertTrue(stake, row.startsWith("Stake " + stake + ","));
        // This table belongs to another player, so both fields must be disabled. The owner test
        // checks the opposite.
        assertFalse(options.findViewById(R.id.note).isEnabled() || options.findViewById(R.id.pass).isEnabled());
        options.dismiss();
        int turns = 0;
        boolean shown = false, turn, wasTurn = false;
        // Up to 2000 steps of 30 ms, about a minute. The loop ends early once two own turns have
        // been played.
        for (int i = 0; i < 2000 && turns < 2; i++) {
            // view.lock is held across the tick and the reads, so no other thread can change
            // timers or winners between them.
            synchronized (view.lock) {
                view.runTimers();
                turn = view.timers[6][0] != 0;                       // the own seat's turn timer
                if (turns == 1 && view.timers[15][0] != 0) {        // the winning cards blink
                    shown = true;
                    assertFalse(view.winners[NetworkHub.localSeat]);  // the folded seat did not win
                }
            }
            // A turn counts only on its rising edge. The second fold also waits until the first
            // hand's winning cards have been shown, so the two folds fall in different hands.
            if (turn && !wasTurn && (turns == 0 || shown)) {
                turns++;
                // The fold button's tap, as the table hands it to the screen.
                ((Xa_gnet) view.getContext()).handler.handleMessage(Message.obtain(null, 1002, 1, 0));
            }
            wasTurn = turn;
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));    // the screens' messages
        }
        assertTrue(shown);
        assertEquals(2, turns);
        // The table's count is the server's after the first hand.
        assertEquals(DeviceStatus.fetchPoints().points, NetworkHub.selfStats.getPoints());
    }

    @Test
    public void theOwnerChangesTheNoteFromTheTablesOptionsAndTheLobbyShowsIt() throws Exception {
        ActivityController<Xa_lb> lb = lobby();
        // This account opens a new table at stake 20 with the given password and note, so it owns
        // the table and its options are editable.
        lb.get().sendOpenSession(20, 0, "pw42", "Fri night");     // the open dialog's OK
        Intent intent = next();
        lb.pause().stop().destroy();
        Xa_gnet table = Robolectric.buildActivity(Xa_gnet.class, intent).setup().get();
        AlertDialog options = options(table);
        assertEquals("20", ((TextView) options.findViewById(R.id.bet1)).getText().toString());
        EditText note = options.findViewById(R.id.note);
        assertTrue(note.isEnabled() && options.findViewById(R.id.pass).isEnabled());
        note.setText("Sat night");
        // OK sends the changed note to the server, and a new lobby reads it back from there.
        options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Xa_lb again = Robolectric.buildActivity(Xa_lb.class).setup().get();
        LinearLayout tables = again.findViewById(R.id.LOBBYSCROLLER);
        // Four rows: the server's three tables plus the one opened above.
        waitFor(() -> tables.getChildCount() == 4);
        // The row is found by the room id the hub kept for the opened table, not by its position
        // in the list.
        TextView info = tables.findViewById(NetworkHub.roomId).findViewById(R.id.info2);
        assertTrue(info.getText().toString(), info.getText().toString().startsWith("Note: Sat night"));
        again.running = false;              // its network thread ends with the test
        // Waking the thread after running is cleared lets it see the flag instead of staying
        // parked in its wait.
        again.wakeNetworkThread();
    }

    /** The table menu's Options (1515). */
    private static AlertDialog options(Xa_gnet table) {
        MenuItem item = new MenuItem();
        item.setId(1515);
        // Handling the menu item shows the options dialog, which the caller then picks up as the
        // latest alert.
        table.handleMenuItem(item);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aLostLineTakesTheTableBackToTheMainMenu() throws Exception {
        ActivityController<Xa_lb> lb = lobby();
        ((LinearLayout) lb.get().findViewById(R.id.LOBBYSCROLLER)).getChildAt(0).findViewById(R.id.join).performClick();
        Xa_gnet table = Robolectric.buildActivity(Xa_gnet.class, next()).setup().get();
        // Stopping the server cuts the table's connection. The lost line is then reported in an
        // appcompat dialog, not in the framework AlertDialog the other dialogs here use.
        StandInServer.stop();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(table.getString(R.string.error_login_loseconnection), NetworkHub.lastMessage);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // OK on the lost-line dialog leaves the table for MainMenuActivity.
        assertEquals(MainMenuActivity.class.getName(), next().getComponent().getClassName());
    }
}
