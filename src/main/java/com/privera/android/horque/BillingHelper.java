/*
 * Wraps the store's in-app billing service for in-app items. startSetup binds to the service and
 * checks billing support; after that, the query, purchase and consume calls talk to the bound
 * service synchronously on the caller's thread. Each of those calls first claims the single
 * in-progress slot through startAsync, and finish releases it and hands the result to the listener
 * on the main looper, so one operation runs at a time. The purchase flow instead ends in
 * handleActivityResult, which the activity must forward its results to. dispose unbinds and
 * silences results still queued.
 */
package com.privera.android.horque;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing through the store's billing service (IAB v3, in-app items). Store calls run at once;
 * their results reach the listeners through the main looper, and the call counts as in progress until
 * then. A purchase counts only if its signature verifies against the public key given here.
 */
public class BillingHelper {
    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryLoaded(BillingResult result, Inventory inv);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface ConsumeListener {
        void onConsumed(Purchase purchase, BillingResult result);
    }

    /**
     * Receives the purchases in the order given and one result per purchase, at the same index.
     */
    public interface ConsumeAllListener {
        void onAllConsumed(List<Purchase> purchases, List<BillingResult> results);
    }

    /**
     * Billing API version and item type sent with every service call.
     */
    static final int API = 3;
    static final String INAPP = "inapp";
    /**
     * UNAVAILABLE matches the store's own code 3 ("Billing unavailable"); the negative codes come
     * only from this helper, so BillingResult.toString prints no description for them.
     */
    static final int UNAVAILABLE = 3, REMOTE_EXCEPTION = -1001, BAD_RESPONSE = -1002, VERIFICATION_FAILED = -1003,
            SEND_INTENT_FAILED = -1004, USER_CANCELLED = -1005, UNKNOWN_RESPONSE = -1006, MISSING_TOKEN = -1007;

    final Context context;
    final String publicKey;
    /**
     * finish posts here, so query and consume listeners run on the main thread whichever thread
     * started the operation.
     */
    final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Set on connect and cleared on disconnect or dispose; the operations reach it only after
     * startAsync has checked setupDone.
     */
    IInAppBillingService service;
    ServiceConnection connection;
    /**
     * asyncInProgress is cleared by finish's posted runnable or by handleActivityResult, not when
     * the store call returns.
     */
    boolean setupDone, disposed, asyncInProgress;
    String asyncOperation = "";
    /**
     * Request code of the last launched purchase flow; handleActivityResult accepts only results
     * bearing it.
     */
    int requestCode;
    PurchaseListener purchaseListener;

    public BillingHelper(Context ctx, String base64PublicKey) {
        // Holds the application context, so the helper and its service binding do not keep the
        // passed activity alive.
        context = ctx.getApplicationContext();
        publicKey = base64PublicKey;
    }

