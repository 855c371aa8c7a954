/*
 * Runs DeviceStatus requests against StandInServer on a free port. setUp loads the app's settings,
 * checks that they point at the local host, starts the server and moves baseEnumUrl1 onto the
 * server's port. tearDown stops the server; noServerAnswering also stops it early, so that every
 * request fails and returns null.
 */
package app.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.AppHelper;
import app.core.StringIds;
import app.secrets.StringTables;
import standin.StandInServer;

/** DeviceStatus against the stand-in server, at the URLs of the shipped settings (on a free port). */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatusTest {
    private int port;

    @Before
    public void setUp() throws Exception {
        StringIds.defaultMarquee = android.R.string.ok;
        AppHelper.prefsName = new StringTables.EncodedText67().text();
        AppHelper.loadSettings(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(AppHelper.googleCheckoutUrl.startsWith("http://127.0.0.1:"));
        // Port 0 lets the server pick a free port, which start returns.
        port = StandInServer.start(0);
        AppHelper.baseEnumUrl1 = onPort(AppHelper.baseEnumUrl1);
    }

    private String onPort(String url) {
        return url.replaceFirst("127\\.0\\.0\\.1:\\d+", "127.0.0.1:" + port);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private static Map<String, String> record(String playCount) {
        // LinkedHashMap keeps the three fields in insertion order.
        Map<String, String> record = new LinkedHashMap<>();
        record.put("Nickname", "dan");
        record.put("PlayCount", playCount);
        record.put("UserKey", "key-1");
        return record;
    }

    @Test
    public void aSavedRecordComesBackByItsKey() {
        // A save returns code 100 and a key; a load by that key returns the saved text, and a load
        // by an unknown key yields code 102.
        MailResponseParser saved = DeviceStatus.transferRecord(true, "dan,1,2,3");
        assertEquals("100", saved.resultCode);
        assertEquals("dan,1,2,3", DeviceStatus.transferRecord(false, saved.key).record);
        assertEquals("102", DeviceStatus.transferRecord(false, "unknown").resultCode);
    }

    @Test
    public void noServerAnswering() {
        StandInServer.stop();
        assertNull(DeviceStatus.login("alice", "secret"));
        assertNull(DeviceStatus.loadSettings());
        assertNull(DeviceStatus.postRequest(0, "key-1", record("1")));
    }

    /** Blank base URLs in a pretty-printed settings reply read as unset, and the rest of the reply applies. */
    @Test
    public void blankBaseUrlsLeaveTheRestOfTheSettings() throws Exception {
        android.util.Xml.parse("<result code=\"100\"><baseenumurl1>\n  </baseenumurl1><baseenumurl2> </baseenumurl2>"
                + "<baseweburl>\n</baseweburl><fblogin>0</fblogin></result>", new SettingsHandler());
        assertEquals("", AppHelper.baseEnumUrl1 + AppHelper.baseEnumUrl2 + AppHelper.baseWebUrl);
        assertFalse(AppHelper.facebookEnabled);
    }
}
