package com.welvinor.card.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned or bought item, read from the purchase data JSON of Play billing.
 */
public class PurchaseInfo {
    final String sku;
    final String orderId;
    final String token;

    public PurchaseInfo(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        orderId = o.optString("orderId");
        token = o.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }
}
