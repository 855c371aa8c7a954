package app.billing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.AppHelper;
import app.xml.DeviceStatus;
import standin.StandInServer;

/** The checkout report of a bought pack against the stand-in server's checkout replies. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {
	private Activity act;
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
		assertEquals("100", DeviceStatus.register().resultCode);
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	private PendingPurchase bought(String orderId) {
		PendingPurchase p = new PendingPurchase("token." + orderId, "{}", "");
		p.orderId = orderId;
		p.packageName = act.getPackageName();
		p.sku = "coins_5";
		return p;
	}

	private int stored() {
		return act.getSharedPreferences("Avector.Ck." + AppHelper.userId, Context.MODE_PRIVATE).getInt("Ck_Count", 0);
	}

	@Test
	public void creditedOnceThenDropped() {
		PurchaseManager manager = new PurchaseManager();
		manager.verifyPurchase(act, bought("order.1"), false, listener);
		assertEquals(0, stored());
		assertEquals(5, coins[0]);
		assertEquals(5, coins[1]);

		// 7: the same order again is dropped without coins.
		coins[0] = 0;
		manager.verifyPurchase(act, bought("order.1"), false, listener);
		assertEquals(0, stored());
		assertEquals(0, coins[0]);
	}

	@Test
	public void keptWithoutAnswerThenRestored() {
		String checkoutUrl = AppHelper.googleCheckoutUrl;
		AppHelper.googleCheckoutUrl = checkoutUrl + "-missing";
		new PurchaseManager().verifyPurchase(act, bought("order.2"), false, listener);
		assertEquals(1, stored());

		AppHelper.googleCheckoutUrl = checkoutUrl;
		new PurchaseManager().restorePurchases(act);
		assertEquals(0, stored());
		// The restored purchase was credited: a new one brings the total to 10.
		new PurchaseManager().verifyPurchase(act, bought("order.3"), false, listener);
		assertEquals(10, coins[1]);
	}
}
