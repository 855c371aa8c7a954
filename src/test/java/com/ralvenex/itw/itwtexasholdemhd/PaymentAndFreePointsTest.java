/*
 * Drives the coin-pack store and the rewarded-video screens (Xa_py, Xa_pgwl, Xa_mfp and Xa_sfp) by
 * tapping on their scenes. BillingService answers the purchases and StandInServer answers the
 * point requests. Results are read from the latest toast's message view, from shared preferences
 * and from the hub's point count. logIn registers a new member where a test needs one, and tests
 * without it run as single play. The 5 s delays are passed by advancing the main looper's clock
 * rather than by waiting.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import static com.ralvenex.itw.itwtexasholdemhd.ScreenTests.idleUntil;
import static com.ralvenex.itw.itwtexasholdemhd.ScreenTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppHelper;
import app.core.LayoutIds;
import app.core.ViewIds;
import app.poker.game.NetworkHub;
import app.xml.DeviceStatus;
import standin.StandInServer;
import store.BillingService;

/** J9 and J10: the coin packs' purchase and the rewarded video's free points, through the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PaymentAndFreePointsTest {

    @Before
    public void setUp() throws Exception {
        ScreenTests.afterSplash();
        // The notify layout and its message view are handed to the app's id holders, so the toasts
        // built from them can be read back by toast().
        LayoutIds.notify = R.layout.notify;
        ViewIds.message = R.id.message;
        // userId starts at 0 in each test, and the purchase test's preference file name is built
        // from it.
        AppHelper.userId = 0;
        // Loaded from the scene package that afterSplash opened.
        AppHelper.particleBitmap = AppHelper.menuImages.loadBitmap("Particle.png", AppHelper.decodeOptions);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** A new member logs in as Xa_lg does on success. */
    private static void logIn() {
        // uptimeMillis keeps each test's account name new for the server.
        AppHelper.accountName = "member" + SystemClock.uptimeMillis();
        AppHelper.accountPassword = "secret";
        assertEquals("100", DeviceStatus.register().resultCode);
        NetworkHub.selfStats.setBalance(DeviceStatus.login(AppHelper.accountName, "secret").points);
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // These toasts carry a custom view, so the text is read from its message view. With no
        // toast yet, the empty string keeps equality checks from throwing.
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    /** Watches the video that the reward button's dialog offers. */
    private static void watchVideo(BaseActivity act) {
        // (640, 370) is the reward button on the 1280 by 720 scene. Its dialog offers the video,
        // and OK runs it at once.
        tap(act, 640, 370);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPackComesBackUnpaidUnlessTheStoreIsPaid() throws Exception {
        logIn();
        // The payment choice (both methods on, as the stand-in's settings give): the store's.
        Xa_py choice = Robolectric.buildActivity(Xa_py.class).setup().get();
        tap(choice, 881, 380);
        Intent store = shadowOf(choice).getNextStartedActivity();
        assertEquals(Xa_pgwl.class.getName(), store.getComponent().getClassName());
        Xa_pgwl pay = Robolectric.buildActivity(Xa_pgwl.class, store).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The first pack (coins_1), as the store answers: cancelled, nothing kept.
        tap(pay, 300, 260);
        // Without payNext the store's answer is a cancel, which the screen reports as
        // checkout_failed. The last toast is the failure message if the wait runs out.
        idleUntil(() -> pay.getString(R.string.checkout_failed).equals(toast()), PaymentAndFreePointsTest::toast);
        // A cancelled purchase starts no activity.
        assertNull(shadowOf(pay).getNextStartedActivity());

        // The second pack (coins_5), bought: consumed, reported, its 5 coins the only ones.
        BillingService.payNext();
        tap(pay, 584, 260);
        idleUntil(() -> toast().startsWith("Purchase done"), PaymentAndFreePointsTest::toast);
        // Both format arguments are 5, since the pack's 5 coins are all the coins the new member
        // holds.
        assertEquals(pay.getString(R.string.checkout_success, 5, 5), toast());
        // No purchases are left, so the pack was consumed. GWP_Count reads 0 rather than its -1
        // default, so the screen wrote the count after reporting.
        assertTrue(BillingService.getPurchases().isEmpty());
        assertEquals(0, pay.getSharedPreferences("GWPU" + AppHelper.userId, 0).getInt("GWP_Count", -1));
        Intent next = shadowOf(pay).getNextStartedActivity();
        // After a purchase the screen moves on to CoinActivity.
        assertEquals(CoinActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aMembersVideoAddsPointsOnTheServer() throws Exception {
        logIn();
        // The count before the video. The later check waits for any rise, not a fixed amount.
        long before = NetworkHub.selfStats.getPoints();
        Xa_mfp free = Robolectric.buildActivity(Xa_mfp.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        watchVideo(free);
        // The first toast says the points are delayed, since they arrive only with the later
        // refetch.
        assertEquals(free.getString(R.string.delaypoint), toast());

        // The points are fetched again 5 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // idleFor has moved the looper's clock past the delay, and this loop then waits in real
        // time for the server's answer to raise the count.
        idleUntil(() -> NetworkHub.selfStats.getPoints() > before, PaymentAndFreePointsTest::toast);
        assertEquals(free.getString(R.string.pointincome), toast());

        // The next video waits for the server's delay: the screen says so and goes back to the hub.
        Xa_mfp again = Robolectric.buildActivity(Xa_mfp.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(again.getString(R.string.no_rewardvideo), toast());
        assertEquals(Xa_s.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSinglePlayVideoAddsPointsToTheRecord() throws Exception {
        Xa_sfp free = Robolectric.buildActivity(Xa_sfp.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        watchVideo(free);
        android.content.SharedPreferences prefs = free.getSharedPreferences(AppHelper.prefsName, 0);
        // Single play keeps its reward locally: Record_Free counts one pending video before its
        // points are added.
        assertEquals(1, prefs.getInt("Record_Free", 0));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Once the delay passes, the pending count drops back to 0 and the points go into
        // Record_Point. 10500 is the 10000 a new record starts with, as SinglePlayTest's chip
        // check also assumes, plus 500.
        idleUntil(() -> prefs.getInt("Record_Free", -1) == 0, PaymentAndFreePointsTest::toast);
        assertEquals(10500, AppHelper.decodeId(prefs.getString("Record_Point", "")));
    }

    @Test
    public void aMembersVideoCooldownEndsWithTheLogout() throws Exception {
        // The member's video starts the member's delay; single play after the logout has its own.
        logIn();
        Xa_mfp member = Robolectric.buildActivity(Xa_mfp.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        watchVideo(member);
        Xa_s hub = Robolectric.buildActivity(Xa_s.class).setup().get();
        // (1230, 670), near the scene's bottom-right corner, is the hub's logout. Its dialog's OK
        // starts MainMenuActivity, which is then built from that intent.
        tap(hub, 1230, 670);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robolectric.buildActivity(MainMenuActivity.class, shadowOf(hub).getNextStartedActivity()).setup();

        Xa_sfp single = Robolectric.buildActivity(Xa_sfp.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast is freepoint rather than no_rewardvideo, because the member's delay does not
        // carry over to single play after the logout.
        assertEquals(single.getString(R.string.freepoint), toast());
    }

    @Test
    public void theRewardButtonTakesOneTapInFiveSeconds() {
        Xa_sfp free = Robolectric.buildActivity(Xa_sfp.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(free, 640, 370);
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        first.dismiss();

        // The first tap started the five-second window. A second tap inside it only shows
        // progress_update and opens no dialog, so the latest dialog is still the dismissed first
        // one.
        tap(free, 640, 370);
        assertEquals(free.getString(R.string.progress_update), toast());
        assertEquals(first, ShadowAlertDialog.getLatestDialog());
    }
}
