/*
 * Delivers a store purchase through the chain's purchaseFlow.deliver and turns the asynchronous
 * answer into the step's outcome. run reports deliverStart to the chain's listener, rejects null
 * input, and then calls deliverPurchase. Each callback outcome reports deliverEnd to the listener
 * and ends the step through finished or the network-error helper. Success and failure also store a
 * PurchaseResult. Every error path reports code 20051, except network errors in onError, which
 * report 20050.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.DeliverResult;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.chain.ActionChain;

import java.util.Map;

// 发货
public class DeliverAction extends Action<StorePurchaseData, PurchaseResult<StorePurchaseData>> {

    public static final String ACTION_NAME = "DeliverAction";

    public DeliverAction(String actionName) {
        super(actionName);

        // Set when the action is built, so isCancelable returns false for every instance.
        setActionCancelable(false);
    }

    @Override
    public void run(Action.Chain callback, final StorePurchaseData storePurchaseData) {
        LogHelper.i(ACTION_NAME, "deliver run purchases:" + StringUtils.toLogString(storePurchaseData));

        // The cast requires the chain to be an ActionChain, because its listener, context,
        // purchase info and purchase flow are read from it.
        final ActionChain actionChain = (ActionChain) callback;

        // deliverStart fires before the null check, so a null purchase still produces a start
        // followed by deliverEnd with a null purchase.
        if(actionChain.listener != null) actionChain.listener.deliverStart(storePurchaseData);

        if(storePurchaseData == null) {
            String errorMsg="deliver error! the originalPurchase is null!";
            LogHelper.e(actionName, errorMsg);
            if(actionChain.listener != null)
                actionChain.listener.deliverEnd(20051, errorMsg, null);
            // Null input finishes with STATUS_FAILURE and the generic message, not with the logged
            // text.
            unKnownErrorCallback(actionChain, actionName, 20051, null);
            return;
        }
        // The catch covers only exceptions thrown while starting delivery, such as a failed
        // Activity cast. Outcomes reported later arrive through the callback instead.
        try {
            deliverPurchase(actionChain, storePurchaseData);
        } catch (Exception e) {
            e.printStackTrace();
            // 捕获到异常，通知触发监听
            if(actionChain.listener != null) actionChain.listener.deliverEnd(20051, e.toString(), null);
            exceptionCallback(actionChain.contextRef.get(), actionChain, actionName, 20051, e, null);
        }
    }




    private void deliverPurchase(final ActionChain actionChain, final StorePurchaseData purchase) {

        LogHelper.i(actionName, "deliver purchase:" + StringUtils.toLogString(purchase));

        Activity activity = (Activity) actionChain.contextRef.get();

        // getBundle supplies the extra delivery parameters, which are null unless a subclass
        // overrides it.
        actionChain.purchaseFlow.deliver(activity, actionChain.purchaseInfo, purchase, getBundle(), new PurchaseCallback<DeliverResult>() {

            @Override
            public void onSuccess(DeliverResult deliverInfo) {
                // 发货成功
                LogHelper.i(actionName, "devliver onSuccess!! devliver=" + StringUtils.toLogString(deliverInfo));

                if (actionChain.listener != null) actionChain.listener.deliverEnd(1,
                        "SUCCESS", purchase);

                // The result is stored before finished is called, so it is already set when the
                // chain is notified.
                setPurchaseResult(new PurchaseResult<>(1, 1, "SUCCESS", true, purchase));
                actionChain.finished(actionName, STATUS_SUCCESS, 1, "SUCCESS", null);
            }

            @Override
            public void onCancel() {
                // 取消
                LogHelper.w(actionName, "devliver onFailure[" + purchase.toString() + "] onCancel!!");
                if(actionChain.listener != null)
                    actionChain.listener.deliverEnd(20051, "CANCEL", purchase);

                // Cancel stores no PurchaseResult, unlike success and failure.
                actionChain.finished(actionName, STATUS_CANCELED, 20051, "CANCEL", null);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // 失败
                LogHelper.w(actionName, "devliver onFailure[" + purchase.toString() + "] statusCode = " + errorCode + " errorMsg = " + message);

                if(actionChain.listener != null) actionChain.listener.deliverEnd(20051, message, purchase);

                // The store's errorCode appears only in the log, and both the result and finished
                // report 20051.
                setPurchaseResult(new PurchaseResult<>(0, 20051, message, false, purchase));

                actionChain.finished(actionName, STATUS_FAILURE, 20051, message, null);
            }


            @Override
            public void onError(int errorCode, String message, Map<String, Object> paramsMap) {
                // 网络错误
                LogHelper.e(actionName, "devliver onError[" + purchase.toString() + "] statusCode = " + errorCode + " errorMsg = " + message);

                if(actionChain.listener != null) actionChain.listener.deliverEnd(20050, message, purchase);

                // The result gets status 2 and code 20050. netErrorCallback then adds the [10001]
                // prefix and forwards paramsMap as extParams.
                setPurchaseResult(new PurchaseResult<>(2, 20050, message, false, purchase));

                netErrorCallback(actionChain.contextRef.get(), actionChain, actionName, 20050, message, paramsMap);
            }
        });
    }


    // 子类可重写，提供发货时使用的额外参数
    protected Bundle getBundle() {
        // Returning null means no extra parameters are sent to deliver.
        return null;
    }

}
