/*
 * Round-trips AppHelper settings through shared preferences and checks AppHelper.checkAdCooldown.
 * start must run first in each test: it builds an activity, sets up Log2 and sets the preferences
 * name, the default marquee resource and the single-time values that loading and saving rely on.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.secrets.StringTables;
import app.util.Log2;

@RunWith(RobolectricTestRunner.class)
public class AppHelperSettingsTest {
    private static Activity start() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Log2.init(a);
        Log2.resources = a.getResources();
        // The default marquee is android.R.string.ok, so the loaded list is expected to end with
        // that resource's text.
        StringIds.defaultMarquee = android.R.string.ok;
        AppHelper.prefsName = new StringTables.EncodedText67().text();
        // Both the current and the default single-time field get the same text from StringTables.
        AppHelper.singleTime = AppHelper.defaultSingleTime = new StringTables.EncodedText64().text();
        return a;
    }

    /** The marquee and say texts that saveSettings writes come back on the next start, and the one after. */
    @Test
    public void savedTextsComeBackOnLoad() {
        Activity a = start();
        // Both lists are emptied first, so only the texts added here are saved.
        AppHelper.marqueeTexts.clear();
        AppHelper.sayTexts.clear();
        AppHelper.marqueeTexts.addAll(Arrays.asList("first", "second"));
        AppHelper.sayTexts.add("hello");
        AppHelper.saveSettings(a);

        AppHelper.marqueeTexts.clear();
        AppHelper.sayTexts.clear();
        // After loading, the saved marquees come back in order with the resource marquee added
        // after them, and the say text alone.
        AppHelper.loadSettings(a);
        assertEquals(Arrays.asList("first", "second", a.getString(android.R.string.ok)), AppHelper.marqueeTexts);
        assertEquals(Arrays.asList("hello"), AppHelper.sayTexts);

        // The resource marquee, now in the saved list, still shows once.
        AppHelper.saveSettings(a);
        // A second save and load: the resource text, now part of the saved list, must not be added
        // a second time.
        AppHelper.marqueeTexts.clear();
        AppHelper.loadSettings(a);
        assertEquals(Arrays.asList("first", "second", a.getString(android.R.string.ok)), AppHelper.marqueeTexts);
    }

    /** Counted ad shows spaced past the short delay (120 s) reach the limit (2) and start the cooldown. */
    @Test
    public void adShowsPastTheDelayReachTheLimit() {
        Activity a = start();
        AppHelper.loadSettings(a);
        // userId 0 matches the _0 ending of the preference key written below.
        AppHelper.userId = 0;
        // The first counted show for ad type 3 is allowed.
        assertTrue(AppHelper.checkAdCooldown(a, 3, true));
        // The 120 s pass: the stored delay timer ends.
        a.getSharedPreferences(AppHelper.prefsName, Context.MODE_PRIVATE).edit().putLong("advt3_0", System.currentTimeMillis() - 1000).commit();
        // With the stored timer 1000 ms in the past, this counted show reaches the limit and is
        // refused.
        assertFalse(AppHelper.checkAdCooldown(a, 3, true));
        // An uncounted check is refused too, since the cooldown has started.
        assertFalse(AppHelper.checkAdCooldown(a, 3, false));
    }
}
