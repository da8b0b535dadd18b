/*
 * Delegates to PurchaseResult.createOrderInfo, the public route to OrderInfo's package-private
 * constructor, so code outside the model package can make an order.
 */
package com.lanrato.riversdk.core.purchase.factory;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;

public class OrderInfoFactory {

    /** The order orderId for the purchase; productDetails may be null. */
    public static OrderInfo create(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        return PurchaseResult.createOrderInfo(orderId, purchaseInfo, productDetails);
    }
}
