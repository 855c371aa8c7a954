// Stand-in for the Play store's in-app billing service behind app.billing. It lists the coin packs
// and answers unpaid: a purchase comes back cancelled, nothing is charged. Only a test's own call to
// payNext() makes the next purchase come back bought; it is then owned until it is consumed.
package store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingService {
	public static final int OK = 0;
	public static final int CANCELLED = 1;
	public static final int UNAVAILABLE = 4;
	public static final int ERROR = 6;
	public static final int NOT_OWNED = 8;

	// The packs on sale, product id and price, in the order of the screen's six buttons.
	private static final String[][] PACKS = { { "coins_1", "$0.99" }, { "coins_5", "$4.99" },
			{ "coins_11", "$9.99" }, { "coins_20", "$17.00" }, { "coins_40", "$33.00" }, { "coins_80", "$64.00" } };

	private static boolean payNext = false;
	private static int orders = 0;
	// Bought and not consumed yet: purchase JSON by token.
	private static final Map<String, String> owned = new LinkedHashMap<String, String>();
	/** The product id of every order bought here, by order id, which the server stand-in checks a report against. */
	private static final Map<String, String> boughtOrders = new HashMap<String, String>();

	private BillingService() {
	}

	/** Test hook only: the next purchase comes back bought. */
	public static synchronized void payNext() {
		payNext = true;
	}

	public static List<String> listPacks() {
		List<String> ids = new ArrayList<String>();
		for (String[] pack : PACKS) {
			ids.add(pack[0]);
		}
		return ids;
	}

	/** The pack's details as JSON, or null when the store does not sell it. */
	public static String getDetails(String productId) throws JSONException {
		for (String[] pack : PACKS) {
			if (pack[0].equals(productId)) {
				return new JSONObject().put("productId", pack[0]).put("type", "inapp").put("price", pack[1])
						.put("title", pack[0]).put("description", pack[0]).toString();
			}
		}
		return null;
	}

	/** The purchase JSON when bought, else null (cancelled). */
	public static synchronized String buy(String packageName, String productId) throws JSONException {
		if (!payNext || getDetails(productId) == null) {
			return null;
		}
		payNext = false;
		orders++;
		long now = System.currentTimeMillis();
		String token = String.format(Locale.US, "%s.%d.%d", productId, now, orders);
		String json = new JSONObject().put("orderId", String.format(Locale.US, "store.%d.%d", now, orders))
				.put("packageName", packageName).put("productId", productId).put("purchaseTime", now)
				.put("purchaseState", 0).put("developerPayload", "").put("purchaseToken", token).toString();
		owned.put(token, json);
		boughtOrders.put(new JSONObject(json).getString("orderId"), productId);
		return json;
	}

	/** The JSON of each purchase owned and not consumed. */
	public static synchronized List<String> getPurchases() {
		return new ArrayList<String>(owned.values());
	}

	public static synchronized int consume(String token) {
		return owned.remove(token) != null ? OK : NOT_OWNED;
	}

	/** The product id that the order bought here, else null. */
	public static synchronized String productOf(String orderId) {
		return boughtOrders.get(orderId);
	}
}
