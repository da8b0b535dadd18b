/*
 * An immutable wrapper: the purchase is fixed at construction, may be null, and is embedded in
 * toString for logging.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * The purchase that the payment server has delivered.
 */
public class DeliverResult {

    private final StorePurchaseData purchaseData;

    public DeliverResult(StorePurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }

    public StorePurchaseData getPurchaseData() {
        return purchaseData;
    }

    @Override
    public String toString() {
        return "DeliverResult{purchaseData=" + purchaseData + "}";
    }
}
