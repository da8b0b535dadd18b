/*
 * Supplies the delivery extras for the DeliverAction step from an order set on this object: the
 * order id plus the product's micro-price and currency code. setOrderInfo has to be called before
 * getBundle, otherwise all three extras are empty strings.
 */
package com.lanrato.riversdk.core.purchase.action.async;

import android.os.Bundle;

import com.lanrato.riversdk.core.purchase.action.DeliverAction;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

/**
 * 处理发货事务
 */
public class DeliverAsyncAction extends DeliverAction {

    public static final String ASYNC_ACTION_NAME = "DeliverAsyncAction";

    /**
     * 包含orderId的订单信息
     */
    private OrderInfo orderInfo;

    public DeliverAsyncAction(String actionName) {
        super(actionName);
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    @Override
    protected Bundle getBundle() {
        Bundle bundle = new Bundle();

        // A missing order or missing product details gives empty strings rather than leaving keys
        // out, so all three keys are always present.
        bundle.putString("orderId", orderInfo == null ? "" : orderInfo.getOrderId());

        PurchaseProductDetails productDetails = orderInfo == null ? null : orderInfo.getProductDetails();
        bundle.putString("localMoney", productDetails == null ? "" : productDetails.getPriceMicros());
        bundle.putString("localCurrency", productDetails == null ? "" : productDetails.getCurrencyCode());

        return bundle;
    }

}
