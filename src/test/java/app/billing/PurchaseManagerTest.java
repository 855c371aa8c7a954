/*
 * Tests PurchaseManager.verifyPurchase and restorePurchases against the server StandInServer
 * starts and the BillingService store. setUp points the settings URL at that server, loads its
 * settings and registers an account; each test then buys and consumes a pack, wraps it as a
 * PendingPurchase and reads the coins passed to the listener and a count kept in shared
 * preferences.
 */
package app.billing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.AppHelper;
import app.xml.DeviceStatus;
import standin.StandInServer;
import store.BillingService;

/** The checkout report of a bought pack against the stand-in server's checkout replies. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {
	private Activity act;
	/**
	 * Slot 0 holds the coins added by the last listener call and slot 1 the total; a test resets
	 * slot 0 itself when it needs to see no call.
	 */
	private final int[] coins = new int[2];
	private final PurchaseManager.CoinsListener listener = (added, total) -> {
		coins[0] = added;
		coins[1] = total;
	};

	@Before
	public void setUp() throws Exception {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.loadSettings(act);
		String port = "127.0.0.1:" + StandInServer.start(0);
		AppHelper.baseEnumUrl1 = AppHelper.baseEnumUrl1.replaceFirst("127\\.0\\.0\\.1:\\d+", port);
		// The checkout URL comes with the server's settings.
		assertEquals("100", DeviceStatus.loadSettings().resultCode);
		AppHelper.accountName = "buyer";
		AppHelper.accountPassword = "secret";
		// Registration needs the account name and password set just above; the server must answer
		// with code 100.
		assertEquals("100", DeviceStatus.register().resultCode);
	}

	@After
	public void tearDown() {
		// Stopped after every test, so each setUp starts its own server.
		StandInServer.stop();
	}

	/** A purchase that the test itself makes bought at the store stand-in, consumed as the app does. */
	private PendingPurchase bought() throws Exception {
		BillingService.payNext();
		JSONObject json = new JSONObject(BillingService.buy(act.getPackageName(), "coins_5"));
		BillingService.consume(json.getString("purchaseToken"));
		PendingPurchase p = new PendingPurchase(json.getString("purchaseToken"), json.toString(), "");
		// The order id, package and sku are set after construction, from the store's JSON and the
		// pack bought.
		p.orderId = json.getString("orderId");
		p.packageName = act.getPackageName();
		p.sku = "coins_5";
		return p;
	}

	private int stored() {
		// The per-user preferences file ends in userId and Ck_Count defaults to 0; the tests
		// expect 1 after a verification that got no answer and 0 once it is settled.
		return act.getSharedPreferences("Avector.Ck." + AppHelper.userId, Context.MODE_PRIVATE).getInt("Ck_Count", 0);
	}

	@Test
	public void creditedOnceThenDropped() throws Exception {
		PurchaseManager manager = new PurchaseManager();
		PendingPurchase purchase = bought();
		// The report claims another pack: the coins of the pack sold under the order count.
		purchase.sku = "coins_80";
		manager.verifyPurchase(act, purchase, false, listener);
		assertEquals(0, stored());
		// Five coins added and a total of five, matching the coins_5 pack sold, not the coins_80
		// claimed.
		assertEquals(5, coins[0]);
		assertEquals(5, coins[1]);

		// 7: the same order again is dropped without coins.
		coins[0] = 0;
		manager.verifyPurchase(act, purchase, false, listener);
		// The repeated report leaves nothing kept for later either.
		assertEquals(0, stored());
		assertEquals(0, coins[0]);
	}

	@Test
	public void keptWithoutAnswerThenRestored() throws Exception {
		String checkoutUrl = AppHelper.googleCheckoutUrl;
		// The checkout URL with -missing appended gets no usable answer, so the purchase is kept
		// and the count becomes 1.
		AppHelper.googleCheckoutUrl = checkoutUrl + "-missing";
		new PurchaseManager().verifyPurchase(act, bought(), false, listener);
		assertEquals(1, stored());

		AppHelper.googleCheckoutUrl = checkoutUrl;
		// With the real URL back, restoring resolves the kept purchase and the count drops to 0.
		new PurchaseManager().restorePurchases(act);
		assertEquals(0, stored());
		// The restored purchase was credited: a new one brings the total to 10.
		new PurchaseManager().verifyPurchase(act, bought(), false, listener);
		// Five coins from the restored purchase plus five from this new one give 10.
		assertEquals(10, coins[1]);
	}
}
