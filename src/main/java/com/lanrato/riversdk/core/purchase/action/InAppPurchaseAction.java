/*
 * Launches the store purchase for an SDK order through the chain's purchaseHandler and turns the
 * asynchronous answer into the step's outcome. Success stamps the purchase with the current time
 * and fills a missing developer payload from the order. It then stores the purchase as the result
 * and finishes with STATUS_SUCCESS. The listener always gets 20030 for non-success outcomes.
 * finished receives the store's own errorCode for failure and error, and -1 for cancel.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.chain.ActionChain;

import java.util.Map;

/*
 * 拉起商店购买订单对应的商品
 */
public class InAppPurchaseAction extends Action<OrderInfo, PurchaseResult<StorePurchaseData>> {

    public static final String ACTION_NAME = "InAppPurchaseAction";

    public InAppPurchaseAction(String actionName) {
        super(actionName);
    }


    @Override
    public void run(Action.Chain callback, final OrderInfo orderInfo) {

        LogHelper.i(ACTION_NAME, "launchPurchaseFlow orderInfo:" + StringUtils.toLogString(orderInfo));

        final ActionChain actionChain = (ActionChain) callback;

        if(actionChain.listener != null) actionChain.listener.inAppPurchaseStart(orderInfo);

        // A final local lets the anonymous callback read the order. It refers to the same object
        // as orderInfo.
        final OrderInfo realOrderInfo = orderInfo;
        // A null order finishes with STATUS_FAILURE and code 20030 without contacting the store.
        if(realOrderInfo == null) {
            LogHelper.e(ACTION_NAME, "launchPurchaseFlow error! orderId is null!");
            if(actionChain.listener != null) {
                actionChain.listener.inAppPurchaseEnd(20030, "launchPurchaseFlow error! orderId is null!", null);
            }

            actionChain.finished(ACTION_NAME, STATUS_FAILURE, 20030, "launchPurchaseFlow error! orderId is null!", null);
            return;
        }
        try {
            Activity activity = (Activity) actionChain.contextRef.get();
            // 拉起购买，结果处理
            actionChain.purchaseHandler.launchPurchase(activity, orderInfo, new PurchaseCallback<StorePurchaseData>() {
                @Override
                public void onSuccess(StorePurchaseData purchase) {
                    LogHelper.i(ACTION_NAME, "purchase onSuccess purchase=" + StringUtils.toLogString(purchase));

                    // The timestamp holds epoch milliseconds as a string and is set before the
                    // listener and result see the purchase.
                    purchase.setTimestamp(String.valueOf(System.currentTimeMillis()));

                    // developerPayload为空时使用订单信息中的developerPayload
                    if (StringUtils.isEmpty(purchase.getDeveloperPayload())) {
                        purchase.setDeveloperPayload(realOrderInfo.getDeveloperPayload());
                    }
                    if(actionChain.listener != null)
                        actionChain.listener.inAppPurchaseEnd(1, "SUCCESS", purchase);
                    setPurchaseResult(new PurchaseResult<>(1, 1, "SUCCESS", true, purchase));

                    actionChain.finished(ACTION_NAME, STATUS_SUCCESS, 1, "SUCCESS", null);

                }

                @Override
                public void onCancel() {
                    LogHelper.w(ACTION_NAME, "purchase onCancel!!");
                    if(actionChain.listener != null)
                        actionChain.listener.inAppPurchaseEnd(20030, "CANCEL", null);

                    // Cancel passes -1 as the code to finished, while the listener gets 20030.
                    actionChain.finished(ACTION_NAME, STATUS_CANCELED, -1, "CANCEL", null);

                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    LogHelper.w(ACTION_NAME, "purchase onFailure[" + actionChain.purchaseInfo.getProductId() + "] statusCode = " + errorCode + " errorMsg = " + errorMessage);

                    if(actionChain.listener != null)
                        actionChain.listener.inAppPurchaseEnd(20030, errorMessage, null);

                    // The store's errorCode is passed on unchanged rather than mapped to 20030.
                    actionChain.finished(ACTION_NAME, STATUS_FAILURE, errorCode, errorMessage, null);
                }

                @Override
                public void onError(int errorCode, String errorMessage, Map<String, Object> params) {
                    LogHelper.w(ACTION_NAME, "purchase onError[" + actionChain.purchaseInfo.getProductId() + "] statusCode = " + errorCode + " errorMsg = " + errorMessage);

                    if(actionChain.listener != null)
                        actionChain.listener.inAppPurchaseEnd(20030, errorMessage, null);

                    // Finishes with STATUS_ERROR directly instead of netErrorCallback. The message
                    // gets no [10001] prefix, and the store's params are not forwarded.
                    actionChain.finished(ACTION_NAME, STATUS_ERROR, errorCode, errorMessage, null);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if(actionChain.listener != null)
                actionChain.listener.inAppPurchaseEnd(20030, e.toString(), null);

            // Exceptions thrown while launching, such as a failed Activity cast, are reported with
            // code 20030 and EXT_MSG details.
            exceptionCallback(actionChain.contextRef.get(), actionChain, ACTION_NAME, 20030, e, null);
        }
    }
}
