package app.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Xml;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.AppHelper;
import standin.StandInServer;

/** DeviceStatus against the stand-in server, at the URLs of the shipped settings (on a free port). */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatusTest {
    private int port;

    @Before
    public void setUp() throws Exception {
        AppHelper.loadSettings(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(AppHelper.baseEnumUrl1.startsWith("http://127.0.0.1:"));
        port = StandInServer.start(0);
        AppHelper.baseEnumUrl1 = onPort(AppHelper.baseEnumUrl1);
        AppHelper.googleCheckoutUrl = onPort(AppHelper.googleCheckoutUrl);
    }

    private String onPort(String url) {
        return url.replaceFirst("127\\.0\\.0\\.1:\\d+", "127.0.0.1:" + port);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private void register(String account, String password) {
        AppHelper.accountName = account;
        AppHelper.accountPassword = password;
        assertEquals("100", DeviceStatus.register().resultCode);
    }

    @Test
    public void registerThenLogIn() {
        register("alice", "secret");
        assertEquals("102", DeviceStatus.register().resultCode);

        UserInfoHandler in = DeviceStatus.login("alice", "secret");
        assertEquals("11000", in.resultCode);
        assertEquals(10000, in.points);
        assertTrue(AppHelper.userId > 0);
        assertTrue(AppHelper.loginKey.length() > 0);
        assertEquals("11004", DeviceStatus.login("alice", "wrong").resultCode);
        assertEquals("11003", DeviceStatus.login("nobody", "secret").resultCode);
    }

    @Test
    public void settingsPointTheAppAtTheServer() {
        assertEquals("100", DeviceStatus.loadSettings().resultCode);
        assertEquals("http://127.0.0.1:" + port + "/web/", AppHelper.baseWebUrl);
        assertEquals("http://127.0.0.1:" + port + "/api/checkout", AppHelper.googleCheckoutUrl);
        assertTrue(AppHelper.facebookEnabled);
        assertEquals(30, AppHelper.keepAliveInterval);
        assertEquals(2, AppHelper.adCooldowns.size());
    }

    @Test
    public void serverListOnlyForMembers() {
        assertEquals("-1", DeviceStatus.fetchServerList().resultCode);
        register("bob", "pw");
        DeviceStatus.login("bob", "pw");
        assertEquals("100", DeviceStatus.fetchServerList().resultCode);
        assertEquals(2, AppHelper.gameRecords.size());
        assertEquals(StandInServer.gamePort, AppHelper.gameRecords.get(0).port);
    }

    @Test
    public void rewardedVideoPointsAreHandedOutOnce() {
        register("carol", "pw");
        DeviceStatus.login("carol", "pw");
        DeviceStatus.recordStatus(0, 2);
        assertEquals(0, DeviceStatus.fetchPoints().points);
        DeviceStatus.recordStatus(0, 1);
        assertEquals(500, DeviceStatus.fetchPoints().points);
        assertEquals(0, DeviceStatus.fetchPoints().points);
        assertEquals(500, DeviceStatus.fetchPoints("single-key").points);
    }

    private static Map<String, String> record(String playCount) {
        Map<String, String> record = new LinkedHashMap<>();
        record.put("Nickname", "dan");
        record.put("PlayCount", playCount);
        record.put("UserKey", "key-1");
        return record;
    }

    private static ReplaceHandler sync(int type, Map<String, String> record) throws Exception {
        ReplaceHandler handler = new ReplaceHandler(record);
        Xml.parse(DeviceStatus.postRequest(type, "key-1", record), handler);
        return handler;
    }

    @Test
    public void recordSyncReplaceCodes() throws Exception {
        assertEquals("100", sync(0, record("5")).resultCode);
        Map<String, String> behind = record("2");
        ReplaceHandler ask = sync(0, behind);
        assertEquals("101", ask.resultCode);
        assertEquals(2, ask.replaceFlag);
        assertEquals("5", behind.get("PlayCount"));
        ReplaceHandler silent = sync(0, record("0"));
        assertEquals("101", silent.resultCode);
        assertEquals(3, silent.replaceFlag);
        assertEquals("100", sync(3, record("2")).resultCode);
        assertEquals("100", sync(0, record("2")).resultCode);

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
}
