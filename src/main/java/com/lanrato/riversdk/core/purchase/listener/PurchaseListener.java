/*
 * Pairs of start and end callbacks, one pair per purchase step: init, product query, purchase
 * query, order id, in-app purchase, delivery and consume. Each end gets a code and a message
 * alongside what the step produced, such as the product details, the store purchases or the
 * OrderInfo. Consume has a single-purchase form and a list form, so an implementation watching
 * both must override both pairs.
 */
package com.lanrato.riversdk.core.purchase.listener;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * Start and end of each purchase step; code 1 is success. Every method does nothing unless
 * overridden.
 */
public interface PurchaseListener {

    default void initStart(PurchaseInfo purchaseInfo) {
    }

    default void initEnd(int code, String msg, PurchaseInfo purchaseInfo) {
    }

    default void queryProductStart(String productId) {
    }

    default void queryProductEnd(int code, String msg, PurchaseProductDetails productDetails) {
    }

    default void queryPurchaseStart(PurchaseInfo purchaseInfo) {
    }

    default void queryPurchaseEnd(int code, String msg, List<StorePurchaseData> purchases) {
    }

    default void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
    }

    default void getOrderIdEnd(int code, String msg, OrderInfo orderInfo) {
    }

    default void inAppPurchaseStart(OrderInfo orderInfo) {
    }

    default void inAppPurchaseEnd(int code, String msg, StorePurchaseData purchase) {
    }

    default void deliverStart(StorePurchaseData purchase) {
    }

    default void deliverEnd(int code, String msg, StorePurchaseData purchase) {
    }

    default void consumeStart(StorePurchaseData purchase) {
    }

    default void consumeStart(List<StorePurchaseData> purchases) {
    }

    default void consumeEnd(int code, String msg, StorePurchaseData purchase) {
    }

    /**
     * The list form splits the consumed purchases into those that succeeded and a map from each
     * failed purchase to the PurchaseResult explaining it.
     */
    default void consumeEnd(int code, String msg, List<StorePurchaseData> succList,
                            Map<StorePurchaseData, PurchaseResult> failMap) {
    }
}
