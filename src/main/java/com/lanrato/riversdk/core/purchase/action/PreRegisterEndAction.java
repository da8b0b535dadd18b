/*
 * Marks a completed pre-registration purchase before the chain continues. It gives the purchase a
 * developer payload of "PRE_REGISTER_" plus the current epoch milliseconds. It then registers an
 * order built from the same payload with ResupplyManager and proceeds with the same purchase
 * object. Null input instead ends the chain through the network-error helper with code 20050 and
 * an empty message. The caller therefore sees the localized network-error text with the [10001]
 * prefix.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.factory.OrderInfoFactory;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.ui.ResupplyManager;
import com.lanrato.riversdk.core.purchase.chain.ActionChain;

/**
 * 预注册完成的动作
 * 使用[PRE_REGISTER_时间戳]作为预注册的DeveloperPayload，添加对应订单后流转下一步
 */
public class PreRegisterEndAction extends Action<StorePurchaseData, PurchaseResult<StorePurchaseData>> {

    public static final String ACTION_NAME = "PreRegisterEndAction";

    public PreRegisterEndAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(Action.Chain callback, StorePurchaseData storePurchaseDatas) {
        final ActionChain actionChain = (ActionChain) callback;

        if(storePurchaseDatas == null) {
            String errorMsg="the purchases is invalid!";
            LogHelper.e(ACTION_NAME, errorMsg);
            // Uses the application context of the chain's context for the resource lookup in
            // netErrorCallback.
            Context context = actionChain.contextRef.get().getApplicationContext();

            netErrorCallback(context, actionChain, ACTION_NAME, 20050, "", null);
            return;
        }

        LogHelper.w(ACTION_NAME, "storePurchaseDatas = " + StringUtils.toLogString(storePurchaseDatas));

        // For example, at 1700000000000 ms the payload is "PRE_REGISTER_1700000000000". The same
        // string is used on the purchase and the order, so the two can be matched.
        String developerPayload = "PRE_REGISTER_" + System.currentTimeMillis();
        storePurchaseDatas.setDeveloperPayload(developerPayload);

        // The order is registered before proceed, so it already exists when the next step runs.
        ResupplyManager.getInstance().addOrder(buildOrderInfo(developerPayload, actionChain.purchaseInfo));

        actionChain.proceed(storePurchaseDatas);
    }

    private OrderInfo buildOrderInfo(String developerPayload, PurchaseInfo purchaseInfo) {
        OrderInfo orderInfo = OrderInfoFactory.create(developerPayload, purchaseInfo,null);

        return orderInfo;
    }


}
