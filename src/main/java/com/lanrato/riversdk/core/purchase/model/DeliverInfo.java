package com.lanrato.riversdk.core.purchase.model;

/**
 * What a delivery step reports: the delivered purchase.
 */
public class DeliverInfo {

    private final StorePurchaseData purchaseData;

    public DeliverInfo(StorePurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }

    public StorePurchaseData getPurchaseData() {
        return purchaseData;
    }

    @Override
    public String toString() {
        return "DeliverInfo{purchaseData=" + purchaseData + "}";
    }
}
