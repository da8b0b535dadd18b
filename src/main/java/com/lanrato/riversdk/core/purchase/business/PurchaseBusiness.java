package com.lanrato.riversdk.core.purchase.business;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.PurchaseFlow;

/**
 * A platform's purchase: what the SDK API calls, and the publisher flow its purchases and
 * resupply run through.
 */
public interface PurchaseBusiness extends PurchaseFlow {

    /**
     * Takes a Context rather than an Activity, so it needs no screen to run.
     */
    void init(Context context);

    /**
     * Starts the purchase the game asked for (its params as the game's Pay call gives them); the
     * outcome reaches callback: 1 with productId, or another status with errorCode and msg.
     */
    void startPurchase(Activity activity, Bundle purchaseParams, SDKCallback callback);

    /**
     * Reports the role's server to the payment server, then redelivers the purchases not yet
     * delivered through resupplyBusiness.
     */
    void reportServerInfo(Activity activity, String serverId, String roleId, String roleName,
                          PurchaseBusiness resupplyBusiness);

    void contactCS(Activity activity);
}
