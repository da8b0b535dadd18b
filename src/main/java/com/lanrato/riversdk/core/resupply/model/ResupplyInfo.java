/*
 * Pairs an order record with its store purchase data so the two travel together through a
 * resupply. Equality matches on either key: first the store order ids, then the transaction ids.
 * Two instances are equal if either pair of ids matches.
 */
package com.lanrato.riversdk.core.resupply.model;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

public class ResupplyInfo {
    private OrderInfo orderInfo;
    private StorePurchaseData storePurchaseData;

    public ResupplyInfo() {

    }

    public ResupplyInfo(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        this.orderInfo = orderInfo;
        this.storePurchaseData = storePurchaseData;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setStorePurchaseData(StorePurchaseData storePurchaseData) {
        this.storePurchaseData = storePurchaseData;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public StorePurchaseData getStorePurchaseData() {
        return storePurchaseData;
    }

    /**
     * Example: order ids "A" and "A" with transaction ids "T1" and "T2" are equal. Different or
     * null order ids with transaction ids "T1" and "T1" are also equal. A null field on either
     * side skips that key. A non-ResupplyInfo argument goes to Object.equals, which compares
     * identity and so is false here.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ResupplyInfo)) {
            return super.equals(obj);
        }
        ResupplyInfo other = (ResupplyInfo) obj;
        if (other.getStorePurchaseData() != null
                && storePurchaseData != null) {
            boolean isEqual = storePurchaseData.getOrderId() != null
                    && storePurchaseData.getOrderId().equals(other.getStorePurchaseData()
                            .getOrderId());
            if (isEqual) {
                return true;
            }
        }

        return other.getOrderInfo() != null
                && orderInfo != null
                && orderInfo.getTransId() != null
                &&
                orderInfo.getTransId()
                        .equals(other.getOrderInfo().getTransId());
    }

    @Override
    public String toString() {
        return "ResupplyInfo{" +
               "\norderInfo=" + orderInfo +
               ",\nstorePurchaseData=" + storePurchaseData +
               "\n}";
    }
}
