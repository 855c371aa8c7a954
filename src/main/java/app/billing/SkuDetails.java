/*
 * Wraps one product-details JSON string, keeping the raw text for toString and exposing its
 * productId and price.
 */
package app.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String originalJson;

    String price;
    String productId;

    public String getProductId()
    {
        return this.productId;
    }

    public String getPrice()
    {
        return price;
    }

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        JSONObject o = new JSONObject(originalJson);
        // optString returns an empty string for a missing key, so the getters never return null;
        // malformed JSON makes the constructor throw JSONException.
        this.productId = o.optString("productId");
        String type = o.optString("type");
        this.price = o.optString("price");
        String title = o.optString("title");
        String description = o.optString("description");
    }

    public String toString() {
        return "SkuDetails:" + originalJson;
    }
}
