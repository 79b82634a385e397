/*
 * Parses a JSON product description once, when the object is built: the raw text is kept for
 * toString, and productId and price are read with optString, so a missing key gives an empty
 * string.
 */
package com.privera.android.horque;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String json;

    String productId;
    String price;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.json = jsonSkuDetails;
        // Malformed JSON throws JSONException here, so no object is created and no field is set.
        JSONObject o = new JSONObject(this.json);
        productId = o.optString("productId");
        o.optString("type");
        price = o.optString("price");
        o.optString("title");
        o.optString("description");
    }

    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return this.productId;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