    public void startSetup(final SetupListener listener) {
        // Setup can start once per helper: a pending binding (connection set) counts as started
        // even before setupDone.
        if (setupDone || connection != null) {
            throw new IllegalStateException("Billing helper is already set up.");
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, and its listener is never
                // called.
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onSetupFinished(new BillingResult(UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                int response;
                try {
                    response = service.isBillingSupported(API, context.getPackageName(), INAPP);
                } catch (Exception e) {
                    response = REMOTE_EXCEPTION;
                }
                // Any failed support check, including an exception mapped to REMOTE_EXCEPTION,
                // leaves setupDone false, so every later operation throws in startAsync.
                if (response != 0) {
                    listener.onSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
                    return;
                }
                setupDone = true;
                listener.onSetupFinished(new BillingResult(0, "Setup successful."));
            }

            @Override
            public void onNullBinding(ComponentName name) {
                // A null binding becomes a null binder, which asInterface turns into null and so
                // into the UNAVAILABLE result above.
                onServiceConnected(name, null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        // bindService needs an explicit intent, so the store's package is pinned on it.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        boolean bound;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        // A refused or forbidden binding is reported as UNAVAILABLE before startSetup returns;
        // connection is cleared so startSetup may be called again.
        if (!bound) {
            connection = null;
            listener.onSetupFinished(new BillingResult(UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    /**
     * Can run at any time and more than once; once disposed is set, queued listener calls are
     * dropped and a late connection is ignored.
     */
    public void dispose() {
        setupDone = false;
        disposed = true;
        if (connection != null) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                // already unbound by the system
            }
        }
        connection = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * Claims the single operation slot and throws instead of queueing, so callers must wait for
     * the previous listener before starting another.
     */
    void startAsync(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("Billing helper is not set up. Can't perform " + operation + ".");
        }
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start " + operation + " because " + asyncOperation + " is in progress.");
        }
        asyncInProgress = true;
        asyncOperation = operation;
    }

    /** Ends the async call and runs its listener call on the main looper (dropped once disposed). */
    void finish(final Runnable call) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // The slot is released inside the posted runnable, so a listener may start the
                // next operation from its callback, while a caller before the post runs still
                // finds it busy.
                asyncInProgress = false;
                if (!disposed) {
                    call.run();
                }
            }
        });
    }

    /**
     * RESPONSE_CODE may arrive as any Number; a missing code counts as OK and any other type as
     * BAD_RESPONSE. Example: Long 7 gives 7, null gives 0, the string "7" gives -1002.
     */
    static int responseCode(Object code) {
        return code instanceof Number ? ((Number) code).intValue() : code == null ? 0 : BAD_RESPONSE;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final InventoryListener listener) {
        // The store calls run here before this method returns; only the listener call is deferred.
        startAsync("refresh inventory");
        final Inventory inv = new Inventory();
        BillingResult r;
        try {
            r = queryPurchases(inv);
            // SKU details are fetched only when the owned-items query succeeded and were asked
            // for; the listener still gets whatever the inventory holds after an error.
            if (r.isSuccess() && querySkuDetails) {
                r = querySkuDetails(inv, moreSkus);
            }
        } catch (org.json.JSONException e) {
            r = new BillingResult(BAD_RESPONSE, "Error parsing inventory: " + e);
        } catch (Exception e) {
            r = new BillingResult(REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
        }
        final BillingResult result = r;
        finish(new Runnable() {
            @Override
            public void run() {
                listener.onInventoryLoaded(result, inv);
            }
        });
    }

    @SuppressWarnings("deprecation")
    BillingResult queryPurchases(Inventory inv) throws Exception {
        String token = null;
        // Pages through owned items, repeating with each reply's continuation token until it is
        // null or empty.
        do {
            Bundle owned = service.getPurchases(API, context.getPackageName(), INAPP, token);
            int response = responseCode(owned.get("RESPONSE_CODE"));
            List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // A page missing either list fails with BAD_RESPONSE even when its code is 0.
            if (response != 0 || data == null || signatures == null) {
                return new BillingResult(response != 0 ? response : BAD_RESPONSE, "Error querying owned items.");
            }
            for (int i = 0; i < data.size(); ++i) {
                // Purchases whose signature does not verify are left out without an error; a later
                // purchase of the same SKU replaces the earlier one in the map.
                if (verify(publicKey, data.get(i), signatures.get(i))) {
                    Purchase p = new Purchase(data.get(i), signatures.get(i));
                    inv.purchases.put(p.getSku(), p);
                }
            }
            token = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (token != null && token.length() > 0);
        return new BillingResult(0, "Inventory refresh successful.");
    }

    @SuppressWarnings("deprecation")
    BillingResult querySkuDetails(Inventory inv, List<String> moreSkus) throws Exception {
        // Starts from the owned SKUs and appends the extra ones in order, skipping duplicates.
        ArrayList<String> skus = new ArrayList<String>(inv.purchases.keySet());
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        // Asks in batches of at most 20. For example, 45 SKUs give requests for 0–19, 20–39 and
        // 40–44; an empty list sends nothing and succeeds.
        for (int i = 0; i < skus.size(); i += 20) {
            Bundle ask = new Bundle();
            ask.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus.subList(i, Math.min(i + 20, skus.size()))));
            Bundle details = service.getSkuDetails(API, context.getPackageName(), INAPP, ask);
            List<String> list = details.getStringArrayList("DETAILS_LIST");
            // Only a missing DETAILS_LIST fails, with its code or BAD_RESPONSE when that is 0;
            // details from earlier batches stay in the inventory.
            if (list == null) {
                int response = responseCode(details.get("RESPONSE_CODE"));
                return new BillingResult(response != 0 ? response : BAD_RESPONSE, "Error querying SKU details.");
            }
            for (String json : list) {
                SkuDetails d = new SkuDetails(INAPP, json);
                inv.products.put(d.getProductId(), d);
            }
        }
        return new BillingResult(0, "Inventory refresh successful.");
    }

    @SuppressWarnings("deprecation")
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final PurchaseListener listener,
            String payload) {
        // On success the slot stays taken until handleActivityResult gets the buy screen's result,
        // because no finish is posted for it.
        startAsync("launchPurchaseFlow");
        BillingResult failure;
        try {
            Bundle buy = service.getBuyIntent(API, context.getPackageName(), sku, INAPP, payload);
            int response = responseCode(buy.get("RESPONSE_CODE"));
            PendingIntent intent = buy.getParcelable("BUY_INTENT");
            if (response == 0 && intent != null) {
                // Stored before the buy screen starts, so that its result can be matched.
                this.requestCode = requestCode;
                purchaseListener = listener;
                activity.startIntentSenderForResult(intent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new BillingResult(response != 0 ? response : BAD_RESPONSE, "Unable to buy item " + sku + ".");
        } catch (android.content.IntentSender.SendIntentException e) {
            failure = new BillingResult(SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (Exception e) {
            failure = new BillingResult(REMOTE_EXCEPTION, "Failed to get buy intent: " + e);
        }
        // Every failure path, including a send failure after the listener was stored above, clears
        // it so a stray result is not matched, then reports a null purchase through finish.
        purchaseListener = null;
        final BillingResult result = failure;
        finish(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(result, null);
            }
        });
    }

    /** Takes the buy screen's result; false when it is not the result of this helper's purchase flow. */
    @SuppressWarnings("deprecation")
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        PurchaseListener listener = purchaseListener;
        // False for other request codes or when no purchase flow waits, so the activity can offer
        // every result here first.
        if (requestCode != this.requestCode || listener == null) {
            return false;
        }
        purchaseListener = null;
        // Unlike the other operations, the slot is released and the listener is called directly on
        // the calling thread, not posted.
        asyncInProgress = false;
        BillingResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new BillingResult(BAD_RESPONSE, "Null data in billing activity result.");
        } else {
            Bundle extras = data.getExtras();
            // Missing extras give a null code, which responseCode reads as OK.
            int response = responseCode(extras == null ? null : extras.get("RESPONSE_CODE"));
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // RESULT_OK with code 0 parses and verifies the purchase, RESULT_OK with another code
            // passes that code on, RESULT_CANCELED gives USER_CANCELLED, and any other result code
            // gives UNKNOWN_RESPONSE.
            if (resultCode == Activity.RESULT_OK && response == 0) {
                try {
                    purchase = new Purchase(json, signature);
                    // The parsed purchase reaches the listener even with VERIFICATION_FAILED, so
                    // callers must check the result before granting the item.
                    result = verify(publicKey, json, signature) ? new BillingResult(0, "Success")
                            : new BillingResult(VERIFICATION_FAILED, "Signature verification failed for " + purchase.getSku() + ".");
                } catch (Exception e) {
                    // Null or malformed JSON ends here with a null purchase.
                    result = new BillingResult(BAD_RESPONSE, "Failed to parse purchase data.");
                }
            } else if (resultCode == Activity.RESULT_OK) {
                result = new BillingResult(response, "Problem purchasing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new BillingResult(USER_CANCELLED, "User canceled.");
            } else {
                result = new BillingResult(UNKNOWN_RESPONSE, "Unknown purchase response.");
            }
        }
        listener.onPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
        startAsync("consume");
        final BillingResult result = consume(purchase);
        finish(new Runnable() {
            @Override
            public void run() {
                listener.onConsumed(purchase, result);
            }
        });
    }

    public void consumeAllAsync(List<Purchase> purchases, final ConsumeAllListener listener) {
        startAsync("consume");
        // Copies the list, so the listener gets exactly the purchases consumed; one failed consume
        // does not stop the rest.
        final List<Purchase> ps = new ArrayList<Purchase>(purchases);
        final List<BillingResult> results = new ArrayList<BillingResult>();
        for (Purchase p : ps) {
            results.add(consume(p));
        }
        finish(new Runnable() {
            @Override
            public void run() {
                listener.onAllConsumed(ps, results);
            }
        });
    }

    BillingResult consume(Purchase p) {
        // A null purchase or a missing token fails with MISSING_TOKEN without contacting the
        // store.
        if (p == null || p.getToken() == null || p.getToken().length() == 0) {
            return new BillingResult(MISSING_TOKEN, "Purchase is missing its token: " + p);
        }
        try {
            int response = service.consumePurchase(API, context.getPackageName(), p.getToken());
            return response == 0
                    ? new BillingResult(0, "Successful consume of sku " + p.getSku() + ".")
                    : new BillingResult(response, "Error consuming sku " + p.getSku() + ".");
        } catch (Exception e) {
            return new BillingResult(REMOTE_EXCEPTION, "Error consuming sku " + p.getSku() + ": " + e);
        }
    }

    /** SHA1withRSA check of the purchase JSON against the base64 X.509 RSA key; any failure is "not verified". */
    static boolean verify(String base64PublicKey, String data, String signature) {
        try {
            byte[] key = Base64.decode(base64PublicKey, Base64.DEFAULT);
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)));
            // The data is hashed as its UTF-8 bytes, so the JSON must be passed exactly as the
            // store signed it, which getReceipt keeps.
            s.update(data.getBytes("UTF-8"));
            return s.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
