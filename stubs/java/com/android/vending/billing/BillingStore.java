// Stand-in for the store's billing service (Google Play, IAB v3) that BillingHelper binds. It answers
// unpaid: no products, no purchases, every buy comes back cancelled, unless a test adds a product
// (addProduct) or approves the pending buy (approve). What the app hands it is kept in public fields.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingStore extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    public final Map<String, String> products = new LinkedHashMap<String, String>(); // sku -> SKU details JSON
    public final Map<String, String[]> owned = new LinkedHashMap<String, String[]>(); // sku -> {JSON, signature, token}
    public final List<String> consumed = new ArrayList<String>(); // tokens consumed, in order
    public String lastSku, lastPayload, lastPackage; // what the last getBuyIntent was handed
    public boolean pending; // a buy intent was handed out for lastSku and awaits approve()
    String[] approved; // the purchase approved for it: {JSON, signature, token}
    final Context context;
    KeyPair keys;

    public BillingStore(Context context) {
        this.context = context;
    }

    /** The intent BillingHelper binds; hand it to ShadowApplication.setComponentNameAndServiceForBindServiceForIntent. */
    public static Intent bindIntent() {
        return new Intent(BIND_ACTION).setPackage(PACKAGE);
    }

    public void addProduct(String sku, String price, String title, String description) {
        try {
            products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
                    .put("title", title).put("description", description).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The user pays for the pending buy: it becomes an owned purchase, signed with the store's own key. */
    public void approve() {
        if (!pending) {
            throw new IllegalStateException("no buy intent to approve");
        }
        pending = false;
        try {
            String token = UUID.randomUUID().toString();
            String json = new JSONObject().put("orderId", "GPA." + token).put("packageName", lastPackage)
                    .put("productId", lastSku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", lastPayload).put("purchaseToken", token).toString();
            if (keys == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                keys = generator.generateKeyPair();
            }
            // The key pair is made on the first approve and kept for this store, so signatures
            // check only against keys.getPublic(), not the app's own Play licence key as on a real
            // device.
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(keys.getPrivate());
            s.update(json.getBytes(StandardCharsets.UTF_8));
            approved = new String[] {json, Base64.encodeToString(s.sign(), Base64.NO_WRAP), token};
            owned.put(lastSku, approved);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The result code the buy screen ends with: RESULT_OK once approved, else RESULT_CANCELED. */
    public int resultCode() {
        return approved != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    /** The data the buy screen hands back for the pending buy: the signed purchase once approved, else cancelled. */
    public Intent buyResult() {
        Intent data = new Intent().putExtra("RESPONSE_CODE", approved != null ? 0 : 1);
        if (approved != null) {
            data.putExtra("INAPP_PURCHASE_DATA", approved[0]).putExtra("INAPP_DATA_SIGNATURE", approved[1]);
        }
        return data;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle out = new Bundle();
        List<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            out.putInt("RESPONSE_CODE", 5);
            return out;
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku));
            }
        }
        out.putInt("RESPONSE_CODE", 0);
        out.putStringArrayList("DETAILS_LIST", details);
        return out;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        lastSku = sku;
        lastPayload = developerPayload;
        lastPackage = packageName;
        approved = null;
        Bundle out = new Bundle();
        int response = !products.containsKey(sku) ? 4 : owned.containsKey(sku) ? 7 : 0;
        out.putInt("RESPONSE_CODE", response);
        pending = response == 0;
        if (pending) {
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage(PACKAGE).putExtra("productId", sku);
            out.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return out;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // continuationToken is ignored: every owned item comes back in one Bundle with no
        // INAPP_CONTINUATION_TOKEN, whereas Play splits long lists into pages.
        ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
        if ("inapp".equals(type)) {
            for (Map.Entry<String, String[]> e : owned.entrySet()) {
                skus.add(e.getKey());
                data.add(e.getValue()[0]);
                signatures.add(e.getValue()[1]);
            }
        }
        Bundle out = new Bundle();
        out.putInt("RESPONSE_CODE", 0);
        out.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        out.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return out;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> e : owned.entrySet()) {
            if (e.getValue()[2].equals(purchaseToken)) {
                owned.remove(e.getKey());
                consumed.add(purchaseToken);
                return 0;
            }
        }
        return 8;
    }
}
