package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * The store: connection, product details, the purchase flow, owned purchases and consumption.
 */
public interface PurchaseHandler {

    /** Key of the purchases consumed, in the map that consumePurchases answers. */
    String CONSUME_SUCCESS_LIST = "CONSUME_SUCCESS_LIST";
    /** Key of the purchases not consumed, each with its PurchaseResult. */
    String CONSUME_FAIL_MAP = "CONSUME_FAIL_MAP";

    /**
     * Prepares the store for the platform's config. The outcome arrives through the callback.
     */
    void init(Context context, PlatformInfo.PlatformConfig config, PurchaseCallback<Integer> callback);

    /**
     * For in-app products. Subscriptions go through querySubsProductDetails.
     */
    void queryProductDetails(Context context, String productId, PurchaseCallback<PurchaseProductDetails> callback);

    void querySubsProductDetails(Context context, String productId, PurchaseCallback<PurchaseProductDetails> callback);

    /** Charges the order's product; the store carries the SDK order id with the purchase. */
    void launchPurchase(Activity activity, OrderInfo orderInfo, PurchaseCallback<StorePurchaseData> callback);

    /**
     * Subscription counterpart of launchPurchase.
     */
    void launchSubsPurchaseFlow(Activity activity, OrderInfo orderInfo, PurchaseCallback<StorePurchaseData> callback);

    /** The purchases owned and not consumed; productId names the purchase that asks. */
    void queryPurchases(Context context, String productId, PurchaseCallback<List<StorePurchaseData>> callback);

    /**
     * On success the callback gets the purchase that was consumed.
     */
    void consumePurchase(Context context, StorePurchaseData purchase, PurchaseCallback<StorePurchaseData> callback);

    /**
     * One call can partly succeed. The answer keys the consumed list under CONSUME_SUCCESS_LIST
     * and the failures under CONSUME_FAIL_MAP.
     */
    void consumePurchases(Context context, List<StorePurchaseData> purchases, PurchaseCallback<Map<String, Object>> callback);

    /**
     * Ends the store connection opened by init.
     */
    void release();
}
