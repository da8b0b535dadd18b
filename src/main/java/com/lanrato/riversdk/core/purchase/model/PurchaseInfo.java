/*
 * Fields are set only by fromBundle, except channelSource, which also has a setter; everything
 * else is read-only through getters. Keys missing from the bundle leave strings null and
 * purchaseType 0. No field is validated here; BasePurchaseRequestUtils.checkPurchaseInfo is what
 * reports empty ones. The class is Serializable with a fixed serialVersionUID.
 */
package com.lanrato.riversdk.core.purchase.model;

import android.os.Bundle;

import java.io.Serializable;

/**
 * One purchase as the game asks for it, with the user and role it is for.
 */
public class PurchaseInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    private String loginAccount;
    private String serverId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String productId;
    private String cpOrderId;
    private String cpProductId;
    private String tagCurrency;
    private String tagMoney;
    private String productDesc;
    private String remark;
    private int purchaseType;
    /** SDK transaction id of this purchase. */
    private String transId;
    /** "1" for a pre-registration reward. */
    private String isReward;
    /** Where the purchase was chosen, e.g. "thirdPage". */
    private String channelSource;

    /**
     * The purchase from the game's purchase params (serverId, roleId, roleName, roleLevel,
     * productId, cpOrderId, cpProductId, tagCurrency, tagMoney, productDesc, remark, purchaseType)
     * and the SDK's (userId, loginAccount, transId, isReward, channelSource).
     */
    public static PurchaseInfo fromBundle(Bundle bundle) {
        // bundle must be non-null. Each key is read on its own, so a partial bundle still yields
        // an object with the rest left null.
        PurchaseInfo info = new PurchaseInfo();
        info.userId = bundle.getString("userId");
        info.loginAccount = bundle.getString("loginAccount");
        info.serverId = bundle.getString("serverId");
        info.roleId = bundle.getString("roleId");
        info.roleName = bundle.getString("roleName");
        info.roleLevel = bundle.getString("roleLevel");
        info.productId = bundle.getString("productId");
        info.cpOrderId = bundle.getString("cpOrderId");
        info.cpProductId = bundle.getString("cpProductId");
        info.tagCurrency = bundle.getString("tagCurrency");
        info.tagMoney = bundle.getString("tagMoney");
        info.productDesc = bundle.getString("productDesc");
        info.remark = bundle.getString("remark");
        // Bundle.getInt gives 0 when the key is absent or holds a non-int value, so a purchaseType
        // passed as a string such as "2" reads as 0.
        info.purchaseType = bundle.getInt("purchaseType");
        info.transId = bundle.getString("transId");
        info.isReward = bundle.getString("isReward");
        info.channelSource = bundle.getString("channelSource");
        return info;
    }

    public String getUserId() {
        return userId;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getProductId() {
        return productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public String getTagCurrency() {
        return tagCurrency;
    }

    public String getTagMoney() {
        return tagMoney;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getRemark() {
        return remark;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public String getTransId() {
        return transId;
    }

    /**
     * Returns the raw string, not a boolean: "1" marks a reward, so compare it as text.
     */
    public String isReward() {
        return isReward;
    }

    public String getChannelSource() {
        return channelSource;
    }

    /**
     * The only setter, so channelSource can be set after fromBundle, for example to "thirdPage".
     */
    public void setChannelSource(String channelSource) {
        this.channelSource = channelSource;
    }

    @Override
    public String toString() {
        // Includes the user and role ids; checkPurchaseInfo logs this string when a field is
        // missing.
        return "PurchaseInfo{userId=" + userId + ", loginAccount=" + loginAccount + ", serverId=" + serverId
                + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", productId=" + productId + ", cpOrderId=" + cpOrderId + ", cpProductId=" + cpProductId
                + ", tagCurrency=" + tagCurrency + ", tagMoney=" + tagMoney + ", productDesc=" + productDesc
                + ", remark=" + remark + ", purchaseType=" + purchaseType + ", transId=" + transId
                + ", isReward=" + isReward + ", channelSource=" + channelSource + "}";
    }
}
