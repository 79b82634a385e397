package com.privera.android.horque;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase as the store reports it: its purchase JSON and the store's signature of it. */
public class Purchase {
    String json;
    String signature;
    String sku;
    String payload;
    String token;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.json = jsonPurchaseInfo;
        this.signature = signature;
        // Invalid JSON throws JSONException.
        JSONObject o = new JSONObject(json);
        // optString yields "" for a missing key.
        sku = o.optString("productId");
        payload = o.optString("developerPayload");
        // "token" is preferred, then "purchaseToken", then "". An empty token makes consume report
        // MISSING_TOKEN.
        token = o.optString("token", o.optString("purchaseToken"));
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return payload;
    }

    /** The purchase JSON exactly as the store sent it. */
    public String getReceipt() {
        return json;
    }

    public String getSignature() {
        return signature;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase:" + json;
    }
}
