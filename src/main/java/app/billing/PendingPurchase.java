/*
 * Holds a store purchase as public fields with getters over the same fields, where getProductId
 * reads sku. The no-arg constructor leaves every field null or 0. The three-argument one sets only
 * token, originalJson and signature, and BillingClient sets the rest.
 */
package app.billing;

/**
 * A purchase from the store, kept until it is consumed and reported to the server.
 */
public class PendingPurchase {
	public String itemType;
	public String orderId;
	public String packageName;
	public String sku;
	public long purchaseTime;
	public int purchaseState;
	public String developerPayload;
	public String token;
	public String originalJson;
	public String signature;

	public PendingPurchase() {
	}

	public PendingPurchase(String token, String originalJson, String signature) {
		this.token = token;
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getProductId() {
		return sku;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getToken() {
		return token;
	}

	public String getJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
