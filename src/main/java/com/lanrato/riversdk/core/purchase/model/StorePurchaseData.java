package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A purchase as the store reports it: its own order id, the original purchase JSON and the
 * store's signature of it.
 */
public class StorePurchaseData implements Serializable {
    /**
     * Kept fixed so saved store data stays readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private PlatformInfo.Platform platform;
    private String orderId;
    private String productId;
    /** Carries the SDK order id the purchase was made for. */
    private String developerPayload;
    private String originPurchaseData;
    private String signature;
    private String purchaseToken;
    private long purchaseTime;
    /** 1 once the purchase has been consumed. */
    private int consumeStatus;
    /**
     * Not read from the store JSON; null until setTimestamp.
     */
    private String timestamp;

    /**
     * The purchase the store reported as originPurchaseData (its JSON: orderId, productId,
     * purchaseToken, purchaseTime, and the SDK order id as developerPayload or
     * obfuscatedAccountId) and signed with signature.
     */
    public StorePurchaseData(PlatformInfo.Platform platform, String originPurchaseData, String signature)
            throws JSONException {
        // Parsed first, so bad JSON throws JSONException before any field is set.
        JSONObject json = new JSONObject(originPurchaseData);
        this.platform = platform;
        this.originPurchaseData = originPurchaseData;
        this.signature = signature;
        // optString gives "" for a missing key, and optLong gives 0 for a missing purchaseTime.
        orderId = json.optString("orderId");
        productId = json.optString("productId");
        purchaseToken = json.optString("purchaseToken");
        purchaseTime = json.optLong("purchaseTime");
        developerPayload = json.optString("developerPayload", json.optString("obfuscatedAccountId"));
    }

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

    /**
     * Replaces the parsed payload only; originPurchaseData keeps the store's JSON unchanged.
     */
    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getOriginPurchaseData() {
        return originPurchaseData;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getConsumeStatus() {
        return consumeStatus;
    }

    public void setConsumeStatus(int consumeStatus) {
        this.consumeStatus = consumeStatus;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "StorePurchaseData{platform=" + platform + ", orderId=" + orderId + ", productId=" + productId
                + ", developerPayload=" + developerPayload + ", originPurchaseData=" + originPurchaseData
                + ", signature=" + signature + ", purchaseToken=" + purchaseToken + ", purchaseTime=" + purchaseTime
                + ", consumeStatus=" + consumeStatus + ", timestamp=" + timestamp + "}";
    }
}
