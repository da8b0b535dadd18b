/*
 * Consumes a pre-registered SP product by running a chain of actions and steering it from each
 * step's outcome. After QueryPurchases2Action, the chain picks the owned store purchase whose
 * product id equals the chain's purchaseInfo product id and hands it to the next step. An error
 * from DeliverAction does not stop the flow: the chain moves on with the previous action's params.
 * ConsumeAction results go to the base class, and any other step's data goes to handleSuccess.
 */
package com.lanrato.riversdk.core.purchase.chain;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.action.Action;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * ConsumeSP流程
 */
public class ConsumeSpActionChain extends ActionChain {
    private static final String TAG = "ConsumeSPActionChain";
    public ConsumeSpActionChain(Context context, List<Action> actions, int stepIndex,
                                PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        super(context, actions, stepIndex, purchaseHandler, purchaseAction);
    }

    public ConsumeSpActionChain(Context context, List<Action> actions, int stepIndex, PurchaseHandler purchaseHandler, PurchaseAction purchaseAction, String action) {
        super(context, actions, stepIndex, purchaseHandler, purchaseAction, action);
    }

    @Override
    protected ActionChain createChain(Context context, List<Action> actions, int stepIndex,
                                      PurchaseHandler purchaseHandler, PurchaseAction action,
                                      String origin) {
        // Creates chains of this subclass so new chains keep this class's step handling. The
        // context comes from contextRef, not from the context parameter.
        return new ConsumeSpActionChain(contextRef.get(), actions, stepIndex, purchaseHandler, action, origin);
    }

    @Override
    protected void handleCallbackError(String action, int code, String msg,
                                       Map<String, Object> preFailureParams) {
        LogHelper.d(TAG, "handleCallbackError step=" + action + " errorCode=" + code + " errorMsg=" + msg + " ext=" + preFailureParams);
        // Switching on a String throws NullPointerException if action is null.
        switch (action) {
            // A delivery error is skipped rather than reported. The params held by the action just
            // before the current index are passed to proceed, as if the step had succeeded with
            // that input.
            case "DeliverAction":
                try {
                    // This assumes index is at least 1. A ClassCastException falls back to the
                    // normal error path, but an IndexOutOfBoundsException is not caught.
                    Action preAction = actions.get(index - 1);
                    Object paramsFromPreAction = preAction.getParams();
                    LogHelper.d(TAG, "handleCallbackError continue next step:" + action + " params:" + StringUtils.stringify(paramsFromPreAction));
                    proceed(paramsFromPreAction);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    super.handleCallbackError(action, code, msg, preFailureParams);
                }
                break;
            default:
                super.handleCallbackError(action, code, msg, preFailureParams);
                break;
        }
    }

    @Override
    protected void onStepResult(String action, PurchaseResult result, Object paramsFromPreAction) {
        switch (action) {
            case "QueryPurchases2Action": {
                // Unchecked cast: if the data is not a List, the ClassCastException is thrown from
                // here and is not caught.
                List<StorePurchaseData> storePurchaseDatas = (List<StorePurchaseData>) result.getData();
                matchOwnedPurchase(action, this, storePurchaseDatas, paramsFromPreAction);
            }
                break;
            case "ConsumeAction":
                super.onStepResult(action, result, paramsFromPreAction);
                break;
            default:
                // Every step other than QueryPurchases2Action and ConsumeAction reports its raw
                // result data as the chain's success.
                handleSuccess(result.getData());
                break;
        }
    }

    /**
     * chain is always this chain at the one call site, so proceed and purchaseInfo come from the
     * same chain that got the query result.
     */
    private void matchOwnedPurchase(String action,
                                    ActionChain chain,
                                    List<StorePurchaseData> storePurchaseDatas,
                                    Object paramsFromPreAction) {
        LogHelper.i(TAG, "queryPurchase2 success storePurchaseDatas:" + StringUtils.stringify((Object) storePurchaseDatas));
        if (storePurchaseDatas == null || storePurchaseDatas.size() == 0) {
            LogHelper.w(TAG, "you don't own any product.");
            // A null or empty purchase list is reported as a failure with code 0 through the base
            // class handler.
            super.handleCallbackFailed(action, 0, "you don't own any product.", null);
            return;
        }
        // 获取预注册SP商品id
        String productId = chain.purchaseInfo.getProductId();
        // 匹配待消耗的SP商品数据
        StorePurchaseData consumeSpData = null;
        for (StorePurchaseData purchaseData : storePurchaseDatas) {
            // The first purchase whose product id matches wins, and later duplicates are ignored.
            // A purchase with a null product id throws NullPointerException here.
            if (purchaseData.getProductId().equals(productId)) {
                consumeSpData = purchaseData;
                break;
            }
        }
        if (consumeSpData == null) {
            LogHelper.w(TAG, "未消耗的商品项中未找到预注册的商品id!!!");
            // A missing match is reported with the same code and message as an empty list, so
            // callers cannot tell the two cases apart.
            super.handleCallbackFailed(action, 0, "you don't own any product.", null);
            return;
        }
        // The matched purchase becomes the input params of the next step.
        chain.proceed(consumeSpData);
    }
}
