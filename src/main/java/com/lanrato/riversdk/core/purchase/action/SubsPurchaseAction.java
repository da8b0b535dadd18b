/*
 * Runs the subscription purchase step of a purchase chain: it reports the start to the chain's
 * listener, checks the order, then asks the chain's purchase handler to launch the subscription
 * flow for the order. Each outcome of that flow (cancel, error, failure, success, or an exception
 * while launching) is reported once to the listener's inAppPurchaseEnd and then closes the chain
 * through finished or exceptionCallback. On success the store purchase data is also stored as this
 * action's result.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * 处理subs 事务
 */
public class SubsPurchaseAction extends Action<OrderInfo, PurchaseResult<StorePurchaseData>> {

    /**
     * Used as the log tag and as the name handed to finished and exceptionCallback, independently
     * of the actionName given to the constructor.
     */
    public static final String ACTION_NAME = "SubsPurchaseAction";

    public SubsPurchaseAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(Chain chain, OrderInfo orderInfo) {
        LogHelper.i(ACTION_NAME, "launchSubscriptionPurchaseFlow orderInfo:" + StringUtils.toLogString(orderInfo));

        // The cast sits outside the try block, so a chain that is not an ActionChain throws
        // ClassCastException straight to the caller.
        final ActionChain realChain = (ActionChain) chain;
        final PurchaseListener listener = realChain.listener;
        // 开始购买
        if (listener != null) {
            listener.inAppPurchaseStart(orderInfo);
        }
        if (orderInfo == null) {
            String msg = "launchSubscriptionPurchaseFlow error! orderId is null!";
            LogHelper.e(ACTION_NAME, msg);
            if (listener != null) {
                listener.inAppPurchaseEnd(20031, msg, null);
            }
            // A missing order ends the chain with status 0 and code 20031 without contacting the
            // purchase handler.
            realChain.finished(ACTION_NAME, 0, 20031, msg, null);
            return;
        }
        // 购买subs
        try {
            // A context that is not an Activity raises ClassCastException here, which the catch
            // below turns into a 20031 end event and an exceptionCallback.
            Activity activity = (Activity) realChain.contextRef.get();
            realChain.purchaseHandler.launchSubsPurchaseFlow(activity, orderInfo, new PurchaseCallback<StorePurchaseData>() {
                @Override
                public void onCancel() {
                    LogHelper.w(ACTION_NAME, "subsPurchase onCancel!!");
                    if (listener != null) {
                        listener.inAppPurchaseEnd(20031, "CANCEL", null);
                    }
                    // Cancel ends the chain with status -1 and code -1, while the listener still
                    // receives code 20031 as in the other non-success cases.
                    realChain.finished(ACTION_NAME, -1, -1, "CANCEL", null);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> params) {
                    String msg = new StringBuilder().append("subsPurchase onError[").append(realChain.purchaseInfo.getProductId()).append("] statusCode = ").append(statusCode).append(" errorMsg = ").append(errorMsg).toString();
                    LogHelper.w(ACTION_NAME, msg);
                    if (listener != null) {
                        listener.inAppPurchaseEnd(20031, errorMsg, null);
                    }
                    // onError ends with status 2 and forwards the handler's params, whereas
                    // onFailure ends with status 0 and no params.
                    realChain.finished(ACTION_NAME, 2, statusCode, errorMsg, params);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    String msg = new StringBuilder().append("subsPurchase onFailure[").append(realChain.purchaseInfo.getProductId()).append("] statusCode = ").append(statusCode).append(" errorMsg = ").append(errorMsg).toString();
                    LogHelper.w(ACTION_NAME, msg);
                    if (listener != null) {
                        listener.inAppPurchaseEnd(20031, errorMsg, null);
                    }
                    realChain.finished(ACTION_NAME, 0, statusCode, errorMsg, null);
                }

                @Override
                public void onSuccess(StorePurchaseData purchase) {
                    LogHelper.w(ACTION_NAME, "subsPurchase onSuccess!!!! purchase=" + StringUtils.toLogString(purchase));
                    if (listener != null) {
                        listener.inAppPurchaseEnd(1, "SUCCESS", purchase);
                    }
                    // The result is stored before finished is called, so it is already set when
                    // the chain is told the action is done.
                    setPurchaseResult(new PurchaseResult<>(1, 1, "SUCCESS", true, purchase));
                    realChain.finished(ACTION_NAME, 1, 1, "SUCCESS", null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.inAppPurchaseEnd(20031, e.toString(), null);
            }
            exceptionCallback(realChain.contextRef.get(), realChain, ACTION_NAME, 20031, e, null);
        }
    }

}
