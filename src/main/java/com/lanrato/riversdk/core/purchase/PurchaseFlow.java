package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.DeliverResult;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * The publisher's side of a purchase: the SDK order before the store is asked, and the delivery
 * of what the store charged, in the purchase and in resupply.
 */
public interface PurchaseFlow {

    /**
     * The callback receives the order with the SDK order id, which the store is then asked to
     * charge.
     */
    void getOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails,
                    Bundle extras, PurchaseCallback<OrderInfo> callback);

    void deliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData purchase, Bundle extras,
                 PurchaseCallback<DeliverResult> callback);

    /** The delivery request's fields for a stored order and its purchase, without the URL. */
    Map<String, String> buildDeliverParams(OrderInfo orderInfo, StorePurchaseData purchase);

    /**
     * The URL is chosen per platform and kept apart from the fields.
     */
    String getDeliverUrl(PlatformInfo.Platform platform);
}
