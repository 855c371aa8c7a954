/*
 * Wraps the static BillingService calls in the store's listener-style API. Every answer is posted
 * to the main looper, so each listener runs after its calling method returns. This holds even when
 * the caller is already on the main thread. startSetup sets setupDone and dispose clears it. Buy
 * and consume calls give an error while setupDone is unset. launchPurchaseFlow keeps the request
 * code and listener, gets the purchase synchronously, and posts it back through
 * handleActivityResult. handleActivityResult delivers it once and clears the listener.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.util.Log2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import store.BillingService;

/**
 * The app's wrapper of the store's billing service. Listeners are called on the main thread.
 */
public class BillingClient {
	public static final String ITEM_TYPE_INAPP = "inapp";

	public interface SetupListener {
		void onSetupFinished(BillingResult result);
	}

	public interface InventoryListener {
		void onInventoryReceived(BillingResult result, Inventory inventory);
	}

	public interface PurchaseFinishedListener {
		void onPurchaseFinished(BillingResult result, PendingPurchase pending);
	}

	public interface PurchaseCallback {
		void onConsumeFinished(PendingPurchase pending, BillingResult result);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set by startSetup and cleared by dispose. It gates buying, consuming and the inventory's
	 * result code.
	 */
	private boolean setupDone = false;
	/**
	 * Starts at -1 and holds the last launched flow's code; handleActivityResult only takes
	 * results that match it.
	 */
	private int requestCode = -1;
	private PurchaseFinishedListener purchaseListener = null;

	/**
	 * publicKey is the store's signing key; the stand-in store signs nothing, and the server checks
	 * each purchase in the checkout report.
	 */
	public BillingClient(Context context, String publicKey) {
	}

	public void startSetup(final SetupListener listener) {
		setupDone = true;
		handler.post(() -> listener.onSetupFinished(new BillingResult(BillingService.OK)));
	}

	/**
	 * A name in moreSkus that is null (no value for it in the app) takes the store's pack at the
	 * same place in its list.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final InventoryListener listener) {
		// The query runs synchronously on the calling thread; only the listener call is posted.
		final Inventory inventory = new Inventory();
		// Without setup the inventory is still filled, but it is reported with an error code.
		int code = setupDone ? BillingService.OK : BillingService.ERROR;
		try {
			for (String json : BillingService.getPurchases()) {
				inventory.addPurchase(toPurchase(json));
			}
			List<String> packs = BillingService.listPacks();
			// moreSkus is changed in place, so it must be a list that supports set. For example,
			// [null, "x"] with packs ["p0", "p1"] becomes ["p0", "x"].
			for (int i = 0; querySkuDetails && moreSkus != null && i < moreSkus.size(); i++) {
				if (moreSkus.get(i) == null && i < packs.size()) {
					moreSkus.set(i, packs.get(i));
				}
				String details = BillingService.getDetails(moreSkus.get(i));
				if (details != null) {
					inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, details));
				}
			}
		} catch (JSONException ex) {
			Log2.logException(ex);
			// Purchases and details read before the failure stay in the inventory that is
			// delivered.
			code = BillingService.ERROR;
		}
		final BillingResult result = new BillingResult(code);
		handler.post(() -> listener.onInventoryReceived(result, inventory));
	}

	/**
	 * The store answers at once; its answer comes back through handleActivityResult as a store
	 * screen's result would.
	 */
	public void launchPurchaseFlow(Activity act, String sku, final int requestCode, PurchaseFinishedListener listener) {
		this.requestCode = requestCode;
		purchaseListener = listener;
		final Intent data = new Intent();
		int resultCode = Activity.RESULT_CANCELED;
		try {
			// Without setup the result is treated as no purchase, so the listener hears CANCELLED.
			String json = setupDone ? BillingService.buy(act.getPackageName(), sku) : null;
			if (json != null) {
				data.putExtra("purchase", json);
				resultCode = Activity.RESULT_OK;
			}
		} catch (JSONException ex) {
			Log2.logException(ex);
		}
		final int code = resultCode;
		handler.post(() -> handleActivityResult(requestCode, code, data));
	}

	/**
	 * Returns false when the result is not the purchase flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		// The listener is cleared before it is called, so it may start another flow, and a
		// repeated result returns false.
		PurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		String json = data == null ? null : data.getStringExtra("purchase");
		// Both a cancelled result and a result with no purchase extra count as CANCELLED.
		if (resultCode != Activity.RESULT_OK || json == null) {
			listener.onPurchaseFinished(new BillingResult(BillingService.CANCELLED), null);
			return true;
		}
		try {
			listener.onPurchaseFinished(new BillingResult(BillingService.OK), toPurchase(json));
		} catch (JSONException ex) {
			Log2.logException(ex);
			listener.onPurchaseFinished(new BillingResult(BillingService.ERROR), null);
		}
		return true;
	}

	public void consumePurchase(final PendingPurchase pending, final PurchaseCallback callback) {
		// Only a null token is refused here. Purchases made by toPurchase carry an empty string,
		// not null, when the field is absent.
		int code = setupDone && pending.token != null ? BillingService.consume(pending.token) : BillingService.ERROR;
		final BillingResult result = new BillingResult(code);
		handler.post(() -> callback.onConsumeFinished(pending, result));
	}

	public void dispose() {
		setupDone = false;
		purchaseListener = null;
	}

	private static PendingPurchase toPurchase(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		// The signature is empty and originalJson keeps the raw text. Fields missing from the JSON
		// read as empty strings or 0, by optString, optLong and optInt.
		PendingPurchase p = new PendingPurchase(o.optString("purchaseToken"), json, "");
		p.itemType = ITEM_TYPE_INAPP;
		p.orderId = o.optString("orderId");
		p.packageName = o.optString("packageName");
		p.sku = o.optString("productId");
		p.purchaseTime = o.optLong("purchaseTime");
		p.purchaseState = o.optInt("purchaseState");
		p.developerPayload = o.optString("developerPayload");
		return p;
	}
}
