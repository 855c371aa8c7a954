package app.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Xml;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.billing.PendingPurchase;
import app.billing.PurchaseManager;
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
        assertTrue(AppHelper.adCooldowns.stream().anyMatch(c -> c.gameMode == 6 && c.loggedIn && c.limit == 3));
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
    public void onlyAWatchedVideoAddsTheMembersPoints() {
        register("carol", "pw");
        DeviceStatus.login("carol", "pw");
        DeviceStatus.recordStatus(0, 2);
        assertEquals(10000, DeviceStatus.fetchPoints().points);
        DeviceStatus.recordStatus(0, 1);
        assertEquals(10500, DeviceStatus.fetchPoints().points);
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

    private static PendingPurchase bought(String orderId) {
        PendingPurchase purchase = new PendingPurchase("token-" + orderId, "{}", "");
        purchase.orderId = orderId;
        purchase.packageName = "com.ralvenex.itw.itwtexasholdemhd";
        purchase.sku = "coins_11";
        purchase.purchaseTime = 1L;
        return purchase;
    }

    @Test
    public void checkoutReportAddsTheCoinsOnce() {
        register("erin", "pw");
        DeviceStatus.login("erin", "pw");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences pending = activity.getSharedPreferences("Avector.Ck." + AppHelper.userId, 0);
        final int[] coins = {-1, -1};
        PurchaseManager.CoinsListener listener = (added, total) -> {
            coins[0] = added;
            coins[1] = total;
        };
        new PurchaseManager().verifyPurchase(activity, bought("order-1"), false, listener);
        assertEquals(11, coins[0]);
        assertEquals(11, coins[1]);
        assertEquals(0, pending.getInt("Ck_Count", -1));

        coins[0] = -1;
        new PurchaseManager().verifyPurchase(activity, bought("order-1"), false, listener);
        assertEquals(-1, coins[0]);
        assertEquals(0, pending.getInt("Ck_Count", -1));

        StandInServer.stop();
        new PurchaseManager().verifyPurchase(activity, bought("order-2"), false, listener);
        assertEquals(1, pending.getInt("Ck_Count", -1));
        assertEquals("order-2", pending.getString("Ck_od_1", ""));
    }

    @Test
    public void noServerAnswering() {
        StandInServer.stop();
        assertNull(DeviceStatus.login("alice", "secret"));
        assertNull(DeviceStatus.loadSettings());
        assertNull(DeviceStatus.postRequest(0, "key-1", record("1")));
    }
}
