/*
 * Shared helpers for the screen tests. afterSplash sets the static AppHelper and Log2 state the
 * splash screen leaves and points the app's server URL at a newly started StandInServer. tap,
 * idleUntil and find drive and inspect screens, and failImage feeds a web view's client a failed
 * image load. All this state is static, so afterSplash must run in each test's setUp before any
 * screen is built, and each test's tearDown stops the server.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Proxy;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.core.AppHelper;
import app.secrets.StringTables;
import app.util.Log2;
import app.xml.DeviceStatus;
import standin.StandInServer;

/** What the screen tests share: the state the splash leaves, a tap, waiting on the main looper, finding a view. */
final class ScreenTests {
    private ScreenTests() {
    }

    /** What the splash leaves for the screens after it, with the stand-in on a free port. */
    static void afterSplash() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Log2.init(app);
        Log2.resources = app.getResources();
        AppHelper.prefsName = new StringTables.EncodedText67().text();
        // loadSettings needs an activity, so a bare one is built just for this call.
        AppHelper.loadSettings(Robolectric.buildActivity(Activity.class).setup().get());
        // The regex replaces the first ":digits/" in the URL with the port StandInServer.start(0)
        // picked, where 0 asks for any free port. For example, ":8080/" becomes ":51234/" when
        // 51234 is the port picked.
        AppHelper.baseEnumUrl1 = AppHelper.baseEnumUrl1.replaceFirst(":\\d+/", ":" + StandInServer.start(0) + "/");
        // The settings are then fetched from that server, and "100" is the result code the tests
        // treat as success.
        assertEquals("100", DeviceStatus.loadSettings().resultCode);
        AppHelper.adMediationType = 9;
        AppHelper.decodeOptions = new BitmapFactory.Options();
        AppHelper.menuImages.loadPackage("scene.pkg");
    }

    /** A tap at (x, y) on the screen's scene, then the main looper runs. */
    static void tap(BaseActivity act, float x, float y) {
        // The screen is laid out at 1280 by 720 before every tap, so the coordinates are always in
        // that scene whatever the window size.
        act.screen.layout(0, 0, 1280, 720);
        long t = SystemClock.uptimeMillis();
        // Down and up share one timestamp and position, giving a tap with no movement or hold.
        act.screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        act.screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the background work that it waits for has answered. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        idleUntil(done, () -> null);
    }

    /** The same, failing with why's text. */
    static void idleUntil(BooleanSupplier done, Supplier<String> why) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 s of real time. The looper is idled without
        // advancing its clock, so delayed messages keep waiting.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(why.get(), done.getAsBoolean());
    }

    /** The first view of that type in v's tree, or null. */
    static <T extends View> T find(View v, Class<T> type) {
        // Casting null gives null, so a missing view returns null rather than throwing.
        return type.cast(find(v, type::isInstance));
    }

    /** The first view in v's tree that matches, or null. */
    static View find(View v, Predicate<View> match) {
        if (match.test(v)) return v;
        // Depth-first, children in order. A view that is not a ViewGroup only tests itself.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /** The web view's page asks for an image that fails as a host lookup (the API 23 error callback). */
    static void failImage(WebView web) {
        // The proxy answers getUrl with the logo URL under the web base, and every other method
        // with false.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(ScreenTests.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
            (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(AppHelper.baseWebUrl + "logo.png") : false);
        // Uses the API 23 onReceivedError signature, so the screen's client sees a host lookup
        // failure for that image.
        shadowOf(web).getWebViewClient().onReceivedError(web, image, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return ""; }
        });
    }
}
