/*
 * Tests SplashActivity under Robolectric in three ways: the network path to the main menu, reading
 * the saved language at start, and moving an old preferences file into the current one. The first
 * test runs StandInServer on a free port and points the stored API text at it. It then polls until
 * the splash starts its next activity. Every test ends in tearDown, which stops the server and
 * stores the decoded API text again, so one test's port never leaks into the next.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.core.AppHelper;
import app.secrets.TableRegistry;
import app.secrets.TextStore;
import standin.StandInServer;

/** J1: the splash, as the launcher starts it, with the stand-in server on a free port. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SplashActivityTest {

    private static final String API = "EventNameTable";
    /**
     * Decoded once for each test instance, since JUnit builds a new instance per test; tearDown
     * writes this value back.
     */
    private final String shippedApi = new TableRegistry.EventNameTable().decode();

    @After
    public void tearDown() {
        StandInServer.stop();
        // Puts back the decoded value that the first test overwrote with a loopback port, even
        // when that test failed.
        new TextStore().store(API, shippedApi, "");
    }

    private static Intent nextStarted(ActivityController<SplashActivity> splash) throws InterruptedException {
        Intent next = null;
        // Polls at most 1000 times, 20 ms apart, so it gives up after about 20 seconds and returns
        // null. Idling the main looper on each pass lets the splash's posted work run between
        // real-time sleeps.
        for (int i = 0; i < 1000 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void splashLoadsTheServersSettingsThenOpensTheMainMenu() throws Exception {
        int port = StandInServer.start(0);
        // Only the first run of a colon, digits and slash is rewritten, so ":80/" becomes ":" +
        // port + "/" and the rest of the text is left alone.
        new TextStore().store(API, shippedApi.replaceFirst(":\\d+/", ":" + port + "/"), "");
        // Cleared first, so the later contains check proves this start added the welcome text
        // rather than an earlier test.
        AppHelper.marqueeTexts.clear();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextStarted(splash);
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        assertTrue(AppHelper.marqueeTexts.contains("Welcome to the tables"));
    }

    @Test
    public void theSavedLanguageAppliesAtTheNextStart() {
        Context c = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).create();
        // With no "Language" saved in the app's prefs, the asserted value after create is 2.
        assertEquals(2, AppHelper.currentLanguage);
        c.getSharedPreferences(AppHelper.prefsName, Context.MODE_PRIVATE).edit().putInt("Language", 1).apply();
        Robolectric.buildActivity(SplashActivity.class).create();
        assertEquals(1, AppHelper.currentLanguage);
    }

    @Test
    public void anOldProfileMovesToTheNewPrefsOnce() {
        Context c = RuntimeEnvironment.getApplication();
        SharedPreferences old = c.getSharedPreferences("Avector.ITWTexasHoldemHD", Context.MODE_PRIVATE);
        old.edit().putLong("SinglePoint", 4321L).putString("SingleNickname", "Ann").putLong("LoginCount", 7L).apply();
        Robolectric.buildActivity(SplashActivity.class).create();
        SharedPreferences now = c.getSharedPreferences(AppHelper.prefsName, Context.MODE_PRIVATE);
        // Numeric records are stored as strings, so they are read back through AppHelper.decodeId
        // and compared as longs.
        assertEquals(4321L, AppHelper.decodeId(now.getString("Record_Point", "")));
        assertEquals(7L, AppHelper.decodeId(now.getString("Record_LoginCount", "")));
        assertEquals("Ann", now.getString("Record_Nickname", ""));
        assertTrue(now.getBoolean("NewProfile", false));
        assertFalse(old.contains("SinglePoint"));

        // Once moved, a later start leaves the old file alone.
        old.edit().putLong("SinglePoint", 99L).apply();
        // This start sees the new profile already in place and leaves the 99 in the old file,
        // which the next two assertions check.
        Robolectric.buildActivity(SplashActivity.class).create();
        assertEquals(4321L, AppHelper.decodeId(now.getString("Record_Point", "")));
        assertTrue(old.contains("SinglePoint"));
    }
}
