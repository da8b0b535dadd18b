/*
 * Ad-attribution events: purchase totals in US dollars, active days, first purchase and
 * registration.
 */
package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

/**
 * 广告归因相关打点接口(只报给Firebase)
 */
public interface ISDKAdEventHandler {

    void trackNDollars(float userPurchaseAmtUSD);

    void trackUserActiveDays(int activeDays);

    void trackFirstPurchase(PurchaseInfo purchaseInfo);

    void trackSDKRegister(UserType type);
}
