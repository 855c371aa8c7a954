/*
 * Covers MainMenuActivity as the splash opens it. Before each test, StandInServer starts, the
 * stored API value is pointed at its port and the menu is built from the splash's intent. The
 * tests drive the menu by touch, by the menu key, by handler messages and by dialog buttons.
 * Results are read from the next started intent, from the latest AlertDialog or toast, and from
 * AppHelper's shared static state, which tearDown partly resets along with the stored API value.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import static com.ralvenex.itw.itwtexasholdemhd.ScreenTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import app.core.AppHelper;
import app.secrets.TableRegistry;
import app.secrets.TextStore;
import standin.StandInServer;

/** J2, J3 and J4's quit: the main menu as the splash opens it, with the stand-in server on a free port. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MainMenuActivityTest {

    private static final String API = "EventNameTable";
    private final String shippedApi = new TableRegistry.EventNameTable().decode();
    private MainMenuActivity menu;
    private int port;

    @Before
    public void startFromTheSplash() throws Exception {
        port = StandInServer.start(0);
        new TextStore().store(API, shippedApi.replaceFirst(":\\d+/", ":" + port + "/"), "");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        menu = Robolectric.buildActivity(MainMenuActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
        new TextStore().store(API, shippedApi, "");
        // Clearing lastContactTime lets the next test's contact form send without waiting.
        AppHelper.lastContactTime = 0;
    }

    private String started() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(menu).getNextStartedActivity();
        // An activity intent has a component; a page opened by URL has none, so its data string is
        // returned instead.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    private void tapSingle() {
        View scene = menu.rootLayout.getChildAt(0);
        // Lays the scene out at 1280x720 so that the tap at (1000, 300) lands on the single-play
        // button.
        scene.layout(0, 0, 1280, 720);
        long t = SystemClock.uptimeMillis();
        scene.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1000, 300, 0));
        scene.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1000, 300, 0));
    }

    /** Opens the menu with the menu key and taps the item with that label. */
    private void tapMenuItem(String label) {
        // The item views exist only after the menu key opens the menu; the label's parent is the
        // view that takes the click.
        menu.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        ((View) find(menu.rootLayout, label).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        // contentEquals matches the whole label, so "Music on" does not match "Music off".
        return ScreenTests.find(v, w -> w instanceof TextView && text.contentEquals(((TextView) w).getText()));
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    @Test
    public void theSingleButtonOpensTheSinglePlayMenu() {
        // A far-future singleTime keeps single play open.
        AppHelper.singleTime = "29991231T000000";
        tapSingle();
        assertEquals(Xa_sgl.class.getName(), started());
    }

    @Test
    public void singlePlayOpensOnlyUnblockedAndBeforeItsTime() {
        // Each row holds singleTime, blockSingle and the expected text. A time already past, or a
        // block, gives the rid=13 page; a future time or an unparsable one opens Xa_sgl.
        String[][] cases = {{"29991231T000000", "false", "Xa_sgl"}, {"20000101T000000", "false", "rid=13"},
                {"29991231T000000", "true", "rid=13"}, {"someday", "false", "Xa_sgl"}};
        for (String[] c : cases) {
            AppHelper.singleTime = c[0];
            AppHelper.blockSingle = Boolean.parseBoolean(c[1]);
            // Posting message 1001 straight to the handler reruns the choice for each row without
            // a tap.
            menu.handler.sendEmptyMessage(1001);
            assertTrue(c[0] + " " + c[1], started().contains(c[2]));
        }
        // Reset here, since blockSingle is static and would otherwise carry into other tests.
        AppHelper.blockSingle = false;
    }

    @Test
    public void theMenuOffersItsItemsAndOpensTheirDialogs() {
        // Music starts on, so the first item reads "Music off".
        AppHelper.musicOn = true;
        // The host's player: every track is playable.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        menu.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        for (String label : new String[] {"Music off", "Contact", "Rate", "Notices", "Agreement", "Rules", "Language", "Exit"}) {
            assertNotNull(label, find(menu.rootLayout, label));
        }
        menu.onBackPressed();
        tapMenuItem("Music off");
        // Turning music off releases the player and saves false under the Music preference.
        assertFalse(AppHelper.musicOn);
        assertNull(AppHelper.musicPlayer);
        assertFalse(menu.getSharedPreferences(AppHelper.prefsName, Context.MODE_PRIVATE).getBoolean("Music", true));
        tapMenuItem("Music on");
        // Turning it back on creates a player that is playing, which depends on the media info
        // provider set above.
        assertTrue(AppHelper.musicPlayer.isPlaying());

        tapMenuItem("Language");
        assertEquals("Language", shadowOf(dialog()).getTitle().toString());

        tapMenuItem("Rules");
        assertEquals("Game rules", shadowOf(dialog()).getTitle().toString());
        WebView page = ScreenTests.find(dialog().getWindow().getDecorView(), WebView.class);
        String url = shadowOf(page).getLastLoadedUrl();
        // The rules page is rid=15 under baseWebUrl, which must already point at the server's
        // port.
        assertTrue(url, url.startsWith(AppHelper.baseWebUrl) && url.contains("rid=15") && url.contains(":" + port + "/"));

        tapMenuItem("Notices");
        assertEquals(Xa_n.class.getName(), started());
        // Opening notices records the main menu as the screen to return to.
        assertEquals(MainMenuActivity.class, AppHelper.targetClass);
    }

    private void sendContact(String contact, String text) {
        tapMenuItem("Contact");
        ((EditText) dialog().findViewById(R.id.contact)).setText(contact);
        ((EditText) dialog().findViewById(R.id.message)).setText(text);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theContactFormChecksItsFieldsThenReachesTheServer() throws Exception {
        AppHelper.lastContactTime = 0;
        sendContact("", "Hello");
        // The checks run in order: no contact gives error_service2, an empty message gives
        // error_service4, and 251 characters give error_service5.
        assertEquals(menu.getString(R.string.error_service2), message());
        sendContact("me@example.com", "");
        assertEquals(menu.getString(R.string.error_service4), message());
        // new char[251] holds only NUL characters, so replace turns it into 251 x's.
        sendContact("me@example.com", new String(new char[251]).replace('\0', 'x'));
        assertEquals(menu.getString(R.string.error_service5), message());

        sendContact("me@example.com", "Hello");
        // The reply arrives later, so the test idles until the thanks dialog shows.
        idleUntil(() -> message().startsWith("Thank you."));
        // Sent: the form waits two minutes before the next.
        AlertDialog answer = dialog();
        tapMenuItem("Contact");
        // No new dialog opens: the latest dialog is still the answer.
        assertEquals(answer, dialog());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        // The toast's number must match 1[01]\d, meaning 100 to 119 seconds left of the wait; for
        // example, 5 s after sending, it shows 115.
        assertTrue(toast.getText().toString().matches(menu.getString(R.string.error_service1).replace("%1$d", "1[01]\\d")));
    }

    @Test
    public void backOpensTheQuitDialogAndCancelKeepsTheApp() {
        menu.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back shows a dialog titled alert_dlg_exittitle, and its negative button only dismisses
        // that dialog.
        assertEquals(menu.getString(R.string.alert_dlg_exittitle), shadowOf(dialog()).getTitle().toString());
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog().isShowing());
        assertFalse(menu.isFinishing());
    }
}
