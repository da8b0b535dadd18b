// Stand-in for the Google Play store behind BillingClient (not part of the real library): its
// catalog, the purchases owned and not yet consumed, and the consumed ones. A purchase flow ends
// unpaid (the user did not pay) unless a test's own call to payNextPurchase set it paid.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class StoreStandIn {
    static final Map<String, ProductDetails> catalog = new ConcurrentHashMap<>();
    static final List<Purchase> owned = new CopyOnWriteArrayList<>();
    static final List<Purchase> consumed = new CopyOnWriteArrayList<>();
    private static boolean payNext;
    private static int orderCount;

    private StoreStandIn() {
    }

    public static void addProduct(String productId, String productType, long priceMicros, String currencyCode) {
        catalog.put(productId, new ProductDetails(productId, productType, priceMicros, currencyCode));
    }

    /** The next purchase flow is paid. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    public static List<Purchase> owned() {
        return new ArrayList<>(owned);
    }

    public static List<Purchase> consumed() {
        return new ArrayList<>(consumed);
    }

    public static synchronized void reset() {
        catalog.clear();
        owned.clear();
        consumed.clear();
        payNext = false;
    }

    /** The paid purchase of the flow, or null when the flow ends unpaid. */
    static synchronized Purchase pay(String packageName, ProductDetails product, String obfuscatedAccountId)
            throws JSONException {
        if (!payNext) {
            return null;
        }
        payNext = false;
        orderCount++;
        JSONObject json = new JSONObject();
        json.put("orderId", "GPA.0000-0000-0000-" + (10000 + orderCount));
        json.put("packageName", packageName);
        json.put("productId", product.getProductId());
        json.put("purchaseTime", System.currentTimeMillis());
        json.put("purchaseState", 0);
        json.put("purchaseToken", "token-" + orderCount + "-" + product.getProductId());
        json.put("obfuscatedAccountId", obfuscatedAccountId == null ? "" : obfuscatedAccountId);
        json.put("quantity", 1);
        String text = json.toString();
        // The signature is only a hash of the JSON, so a check against a Play public key fails.
        Purchase purchase = new Purchase(text, Integer.toHexString(text.hashCode()));
        owned.add(purchase);
        return purchase;
    }
}
