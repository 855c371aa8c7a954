package com.ralvenex.itw.itwtexasholdemhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.AppHelper;
import app.secrets.StringTables;
import app.util.Log2;

/** The base's touch path: a tap on a hotspot of the main menu's scene reaches the screen's Handler. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class BaseScreenTest {

    @Before
    public void setUp() {
        // What the splash leaves for the screens after it.
        Log2.init(RuntimeEnvironment.getApplication());
        Log2.resources = RuntimeEnvironment.getApplication().getResources();
        AppHelper.prefsName = new StringTables.EncodedText67().text();
        AppHelper.adMediationType = 9;
        AppHelper.decodeOptions = new BitmapFactory.Options();
        AppHelper.menuImages.loadPackage("scene.pkg");
    }

    private static void touch(BaseScreen screen, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void aTapOnTheLoginButtonOpensTheLoginScreen() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        BaseScreen screen = (BaseScreen) menu.rootLayout.getChildAt(0);
        screen.layout(0, 0, 1280, 720);
        // Outside every hotspot nothing is sent.
        touch(screen, MotionEvent.ACTION_DOWN, 640, 650);
        touch(screen, MotionEvent.ACTION_UP, 640, 650);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(menu).getNextStartedActivity());
        // The login button (tag 1002) at (100, 210).
        touch(screen, MotionEvent.ACTION_DOWN, 120, 230);
        touch(screen, MotionEvent.ACTION_UP, 120, 230);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(Xa_lg.class.getName(), next.getComponent().getClassName());
    }
}
