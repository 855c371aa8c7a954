package app.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.secrets.StringTables;
import app.util.Log2;

@RunWith(RobolectricTestRunner.class)
public class AppHelperSettingsTest {
    /** The marquee and say texts that saveSettings writes come back on the next start. */
    @Test
    public void savedTextsComeBackOnLoad() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Log2.init(a);
        Log2.resources = a.getResources();
        StringIds.defaultMarquee = android.R.string.ok;
        AppHelper.prefsName = new StringTables.EncodedText67().text();
        AppHelper.singleTime = AppHelper.defaultSingleTime = new StringTables.EncodedText64().text();
        AppHelper.marqueeTexts.clear();
        AppHelper.sayTexts.clear();
        AppHelper.marqueeTexts.addAll(Arrays.asList("first", "second"));
        AppHelper.sayTexts.add("hello");
        AppHelper.saveSettings(a);

        AppHelper.marqueeTexts.clear();
        AppHelper.sayTexts.clear();
        AppHelper.loadSettings(a);
        assertEquals(Arrays.asList("first", "second", a.getString(android.R.string.ok)), AppHelper.marqueeTexts);
        assertEquals(Arrays.asList("hello"), AppHelper.sayTexts);
    }
}
