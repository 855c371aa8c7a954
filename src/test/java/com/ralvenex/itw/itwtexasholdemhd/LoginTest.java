/*
 * Drives the login screen Xa_lg from start to finish. Before each test, the stored API value is
 * pointed at StandInServer's port, the splash runs, the main menu is built from the splash's
 * intent and its login point is tapped. The tests then tap fields and buttons at fixed screen
 * coordinates and read the result from the latest dialog or from the next started activity.
 * tearDown stops the server and writes the shipped API value back, so the rewritten port does not
 * leak into other tests.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import static com.ralvenex.itw.itwtexasholdemhd.ScreenTests.find;
import static com.ralvenex.itw.itwtexasholdemhd.ScreenTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.core.AppHelper;
import app.secrets.TableRegistry;
import app.secrets.TextStore;
import standin.StandInServer;

/** J5: the login screen as the main menu's login button opens it, with the stand-in server on a free port. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LoginTest {

    private static final String API = "EventNameTable";
    /**
     * The decoded shipped value, kept so that tearDown can restore it.
     */
    private final String shippedApi = new TableRegistry.EventNameTable().decode();
    private Xa_lg login;

    @Before
    public void openFromTheMainMenu() throws Exception {
        int port = StandInServer.start(0);
        // Stores the shipped value with its first ":digits/" replaced by the server's port, so
        // requests reach the live server.
        new TextStore().store(API, shippedApi.replaceFirst(":\\d+/", ":" + port + "/"), "");
        // Both fields start empty, which anEmptyFieldIsRefusedBeforeAnyRequest relies on for its
        // missing password.
        AppHelper.accountName = AppHelper.accountPassword = "";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts the menu later, so the test idles until some activity has been
        // started.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // The point (250, 350) on the menu opens Xa_lg, which start asserts.
        tap(menu, 250, 350);
        login = start(menu);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
        new TextStore().store(API, shippedApi, "");
    }

    private static Xa_lg start(BaseActivity from) {
        // Idling first runs posted work, so the started intent is present.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(Xa_lg.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Xa_lg.class, next).setup().get();
    }

    private static void tap(BaseActivity activity, int x, int y) {
        View scene = activity.rootLayout.getChildAt(0);
        // Lays the scene out at the 1280x720 pixels that the mdpi qualifiers give, so the touch
        // coordinates land on the drawn controls.
        scene.layout(0, 0, 1280, 720);
        long t = SystemClock.uptimeMillis();
        scene.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // An UP 50 ms after the DOWN at the same point makes a plain tap.
        scene.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an input field, types the text into its dialog and presses OK. */
    private void type(int y, String text) {
        tap(login, 600, y);
        ((EditText) dialog().getWindow().getDecorView().findFocus()).setText(text);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message() {
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void register() throws InterruptedException {
        tap(login, 400, 455);
        // The first dialog asks for confirmation with the registeraccount text; the second reports
        // success and is then dismissed.
        assertEquals(login.getString(R.string.registeraccount), message());
        press(AlertDialog.BUTTON_POSITIVE);
        idleUntil(() -> message().startsWith("Registered."));
        press(AlertDialog.BUTTON_POSITIVE);
    }

    private String tapLogin() throws InterruptedException {
        tap(login, 940, 360);
        // Waits until no progress dialog is showing, then reports either the started activity's
        // class or the latest dialog's message.
        idleUntil(() -> !(dialog() instanceof android.app.ProgressDialog) || !dialog().isShowing());
        Intent next = shadowOf(login).getNextStartedActivity();
        return next == null ? message() : next.getComponent().getClassName();
    }

    @Test
    public void aRegisteredAccountLogsInToTheMemberHub() throws Exception {
        register();
        assertEquals(Xa_s.class.getName(), tapLogin());
    }

    @Test
    public void aWrongPasswordShowsItsErrorAndTheLoginCanBeTriedAgain() throws Exception {
        register();
        String password = AppHelper.accountPassword;
        // y = 355 is the password field: a wrong password keeps the screen open and shows its
        // error dialog.
        type(355, password + "x");
        assertEquals(login.getString(R.string.error_login_passworderror), tapLogin());
        // Dismissing the error lets a second attempt with the right password reach Xa_s.
        press(AlertDialog.BUTTON_POSITIVE);
        type(355, password);
        assertEquals(Xa_s.class.getName(), tapLogin());
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyRequest() throws Exception {
        type(260, "someone");
        // Only the account is filled, so the password is still empty and no activity starts.
        tap(login, 940, 360);
        assertEquals(login.getString(R.string.alert_dlg_inputaccpwd), message());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rememberedAccountsComeBackOnTheNextStart() throws Exception {
        // Four accounts are saved before registering, so the registered account is the fifth.
        for (int i = 1; i <= 4; i++) AppHelper.saveAccount(login, "old" + i, "pw" + i, true);
        register();
        String account = AppHelper.accountName;
        // Remember password off: the account comes back, its password does not.
        tap(login, 745, 455);
        assertEquals(Xa_s.class.getName(), tapLogin());
        AppHelper.accountName = AppHelper.accountPassword = "";

        // A fresh Xa_lg reads back what the previous login saved.
        login = Robolectric.buildActivity(Xa_lg.class).setup().get();
        Xa_lg.LoginScene scene = (Xa_lg.LoginScene) login.screen;
        scene.readCredentials();
        assertEquals(account, scene.accountText);
        assertEquals("", scene.passwordText);
        // Four accounts kept, the newest first: old1 is gone.
        tap(login, 600, 260);
        Spinner choices = find(dialog().getWindow().getDecorView(), Spinner.class);
        assertEquals(4, choices.getCount());
        assertEquals(account, choices.getItemAtPosition(0));
        assertEquals("old2", choices.getItemAtPosition(3));
    }

    @Test
    public void facebookSignInLogsInAndTheLoginButtonSignsInAgain() throws Exception {
        // The point (640, 516) is the Facebook sign-in, which reaches Xa_s with no fields typed.
        tap(login, 640, 516);
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(Xa_s.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        String account = AppHelper.accountName;

        login = Robolectric.buildActivity(Xa_lg.class).setup().get();
        Xa_lg.LoginScene scene = (Xa_lg.LoginScene) login.screen;
        scene.readCredentials();
        assertEquals(account, scene.accountText);
        // The Facebook sign-in leaves no password to remember, yet the login button still reaches
        // Xa_s with the account alone.
        assertEquals("", scene.passwordText);
        assertEquals(Xa_s.class.getName(), tapLogin());
    }

}
