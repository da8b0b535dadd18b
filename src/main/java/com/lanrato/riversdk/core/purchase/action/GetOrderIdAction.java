/*
 * Asks the chain's purchaseFlow for an SDK order for the selected product, and reports
 * getOrderIdStart and getOrderIdEnd to the chain's listener. On success the returned OrderInfo is
 * stamped with the current time, stored as the purchase result and finished with STATUS_SUCCESS.
 * Cancel, failure, null input and thrown exceptions finish with code 20021. Network errors use
 * 20020 through netErrorCallback. Only the success path stores a purchase result.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.chain.ActionChain;

import java.util.Map;

/*
 * 获取SDK订单号
 */
public class GetOrderIdAction extends Action<PurchaseProductDetails, PurchaseResult<OrderInfo>> {

    public static final String ACTION_NAME = "GetOrderIdAction";

    public GetOrderIdAction(String actionName) {
        super(actionName);
    }


    @Override
    public void run(Action.Chain callback, final PurchaseProductDetails productDetails) {

        LogHelper.i(ACTION_NAME, "getSDKOrderId productDetails:" + StringUtils.toLogString(productDetails));

        final ActionChain actionChain = (ActionChain) callback;

        // The start event fires before the null check, so a null product still gets a matching end
        // event with code 20021.
        if(actionChain.listener != null)
            actionChain.listener.getOrderIdStart(actionChain.purchaseInfo, productDetails);

        if(productDetails == null) {
            String errorMessage = "request store server error！the productDetails is null!";
            LogHelper.w(ACTION_NAME, "getSDKOrderId " + errorMessage);
            if(actionChain.listener != null)
                actionChain.listener.getOrderIdEnd(20021, errorMessage, null);
            // Finishes directly with the raw message instead of using unKnownErrorCallback, so the
            // caller sees this exact text.
            actionChain.finished(ACTION_NAME, STATUS_FAILURE, 20021, errorMessage, null);
            return;
        }
        try {

            Activity activity = (Activity) actionChain.contextRef.get();
            actionChain.purchaseFlow.getOrderId(activity, actionChain.purchaseInfo, productDetails, null, new PurchaseCallback<OrderInfo>() {
                @Override
                public void onSuccess(OrderInfo orderInfo) {
                    LogHelper.i(ACTION_NAME, "getSDKOrderId onSuccess orderInfo=" + StringUtils.toLogString(orderInfo));

                    // The timestamp is set before the listener call and setPurchaseResult, so both
                    // see it. It holds epoch milliseconds as a decimal string.
                    orderInfo.setTimestamp(String.valueOf(System.currentTimeMillis()));

                    if(actionChain.listener != null)
                        actionChain.listener.getOrderIdEnd(1, "SUCCESS", orderInfo);

                    setPurchaseResult(new PurchaseResult<>(1, 1, "SUCCESS", true, orderInfo));

                    actionChain.finished(ACTION_NAME, STATUS_SUCCESS, 1, "SUCCESS", null);

                }

                @Override
                public void onCancel() {
                    LogHelper.i(ACTION_NAME, "getSDKOrderId onCancel");

                    if(actionChain.listener != null)
                        actionChain.listener.getOrderIdEnd(20021, "CANCEL", null);

                    // Cancel reports STATUS_CANCELED, and it still carries the step's error code
                    // 20021.
                    actionChain.finished(ACTION_NAME, STATUS_CANCELED, 20021 , "CANCEL", null);

                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    LogHelper.w(ACTION_NAME, "getSDKOrderId onFailure[" + productDetails.toString() + "] statusCode = " + errorCode + " errorMsg = " + errorMessage);

                    if(actionChain.listener != null)
                        actionChain.listener.getOrderIdEnd(20021, errorMessage, null);

                    // The store's errorCode appears only in the log, and the reported code is
                    // always 20021.
                    actionChain.finished(ACTION_NAME, STATUS_FAILURE, 20021, errorMessage, null);
                }

                @Override
                public void onError(int errorCode, String errorMessage, Map<String, Object> params ) {
                    if(actionChain.listener != null)
                        actionChain.listener.getOrderIdEnd(20020, errorMessage, null);

                    // Network errors are reported as 20020 with the [10001] prefix, and the
                    // store's params are forwarded as extParams.
                    netErrorCallback(actionChain.contextRef.get(), actionChain, ACTION_NAME, 20020, errorMessage, params);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // 捕获到异常，通知触发监听
            if(actionChain.listener != null)
                actionChain.listener.getOrderIdEnd(20021, e.toString(), null);

            // Reached only for exceptions thrown while starting the request, such as a failed
            // Activity cast. The helper adds the exception text under EXT_MSG.
            exceptionCallback(actionChain.contextRef.get(), actionChain, ACTION_NAME, 20021, e);
        }

    }
}
