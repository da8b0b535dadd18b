package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.io.Serializable;

/**
 * A purchase as the store reports it: its own order id, the original purchase JSON and the
 * store's signature of it.
 */
public class StorePurchaseData implements Serializable {
    private static final long serialVersionUID = 1L;

    private PlatformInfo.Platform platform;
    private String orderId;
    private String productId;
    /** Carries the SDK order id the purchase was made for. */
    private String developerPayload;
    private String originPurchaseData;
    private String signature;
    /** 1 once the purchase has been consumed. */
    private int consumeStatus;
    private String timestamp;

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getOriginPurchaseData() {
        return originPurchaseData;
    }

    public String getSignature() {
        return signature;
    }

    public void setConsumeStatus(int consumeStatus) {
        this.consumeStatus = consumeStatus;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "StorePurchaseData{platform=" + platform + ", orderId=" + orderId + ", productId=" + productId
                + ", developerPayload=" + developerPayload + ", originPurchaseData=" + originPurchaseData
                + ", signature=" + signature + ", consumeStatus=" + consumeStatus + ", timestamp=" + timestamp + "}";
    }
}
