package com.lanrato.riversdk.core.purchase.business;

import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import org.json.JSONObject;

/**
 * Shared handling of a failed purchase request and of a delivery's answer.
 */
public class PurchaseUtil {

    private static final String TAG = "PurchaseUtil";

    /** A request of the purchase that failed: logged and tracked as a failed purchase. */
    public static void handleError(PurchaseInfo purchaseInfo, int code, String msg) {
        LogHelper.w(TAG, "purchase request error code=" + code + " msg=" + msg);
        // Every failure is tracked under the Google Play platform, whatever platform the purchase
        // used.
        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, PlatformInfo.Platform.GOOGLEPLAY, code, msg);
    }

    /**
     * The payment server's answer to a delivery: when it is the account's first purchase
     * ("firstPurchase" 1), the first purchase is tracked for the product.
     */
    public static void handleDeliverResult(JSONObject data) {
        LogHelper.i(TAG, "deliver result " + data);
        if (data != null && data.optInt("firstPurchase") == 1) {
            // Only productId is carried: the tracked PurchaseInfo has every other field null and
            // purchaseType 0.
            Bundle bundle = new Bundle();
            bundle.putString("productId", data.optString("productId"));
            RiverDataMonitor.getInstance().trackFirstPurchase(PurchaseInfo.fromBundle(bundle));
        }
    }
}
