/*
 * Initializes the store side of purchasing with the platform config through the chain's
 * purchaseHandler.init. Only a successful init calls proceed, which hands the returned Integer on.
 * Every other outcome ends the chain through finished. The listener gets initStart and initEnd,
 * both carrying the chain's purchaseInfo, with 1 on success and 20000 otherwise. No purchase
 * result is stored on any path.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.chain.ActionChain;

import java.util.Map;

public class InitAction extends Action<PlatformInfo.PlatformConfig, PurchaseResult<Integer>> {

    public static final String ACTION_NAME = "InitAction";

    public InitAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(Action.Chain callback, final PlatformInfo.PlatformConfig config) {
        LogHelper.i(ACTION_NAME, "init config:" + StringUtils.toLogString(config));

        final ActionChain actionChain = (ActionChain) callback;

        // Start fires before the null check, so a null config still produces a start followed by
        // an end with code 20000.
        if(actionChain.listener != null) actionChain.listener.initStart(actionChain.purchaseInfo);

        if(config == null) {
            LogHelper.w(ACTION_NAME, "can't not start purchase! the params is null!");
            if(actionChain.listener != null)
                actionChain.listener.initEnd(20000, "can't not start purchase! the params is null!", actionChain.purchaseInfo);
            // A null config finishes with STATUS_FAILURE and 20000 without calling the handler.
            actionChain.finished(ACTION_NAME, STATUS_FAILURE, 20000, "can't not start purchase! the params is null!", null);
            return;
        }
        try {
            // The context is passed as it is, without the Activity cast the other steps make.
            actionChain.purchaseHandler.init(actionChain.contextRef.get(), config, new PurchaseCallback<Integer>() {

                @Override
                public void onSuccess(Integer code) {
                    LogHelper.i(ACTION_NAME, "init onSuccess!!");

                    if(actionChain.listener != null)
                        actionChain.listener.initEnd(1, "SUCCESS", actionChain.purchaseInfo);

                    // 流转下一步，传递返回值
                    actionChain.proceed(code);
                }

                @Override
                public void onError(int errorCode, String errorMessage, Map<String, Object> params) {
                    LogHelper.w(ACTION_NAME, "init onError statusCode = " + errorCode + " errorMsg = " + errorMessage);
                    if(actionChain.listener != null)
                        actionChain.listener.initEnd(20000, errorMessage, actionChain.purchaseInfo);

                    // The handler's errorCode and params are forwarded unchanged with
                    // STATUS_ERROR, and no [10001] prefix is added.
                    actionChain.finished(ACTION_NAME, STATUS_ERROR, errorCode, errorMessage, params);
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    LogHelper.w(ACTION_NAME, "init onFailure statusCode = " + errorCode + " errorMsg = " + errorMessage);

                    if(actionChain.listener != null)
                        actionChain.listener.initEnd(20000, errorMessage, actionChain.purchaseInfo);

                    // Failure also forwards the handler's own errorCode rather than 20000.
                    actionChain.finished(ACTION_NAME, STATUS_FAILURE, errorCode, errorMessage, null);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(ACTION_NAME, "init onCancel");
                    if(actionChain.listener != null)
                        actionChain.listener.initEnd(20000, "CANCEL", actionChain.purchaseInfo);

                    // Cancel passes -1 to finished, while the listener gets 20000.
                    actionChain.finished(ACTION_NAME, STATUS_CANCELED, -1, "CANCEL", null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if(actionChain.listener != null)
                actionChain.listener.initEnd(20000, e.toString(), actionChain.purchaseInfo);
            // Exceptions thrown while starting init finish with 20000, with the exception text
            // under EXT_MSG.
            exceptionCallback(actionChain.contextRef.get(), actionChain, ACTION_NAME, 20000, e);
        }
    }
}
