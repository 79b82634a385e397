/*
 * Tests the in-app purchase flow against the host's fake billing store: availability, price
 * lookup, purchase start and the result delivered through onActivityResult. Each purchase is
 * tracked by the id handed to the engine, and results come back as COMMERCE_* messages.
 */
package com.privera.android.horque;

import static horque.EngineRecord.calls;
import static horque.Host.store;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.IBinder;
import com.android.vending.billing.BillingStore;
import horque.Host;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PurchaseTest extends App {
    static final String AVAILABLE = "SendNativeMessage(COMMERCE_CHECK_AVAILABLE_COMPLETED, ";

    // posts COMMERCE_PURCHASE, returns the purchase id handed to the engine
    static String buy(String sku) {
        post("COMMERCE_PURCHASE", sku);
        // Takes the latest PostNativeResult and strips the 17-character "PostNativeResult(" prefix
        // and the closing parenthesis, leaving only the id.
        String r = calls.stream().filter(c -> c.startsWith("PostNativeResult(")).reduce((a, b) -> b).get();
        return r.substring(17, r.length() - 1);
    }

    void endBuy() {
        // 10001 is the request code the purchase activity was started with, so this result counts
        // as the store's reply to that purchase.
        activity.onActivityResult(10001, store.resultCode(), store.buyResult());
        idle();
    }

    static void bind(IBinder b) {
        // Resolves the billing bind intent to the given binder; passing null makes setup fail.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                BillingStore.bindIntent(), new ComponentName(BillingStore.PACKAGE, "s"), b);
    }

    static String canceled(String id, boolean failed) {
        return "SendNativeMessage(COMMERCE_PURCHASE_CANCELED, " + id + ", " + failed + ")";
    }

    @Test
    public void availabilityPricesAndCancelledPurchase() {
        post("COMMERCE_CHECK_AVAILABLE");
        assertEngineGot(AVAILABLE + "true)");
        store.addProduct("a", "$0.99", "A", "");
        store.addProduct("b", "$1.99", "B", "");
        // Prices come back as sku and price pairs, in the order requested.
        post("COMMERCE_PRODUCT_INFO_REQUEST", 2, "a", "b");
        assertEngineGot("SendNativeMessage(COMMERCE_PRODUCT_INFO_REQUEST_COMPLETED, a, $0.99, b, $1.99)");
        String id = buy("a");
        assertEquals("a", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("productId"));
        endBuy();
        assertEngineGot(canceled(id, false));
    }

    @Test
    public void refusedAndUnverifiedPurchasesCancel() {
        // An unknown sku cancels at once as failed.
        assertEngineGot(canceled(buy("x"), true));
        store.addProduct("a", "$0.99", "A", "");
        String id = buy("a");
        // Even after store.approve(), the result is canceled as failed and nothing is reported as
        // COMPLETED.
        store.approve();
        endBuy();
        assertEngineGot(canceled(id, true));
        assertFalse(calls.toString().contains("COMPLETED"));
    }

    @Test
    public void verifyRedoesFailedSetup() {
        bind(null);
        Host.launch(Host.launcherIntent());
        post("COMMERCE_CHECK_AVAILABLE");
        assertEngineGot(AVAILABLE + "false)");
        bind(store);
        // Verification redoes the billing setup, so availability turns true once a working binder
        // is bound.
        post("VERIFY_GOOGLE_IABHELPER");
        post("COMMERCE_CHECK_AVAILABLE");
        assertEngineGot(AVAILABLE + "true)");
    }

    @Test
    public void skuDetailsMissingKeysEmpty() throws Exception {
        SkuDetails d = new SkuDetails("inapp", "{\"productId\":\"a\"}");
        assertEquals("a", d.getProductId());
        // A JSON entry without a price key gives an empty string.
        assertEquals("", d.getPrice());
    }
}
