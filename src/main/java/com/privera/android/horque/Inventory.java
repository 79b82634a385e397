package com.privera.android.horque;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What an inventory query found: the verified owned purchases and the details of the asked SKUs. */
public class Inventory {
    /**
     * Keyed by SKU in insertion order, so each SKU holds one entry and a later entry replaces an
     * earlier one.
     */
    public final Map<String, SkuDetails> products = new LinkedHashMap<String, SkuDetails>();
    final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

    public List<String> getSkus() {
        // A copy, so changing it leaves the inventory alone.
        return new ArrayList<String>(purchases.keySet());
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
