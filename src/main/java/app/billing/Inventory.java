/*
 * Gathers, by product id, the details and purchases that BillingClient collects. A second entry
 * with the same id replaces the first, and an unknown id gives null. The add methods are
 * package-private, so only code in this package fills an inventory.
 */
package app.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The store's pack details and the purchases owned, by product id.
 */
public class Inventory {
	private final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
	private final Map<String, PendingPurchase> purchases = new HashMap<String, PendingPurchase>();

	public SkuDetails getSkuDetails(String sku) {
		return details.get(sku);
	}

	public PendingPurchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	void addSkuDetails(SkuDetails d) {
		details.put(d.getProductId(), d);
	}

	void addPurchase(PendingPurchase p) {
		purchases.put(p.sku, p);
	}
}
