/*
 * Exercises the member screens after a login made directly through DeviceStatus. logIn registers
 * and logs in a fresh account against StandInServer, saves it as remembered and fills
 * NetworkHub.selfStats; start builds a screen and idles its looper. The tests tap fixed points,
 * type into prompt dialogs, read the latest dialog's message and the next started intent, and
 * drive each WebView's clients directly with chosen URLs. setUp relies on ScreenTests.afterSplash
 * and fills the StringIds values and the particle bitmap in AppHelper.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import static com.ralvenex.itw.itwtexasholdemhd.ScreenTests.find;
import static com.ralvenex.itw.itwtexasholdemhd.ScreenTests.idleUntil;
import static com.ralvenex.itw.itwtexasholdemhd.ScreenTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppHelper;
import app.core.StringIds;
import app.game.MenuItem;
import app.poker.game.NetworkHub;
import app.xml.DeviceStatus;
import app.xml.UserInfoHandler;
import standin.StandInServer;

/** J6, J7, J8: the member hub, the member menu and the web screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MemberScreensTest {

    @Before
    public void setUp() throws Exception {
        ScreenTests.afterSplash();
        AppHelper.rateMessage = "";
        StringIds.noNetwork = R.string.nonetwork;
        StringIds.appName = R.string.app_name;
        StringIds.dialogOk = R.string.alert_dlg_ok;
        AppHelper.particleBitmap = AppHelper.menuImages.loadBitmap("Particle.png", AppHelper.decodeOptions);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** A new member logs in as Xa_lg does on success, the account remembered. */
    private static void logIn(String account) {
        AppHelper.accountName = account;
        AppHelper.accountPassword = "secret";
        // The account is put in AppHelper before register(), which takes no arguments. Success is
        // 100 for registering and 11000 for logging in.
        assertEquals("100", DeviceStatus.register().resultCode);
        UserInfoHandler result = DeviceStatus.login(account, "secret");
        assertEquals("11000", result.resultCode);
        // A throwaway Activity supplies the context for saving the remembered account.
        AppHelper.saveAccount(Robolectric.buildActivity(Activity.class).get(), account, "secret", true);
        NetworkHub.selfStats.playerId = AppHelper.accountName;
        // The member's balance comes from the points in the login reply.
        NetworkHub.selfStats.balance = result.points;
    }

    private static <T extends Activity> T start(Class<T> cls) {
        T act = Robolectric.buildActivity(cls).setup().get();
        // Idling runs the work the screen posts during setup, such as its first dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    /** Taps an input prompt and types text into the dialog it opens. */
    private static void type(BaseActivity act, float x, float y, String text) {
        tap(act, x, y);
        // The tap opens the prompt; its EditText takes the text before OK is pressed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static void press(Dialog dialog, int which) {
        ((Button) dialog.findViewById(which == DialogInterface.BUTTON_POSITIVE ? android.R.id.button1 : android.R.id.button2)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog has been shown yet.
        return dialog == null ? "" : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String opened(Activity act) {
        Intent next = shadowOf(act).getNextStartedActivity();
        // Returns null when the tap opened nothing.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String page(String name) throws Exception {
        // Fetches the raw page from the server, without any WebView, to see what the server
        // stored.
        return new String(new URL(AppHelper.baseWebUrl + name).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void theHubAsksTheNewMembersNicknameAndOpensEachButtonsScreen() throws Exception {
        logIn("bob");
        Xa_s hub = start(Xa_s.class);

        // The first login asks for a nickname, which the server keeps and the header shows.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.nickname)).setText("Bobby");
        press(ask, DialogInterface.BUTTON_POSITIVE);
        // The update is answered later, so the test idles until the success message shows.
        idleUntil(() -> hub.getString(R.string.nickname_success).equals(message()), MemberScreensTest::message);
        assertEquals("Bobby", AppHelper.nickname);
        assertTrue(page("ranking").contains("Bobby"));

        // The arrays at and opens run in parallel: the point at index i must open class i. For
        // example, (957, 300) opens CoinActivity and (1165, 155) opens Xa_mfp.
        float[][] at = {{367, 300}, {662, 300}, {957, 300}, {367, 497}, {662, 497}, {957, 497}, {1165, 155}};
        Class<?>[] opens = {Xa_svr.class, Xa_py.class, CoinActivity.class, Xa_n.class, Xa_m.class, Xa_r.class, Xa_mfp.class};
        for (int i = 0; i < at.length; i++) {
            tap(hub, at[i][0], at[i][1]);
            // opened() takes the intent off the queue, so each iteration checks only its own tap.
            assertEquals(opens[i].getName(), opened(hub));
        }

        // Back asks before logging out to the main menu.
        tap(hub, 1230, 670);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainMenuActivity.class.getName(), opened(hub));
    }

    @Test
    public void theMemberMenuChangesTheAccountAndPassword() throws Exception {
        logIn("bob");
        Xa_m menu = start(Xa_m.class);
        Class<?>[] opens = {Xa_mi.class, Xa_mrl.class, Xa_mrc.class};
        for (int i = 0; i < opens.length; i++) {
            // The buttons sit 202 px apart on y = 400: x = 337, 539 and 741 open Xa_mi, Xa_mrl and
            // Xa_mrc.
            tap(menu, 337 + 202 * i, 400);
            assertEquals(opens[i].getName(), opened(menu));
        }

        Xa_mi info = start(Xa_mi.class);
        // The prompts at y = 265, 401 and 487 take the new account, the new password and its
        // confirmation, and the point (640, 570) submits them.
        type(info, 596, 265, "robert");
        type(info, 596, 401, "newpw");
        type(info, 596, 487, "newpw");
        tap(info, 640, 570);
        idleUntil(() -> info.getString(R.string.success_update).equals(message()), MemberScreensTest::message);
        // The server now accepts only the new pair; the old pair answers 11003.
        assertEquals("11000", DeviceStatus.login("robert", "newpw").resultCode);
        assertEquals("11003", DeviceStatus.login("bob", "secret").resultCode);
        // The remembered account follows, so the next login screen offers the new one.
        assertEquals("robert", info.getSharedPreferences(AppHelper.prefsName, 0).getString("UseAccount", ""));
    }

    @Test
    public void theAccountChangeChecksItsInputBeforeAnyRequest() {
        logIn("bob");
        Xa_mi info = start(Xa_mi.class);
        tap(info, 640, 570);
        // Each check fires before any request: first nothing typed, then a one-letter account,
        // then passwords that differ.
        assertEquals(info.getString(R.string.error_updateaccpwd), message());
        type(info, 596, 265, "b");
        tap(info, 640, 570);
        assertEquals(info.getString(R.string.error_accountlength), message());
        // Clearing the account leaves only the password fields to check.
        type(info, 596, 265, "");
        type(info, 596, 401, "newpw");
        type(info, 596, 487, "other");
        tap(info, 640, 570);
        assertEquals(info.getString(R.string.error_passworderror), message());
        // The confirmation alone still asks for a password of the right length.
        type(info, 596, 401, "");
        tap(info, 640, 570);
        assertEquals(info.getString(R.string.error_passwordlength), message());
        // The old credentials still work, so none of the refused submits changed the account.
        assertEquals("11000", DeviceStatus.login("bob", "secret").resultCode);
    }

    @Test
    public void aTappedRoleIconIsSentToTheServer() throws Exception {
        logIn("bob");
        AppHelper.roleIcon = 1;
        // The carousel leaves out the member's icon, so icon 2 is in front.
        Xa_mrl roles = start(Xa_mrl.class);
        // Tapping the centre point (640, 360) picks the front icon.
        tap(roles, 640, 360);
        idleUntil(() -> roles.getString(R.string.success_update).equals(message()), MemberScreensTest::message);
        assertEquals(2, AppHelper.roleIcon);
        // Clearing the local value and calling updateAccount with empty fields brings back 2, so
        // the value came from the server and did not just stay local.
        AppHelper.roleIcon = 0;
        DeviceStatus.updateAccount("", "", false);
        assertEquals(2, AppHelper.roleIcon);
    }

    @Test
    public void theCoinPageFollowsItsOwnLinksOnly() {
        logIn("bob");
        CoinActivity coins = start(CoinActivity.class);
        WebView web = find(coins.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(AppHelper.baseWebUrl + "coins?"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The points before any exchange, used as the base for the sums below.
        long before = NetworkHub.selfStats.getPoints();

        // A URL with ex=1, point=1000 and addpoint=1000 adds 1000 to the balance and shows a
        // success dialog with the amount and the new total.
        client.onPageStarted(web, AppHelper.baseWebUrl + "coins?ex=1&point=1000&addpoint=1000", null);
        assertEquals(before + 1000, NetworkHub.selfStats.getPoints());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(coins.getString(R.string.exchange_success, 1000L, before + 1000), message());
        // Dismissed, so that a second success dialog would show up as a new latest dialog.
        done.dismiss();
        // The next page of the exchange shows no second success dialog.
        client.onPageStarted(web, AppHelper.baseWebUrl + "coins?uid=1", null);
        // assertSame proves that no newer dialog replaced the dismissed one.
        assertSame(done, ShadowDialog.getLatestDialog());
        // A link on another host adds nothing.
        client.onPageStarted(web, "http://example.com/web/coins?point=5000&addpoint=5000", null);
        assertEquals(before + 1000, NetworkHub.selfStats.getPoints());
        assertSame(done, ShadowDialog.getLatestDialog());

        // The page's JS confirm becomes a dialog whose OK confirms.
        boolean[] confirmed = {false};
        // The JsResult listener records whether the page's confirm was accepted.
        shadowOf(web).getWebChromeClient().onJsConfirm(web, "", "Exchange?", new JsResult(r -> confirmed[0] = r.getResult()));
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirmed[0]);

        // Nothing has opened yet, so the next check sees only the logout.
        assertNull(opened(coins));
        // logout=1 on the coin page returns to the main menu.
        client.onPageStarted(web, AppHelper.baseWebUrl + "coins?logout=1", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainMenuActivity.class.getName(), opened(coins));
    }

    @Test
    public void theWebScreensKeepTheirPageOnALogoutWithNoNumberAndOnAFailedImage() {
        logIn("bob");
        for (Class<? extends Activity> cls : List.of(Xa_n.class, Xa_r.class, Xa_mrc.class, CoinActivity.class)) {
            Activity act = start(cls);
            WebView web = find(act.getWindow().getDecorView(), WebView.class);
            // A logout parameter with no value must open nothing on each of the four screens.
            shadowOf(web).getWebViewClient().onPageStarted(web, AppHelper.baseWebUrl + "member?logout=", null);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(cls.getName(), opened(act));
            // An image that fails to load leaves the page; the offline page is for the page's own failure.
            ScreenTests.failImage(web);
            // No loadDataWithBaseURL call means the offline page was not shown.
            assertNull(cls.getName(), shadowOf(web).getLastLoadDataWithBaseURL());
        }
    }

    @Test
    public void noticesGoBackToTheScreenThatOpenedThem() {
        logIn("bob");
        Xa_r ranking = start(Xa_r.class);
        WebView rankWeb = find(ranking.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(rankWeb).getLastLoadedUrl().startsWith(AppHelper.baseWebUrl + "ranking?"));
        MenuItem item = new MenuItem();
        // Menu item 1511 opens notices from the ranking screen, and that later decides where the
        // notices' back button goes.
        item.setId(1511);
        ranking.handleMenuItem(item);
        assertEquals(Xa_n.class.getName(), opened(ranking));

        Xa_n notices = start(Xa_n.class);
        WebView web = find(notices.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(AppHelper.baseWebUrl + "notices?"));
        // No answer from the server: the offline page.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "", shadowOf(web).getLastLoadedUrl());
        // The offline page is loaded as data holding the nonetwork text.
        assertEquals(notices.getString(R.string.nonetwork), shadowOf(web).getLastLoadDataWithBaseURL().data);
        // The point (1230, 670) is the back button.
        tap(notices, 1230, 670);
        assertEquals(Xa_r.class.getName(), opened(notices));

        // Opened by the hub's button, which names no opener, it goes back to the hub.
        Xa_n fromHub = start(Xa_n.class);
        tap(fromHub, 1230, 670);
        assertEquals(Xa_s.class.getName(), opened(fromHub));
    }
}
