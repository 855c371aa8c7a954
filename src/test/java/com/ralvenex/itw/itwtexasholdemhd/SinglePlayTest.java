/*
 * Tests the single-play screens: the Xa_sgl menu and the record sync it runs against
 * StandInServer, the Xa_gsgl table played through its handler, and the Xa_sglrc records and
 * Xa_sglrk ranking web pages. The record lives in shared preferences under AppHelper.prefsName, as
 * Record_<key> strings written with encodeId and read back with decodeId. SingleRecord_Check rises
 * above 0 once a sync has answered, and openMenu waits for that. The table tests send the screen's
 * button codes as message 1002, then let the table's timer thread and the main looper run until
 * NetworkHub.game reaches the awaited state.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import static com.ralvenex.itw.itwtexasholdemhd.ScreenTests.find;
import static com.ralvenex.itw.itwtexasholdemhd.ScreenTests.idleUntil;
import static com.ralvenex.itw.itwtexasholdemhd.ScreenTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppHelper;
import app.core.LayoutIds;
import app.core.StringIds;
import app.core.ViewIds;
import app.game.GameView;
import app.poker.game.HoldemGame;
import app.poker.game.NetworkHub;
import app.xml.DeviceStatus;
import standin.StandInServer;

/** J14 to J17: the single-play menu and its record sync, the table, the records and the ranking page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SinglePlayTest {
    /**
     * The same preferences file the screens read and write, so changes here are seen by the next
     * screen built.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        ScreenTests.afterSplash();
        // Resource ids for the dialogs and toasts, handed to the app's id holders as the splash
        // would.
        StringIds.dialogCancel = R.string.alert_dlg_cancel;
        StringIds.noNetwork = R.string.nonetwork;
        LayoutIds.notify = R.layout.notify;
        ViewIds.message = R.id.message;
        AppHelper.nickname = "Ann";
        // A new device key in each test, so each test's sync starts without any record an earlier
        // test left on the server.
        AppHelper.userKey = "device-" + SystemClock.uptimeMillis();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(AppHelper.prefsName, 0);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
        NetworkHub.inGame = false;          // the table's timer thread ends with the test
    }

    private long record(String key) {
        return AppHelper.decodeId(prefs.getString("Record_" + key, ""));
    }

    private void setRecord(long playCount, long point) {
        // Resetting SingleRecord_Check to 0 marks the record as unsynced, so the next openMenu
        // wait can only end with a new answer.
        prefs.edit().putString("Record_PlayCount", AppHelper.encodeId(playCount)).putString("Record_Point", AppHelper.encodeId(point))
            .putLong("SingleRecord_Check", 0).apply();
    }

    /** Opens the single-play menu, which syncs the record, and waits for the sync's answer. */
    private Xa_sgl openMenu() throws InterruptedException {
        Xa_sgl menu = Robolectric.buildActivity(Xa_sgl.class).setup().get();
        // Waits on the check value rather than the activity, because the sync's answer comes from
        // a background thread.
        idleUntil(() -> prefs.getLong("SingleRecord_Check", 0) > 0);
        return menu;
    }

    @Test
    public void startOpensTheTable() throws Exception {
        Xa_sgl menu = openMenu();
        tap(menu, 206, 350);
        assertEquals(Xa_gsgl.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBlockedStartShowsThePageInstead() throws Exception {
        // blockSingle is static, so the finally restores it even when an assertion fails, and
        // later tests do not see starts blocked.
        AppHelper.blockSingle = true;
        try {
            Xa_sgl menu = openMenu();
            tap(menu, 206, 350);
            Intent page = shadowOf(menu).getNextStartedActivity();       // page 13, in the viewer
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            // The viewer's URL carries rid=13 for the page that is shown instead of the table.
            assertTrue(page.getDataString().contains("rid=13&"));
        } finally {
            AppHelper.blockSingle = false;
        }
    }

    @Test
    public void aConflictAsksThenAppliesTheServersRecord() throws Exception {
        prefs.edit().putString("Record_Nickname", "Bob").apply();
        setRecord(9, 30000);
        // This first sync, under nickname Bob with 9 hands, leaves that record on the server for
        // this device key.
        openMenu();                                 // the server keeps this device's record
        prefs.edit().putString("Record_Nickname", "Ann").apply();
        setRecord(2, 5000);
        openMenu();                                 // fewer hands here: 101, replace 2
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // OK takes the server's record: hands, points and nickname all replace the local ones, and
        // AppHelper.nickname follows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, record("PlayCount"));
        assertEquals(30000, record("Point"));
        assertEquals("Bob", prefs.getString("Record_Nickname", ""));
        assertEquals("Bob", AppHelper.nickname);
    }

    @Test
    public void aConflictUploadsTheLocalRecordOnCancel() throws Exception {
        setRecord(9, 30000);
        openMenu();
        setRecord(2, 5000);
        openMenu();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel keeps the local record and sends it up instead.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);                          // the upload runs in the background
        assertEquals(2, record("PlayCount"));

        // The server now holds this record: the next sync agrees with it and asks nothing.
        prefs.edit().putLong("SingleRecord_Check", 0).apply();
        openMenu();
        // The latest dialog is still the one answered above, so the resync asked nothing new.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anEmptyRecordTakesTheServersWithoutAsking() throws Exception {
        setRecord(9, 30000);
        openMenu();
        setRecord(0, 10000);
        openMenu();                                 // 101, replace 3
        // With 0 hands locally there is nothing to lose, so the server's record is applied without
        // an alert ever being shown in this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(9, record("PlayCount"));
        assertEquals(30000, record("Point"));
    }

    @Test
    public void aFoldedHandGoesToAWinnerAndCountsThenTheNextIsDealt() throws Exception {
        Xa_gsgl table = Robolectric.buildActivity(Xa_gsgl.class).setup().get();
        GameView view = table.gameView;
        // Opening the table already counts one hand played.
        assertEquals(1, record("PlayCount"));
        table.handler.obtainMessage(1002, 8, 0).sendToTarget();   // the menu button's tap
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is open, and message 1013 then closes it, so play continues with no menu over
        // the table.
        assertTrue(table.menuManager.isShowing());
        table.handler.obtainMessage(1013).sendToTarget();         // a tap on the table closes it
        shadowOf(Looper.getMainLooper()).idle();
        // A turn counts only once the priority queue is empty, that is, once the table has shown
        // everything the engine queued.
        playUntil(() -> view.seatToAct == NetworkHub.localSeat && NetworkHub.priorityQueueMid.isEmpty());   // our turn
        table.handler.obtainMessage(1002, 1, 0).sendToTarget();   // the fold button's tap
        playUntil(() -> view.payoutStep == 5); // the chips have gone to the winner
        // The counts are read only after the payout. One fold is recorded, and the hand is counted
        // once as either a win or a loss.
        assertEquals(1, record("FoldTimes"));
        assertEquals(1, record("WinRounds") + record("LoseRounds"));

        // The next hand keeps the computer seats at the table, each with its chips.
        playUntil(() -> NetworkHub.game.mark == 2 && view.seatToAct == NetworkHub.localSeat && NetworkHub.priorityQueueMid.isEmpty());
        // For each of the 8 seats the game marks as a computer seat, the buckets must mark it too
        // and still hold chips, so no seat was emptied between hands.
        for (int i = 0; i < 8; i++) {
            if (NetworkHub.game.isSpecial(i)) {
                assertTrue(NetworkHub.entryBuckets.isSpecial(i));
                assertTrue(NetworkHub.entryBuckets.values[i] > 0);
            }
        }
    }

    @Test
    public void aSecondTableRunsAloneAndEachHandLeavesTheChipsBeforeLessBetsPlusWinnings() throws Exception {
        // Timer threads from earlier tests may still be alive, so only threads that are new since
        // this point are counted.
        Set<Thread> before = timerThreads();
        Robolectric.buildActivity(Xa_gsgl.class).setup().pause().stop().destroy();     // a table left
        // Lets the destroyed table's thread end before the threads are counted again.
        Thread.sleep(100);
        Xa_gsgl table = Robolectric.buildActivity(Xa_gsgl.class).setup().get();
        Set<Thread> running = timerThreads();
        running.removeAll(before);
        assertEquals(1, running.size());        // only the live table's timer thread

        // Two hands: with no chips in we call, else fold.
        HoldemGame game = NetworkHub.game;
        // game.mark counts hands from 1 (the next hand above had mark 2), so waiting for 3 plays
        // two full hands. Code 1 folds and code 4 calls.
        playTurns(table, () -> game.mark == 3, () -> game.roundBets[game.localSeat] > 0 ? 1 : 4);
        // For example, after winning 300 and losing 100, both the saved point and the seat's chips
        // must read 10200.
        long points = 10000 + record("TotalWinPoint") - record("TotalLosePoint");
        assertEquals(points, record("Point"));
        assertEquals(points, NetworkHub.entryBuckets.values[game.localSeat]);
    }

    @Test
    public void aCheckARaiseAndACallAreSavedUnderTheirOwnNames() throws Exception {
        Xa_gsgl table = Robolectric.buildActivity(Xa_gsgl.class).setup().get();
        HoldemGame game = NetworkHub.game;
        // sent is indexed by move code, so sent[2], sent[4] and sent[5] count checks, calls and
        // raises.
        int[] sent = new int[6], lastHand = {Integer.MAX_VALUE};
        // Check where nothing is to call, else raise once, else call; never bet or fold. The test ends once the
        // hand with a check and a raise in it has been saved.
        playTurns(table, () -> game.mark > lastHand[0], () -> {
            // actionMenu 7 or 8 offers a check, sent as code 2. With 6 a raise is sent once as
            // code 5. Anything else calls with code 4.
            int code = game.actionMenu == 7 || game.actionMenu == 8 ? 2 : game.actionMenu == 6 && sent[5] == 0 ? 5 : 4;
            sent[code]++;
            // lastHand keeps the first hand that held both a check and a raise. done waits for
            // mark to pass it, so that hand is saved before the counts are read.
            if (sent[2] > 0 && sent[5] > 0) lastHand[0] = Math.min(lastHand[0], game.mark);
            return code;
        });
        assertEquals(sent[2], record("CheckTimes"));
        assertEquals(sent[5], record("RaiseTimes"));
        assertEquals(sent[4], record("CallTimes"));
        assertEquals(0, record("BetTimes"));
    }

    private static Set<Thread> timerThreads() {
        Set<Thread> threads = new HashSet<>();
        // Timer threads are told apart only by the name "GView Timer".
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("GView Timer")) threads.add(t);
        return threads;
    }

    /**
     * Until done, plays our turns with the code that move picks (a won pot is shown), each once the table
     * has shown all that the engine sent, and waits for the engine to take it.
     */
    private static void playTurns(Xa_gsgl table, BooleanSupplier done, IntSupplier move) throws InterruptedException {
        HoldemGame game = NetworkHub.game;
        int me = game.localSeat;
        // A snapshot of the engine's fields. Any change after a move shows the engine has taken
        // it.
        Supplier<String> state = () -> game.mark + " " + game.phase + " " + game.stage + " " + game.getCursor() + " " + game.lastActions[me] + " " + game.roundBets[me];
        while (true) {
            // Our turn is either phase 1 with the betting cursor at our seat, or phase 2 with
            // lastSeat ours. Either way it counts only once the mid-priority queue is empty.
            playUntil(() -> done.getAsBoolean() || NetworkHub.priorityQueueMid.isEmpty()
                && (game.phase == 1 && game.getCursor() == me || game.phase == 2 && game.lastSeat == me));
            if (done.getAsBoolean()) return;
            String was = state.get();
            // Phase 2 always gets code 6, the won pot shown. Any other phase gets the code the
            // move supplier picks.
            table.handler.obtainMessage(1002, game.phase == 2 ? 6 : move.getAsInt(), 0).sendToTarget();
            playUntil(() -> !state.get().equals(was));
        }
    }

    /** Lets the table run on its own timer thread and the main looper, as on the device. */
    private static void playUntil(BooleanSupplier there) throws InterruptedException {
        // Up to 3000 rounds of 20 ms, about a minute, because the table's timer thread plays in
        // real time.
        for (int i = 0; i < 3000 && !there.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(there.getAsBoolean());
    }

    @Test
    public void theRecordsPageShowsTheCountsAndResetClearsThem() throws Exception {
        prefs.edit().putString("Record_PlayCount", AppHelper.encodeId(7)).apply();
        Xa_sglrc page = Robolectric.buildActivity(Xa_sglrc.class).setup().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        // The page is loaded as data with a base URL, so its HTML is read back from that call.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<td align=\"right\">7</td>"));
        ScreenTests.failImage(web);                          // an image's failure leaves the page
        // Identical HTML means the failed image neither reloaded nor replaced the page.
        assertEquals(html, shadowOf(web).getLastLoadDataWithBaseURL().data);

        // itwjs: URLs are the page's commands to the screen. reset asks first, and OK clears the
        // record, finishes the page and starts Xa_sgl.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "itwjs:reset");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> page.isFinishing());
        assertEquals(Xa_sgl.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, record("PlayCount"));
    }

    @Test
    public void aSavedRecordComesBackByItsCode() throws Exception {
        prefs.edit().putString("Record_PlayCount", AppHelper.encodeId(7)).putString("Record_Nickname", "Bob").apply();
        Xa_sglrc page = Robolectric.buildActivity(Xa_sglrc.class).setup().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        // save asks first. OK sends the record to the server, and the answer is the code kept
        // under RecordKey, shown in a new dialog.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "itwjs:save");
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != save);
        String code = prefs.getString("RecordKey", "");
        assertEquals(8, code.length());                      // the server's code, shown and kept for the restore

        // The local record is changed before the restore, so the values checked afterwards can
        // only come from the server.
        prefs.edit().putString("Record_PlayCount", AppHelper.encodeId(2)).putString("Record_Nickname", "Ann").apply();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "itwjs:restore");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> page.isFinishing());
        assertEquals(7, record("PlayCount"));
        assertEquals("Bob", prefs.getString("Record_Nickname", ""));
    }

    @Test
    public void aRestoredRecordWithTooFewFieldsChangesNothingAndSaysSo() throws Exception {
        // A record code whose record holds the nickname Bob and the points, and no more fields.
        String code = DeviceStatus.transferRecord(true, "Nickname=QVZFQ1RPUkJvYg##,7,").key;
        prefs.edit().putString("Record_Point", AppHelper.encodeId(5000)).putString("RecordKey", code).apply();
        Xa_sglrc page = Robolectric.buildActivity(Xa_sglrc.class).setup().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "itwjs:restore");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for either outcome, so a page that finishes fails on the assertion below rather
        // than on the wait.
        idleUntil(() -> ShadowToast.getLatestToast() != null || page.isFinishing());
        assertFalse(page.isFinishing());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals(page.getString(R.string.recordfailed), toast.getText().toString());
        // Neither the nickname nor the points change, so the short record is refused as a whole.
        assertEquals("Ann", AppHelper.nickname);
        assertEquals(5000, record("Point"));
    }

    @Test
    public void theRankingPagesLinkWritesTheStatBack() throws Exception {
        prefs.edit().putString("Record_Point", AppHelper.encodeId(5000)).apply();
        Xa_sglrk page = Robolectric.buildActivity(Xa_sglrk.class).setup().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        // The ranking URL sends the record's stats as r<n>=value, with Point sent as r17.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("&r17=5000&"));
        ScreenTests.failImage(web);
        // Unlike on the records page, the failed image here leads to no data load at all.
        assertNull(shadowOf(web).getLastLoadDataWithBaseURL());

        // The page's "restore your best record" link, followed: rr<n> is the stat sent as r<n>.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/single/ranking?rr16=12&rr17=30000");
        // rr17=30000 writes Record_Point and rr16=12 writes Record_PlayCount, following the r<n>
        // numbering seen in the loaded URL.
        assertEquals(30000, record("Point"));
        assertEquals(12, record("PlayCount"));
    }
}
