/*
 * Keeps store product details per product id at two levels, a process-wide concurrent map and a
 * JSON copy in a preferences file, and save writes both together. The two reads are separate: a
 * hit in storage is not copied back into memory, so the caller chooses which level to ask.
 */
package com.lanrato.riversdk.core.purchase.utils;

import android.content.Context;

import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Store product details last queried, in memory and in preferences, for when the store can't be
 * asked.
 */
public class ProductDetailsCache {

    private static final String PREF_FILE = "RIVERSDK_PRODUCT_DETAILS";
    private static final Map<String, PurchaseProductDetails> MEMORY = new ConcurrentHashMap<>();

    public static PurchaseProductDetails getFromMemory(String productId) {
        // The null check comes first because ConcurrentHashMap rejects a null key and would throw
        // instead of returning null.
        return productId == null ? null : MEMORY.get(productId);
    }

    public static PurchaseProductDetails getFromStorage(Context context, String productId) {
        String json = PreferenceUtils.getString(context, PREF_FILE, productId, "");
        // A missing key comes back as the empty default, so both "never saved" and "saved empty"
        // read as a miss.
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonUtils.getGson().fromJson(json, PurchaseProductDetails.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static void save(Context context, String productId, PurchaseProductDetails productDetails) {
        MEMORY.put(productId, productDetails);
        PreferenceUtils.putString(context, PREF_FILE, productId, GsonUtils.getGson().toJson(productDetails));
    }
}
