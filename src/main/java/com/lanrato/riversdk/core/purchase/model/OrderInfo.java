/*
 * An OrderInfo copies a PurchaseInfo's fields at construction and adds the SDK orderId, the store
 * product details, a create time and a timestamp. Only orderId, productDetails, createTime and
 * timestamp can change afterwards. toBundle writes the order back under PurchaseInfo's bundle
 * keys, so PurchaseInfo.fromBundle(order.toBundle()) rebuilds the purchase. The one field lost is
 * channelSource, which an order never copies.
 */
package com.lanrato.riversdk.core.purchase.model;

import android.os.Bundle;

import java.io.Serializable;

/**
 * The SDK order made for a purchase before the store is asked to charge it.
 */
public class OrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String orderId;
    private String transId;
    private String userId;
    private String loginAccount;
    private String serverId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String productId;
    private String cpOrderId;
    private String cpProductId;
    private String cpTagCurrency;
    private String cpTagMoney;
    private String cpProductDesc;
    private String remark;
    private int purchaseType;
    private String isReward;
    /**
     * May be null; toBundle then writes null localMoney and localCurrency.
     */
    private PurchaseProductDetails productDetails;
    /**
     * Set by setCreateTime and shown by toString, but not written by toBundle.
     */
    private String createTime;
    /**
     * Null until setTimestamp is called; toBundle writes whatever it holds.
     */
    private String timestamp;

    /**
     * The order for purchaseInfo, whose fields are copied; purchaseInfo may be null.
     */
    OrderInfo(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        this.orderId = orderId;
        this.productDetails = productDetails;
        if (purchaseInfo != null) {
            transId = purchaseInfo.getTransId();
            userId = purchaseInfo.getUserId();
            loginAccount = purchaseInfo.getLoginAccount();
            serverId = purchaseInfo.getServerId();
            roleId = purchaseInfo.getRoleId();
            roleName = purchaseInfo.getRoleName();
            roleLevel = purchaseInfo.getRoleLevel();
            productId = purchaseInfo.getProductId();
            cpOrderId = purchaseInfo.getCpOrderId();
            cpProductId = purchaseInfo.getCpProductId();
            cpTagCurrency = purchaseInfo.getTagCurrency();
            cpTagMoney = purchaseInfo.getTagMoney();
            cpProductDesc = purchaseInfo.getProductDesc();
            remark = purchaseInfo.getRemark();
            purchaseType = purchaseInfo.getPurchaseType();
            isReward = purchaseInfo.isReward();
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * The store carries the SDK order id as the purchase's developer payload.
     */
    public String getDeveloperPayload() {
        // Reads orderId itself, so setOrderId changes the payload too.
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * The order's fields under the keys of PurchaseInfo.fromBundle, with orderId, localMoney,
     * localCurrency (of the product details) and timestamp.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        bundle.putString("transId", transId);
        bundle.putString("userId", userId);
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("serverId", serverId);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("productId", productId);
        bundle.putString("cpOrderId", cpOrderId);
        bundle.putString("cpProductId", cpProductId);
        // The cp-prefixed fields go out under PurchaseInfo's names tagCurrency, tagMoney and
        // productDesc, so fromBundle reads them back. cpOrderId and cpProductId keep their names.
        bundle.putString("tagCurrency", cpTagCurrency);
        bundle.putString("tagMoney", cpTagMoney);
        bundle.putString("productDesc", cpProductDesc);
        bundle.putString("remark", remark);
        // Written with putInt so that fromBundle's getInt reads it; stored as a string, it would
        // read back as 0.
        bundle.putInt("purchaseType", purchaseType);
        bundle.putString("isReward", isReward);
        // The price stays in micros as the store gave it, such as 1990000 for a price of 1.99, and
        // is not converted.
        bundle.putString("localMoney", productDetails == null ? null : productDetails.getPriceMicros());
        bundle.putString("localCurrency", productDetails == null ? null : productDetails.getCurrencyCode());
        bundle.putString("timestamp", timestamp);
        return bundle;
    }

    public String getTransId() {
        return transId;
    }

    public PurchaseProductDetails getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(PurchaseProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "OrderInfo{orderId=" + orderId + ", transId=" + transId + ", userId=" + userId
                + ", loginAccount=" + loginAccount + ", serverId=" + serverId + ", roleId=" + roleId
                + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", productId=" + productId
                + ", cpOrderId=" + cpOrderId + ", cpProductId=" + cpProductId + ", cpTagCurrency=" + cpTagCurrency
                + ", cpTagMoney=" + cpTagMoney + ", cpProductDesc=" + cpProductDesc + ", remark=" + remark
                + ", purchaseType=" + purchaseType + ", isReward=" + isReward + ", productDetails=" + productDetails
                + ", createTime=" + createTime + ", timestamp=" + timestamp + "}";
    }
}
