/*
 * Consumes one store purchase through the chain's purchase handler and records the outcome as this
 * action's result. The constructor marks the action not cancelable. run notifies consumeStart and
 * rejects a null purchase before reaching the handler; otherwise it calls consumePurchase. Each
 * callback reports consumeEnd to the listener, then calls finished on the chain. On success the
 * returned purchase is marked consumed and wrapped in a successful PurchaseResult.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

public class ConsumeAction extends Action<StorePurchaseData, PurchaseResult<StorePurchaseData>> {
    /**
     * The instance logs and finishes under actionName, the value passed to the constructor, rather
     * than under either constant.
     */
    public static final String RE_CONSUME_ACTION = "ReConsumeAction";
    public static final String CONSUME_ACTION = "ConsumeAction";

    /**
     * 此Action不可被取消
     */
    public ConsumeAction(String actionName) {
        super(actionName);
        setActionCancelable(false);
    }

    @Override
    public void run(Chain chain, final StorePurchaseData purchase) {
        LogHelper.i(actionName, "comsumeAsyn purchase=" + StringUtils.stringify(purchase));
        final ActionChain actionChain = (ActionChain)chain;

        PurchaseListener listener = actionChain.listener;
        //消耗开始的回调
        if(listener != null){
            // consumeStart fires before the null check, so a null purchase produces both a start
            // and an end notification.
            listener.consumeStart(purchase);
        }
        //如果要消耗的purchase是空的，不再进入消耗逻辑
        if(purchase == null){
            LogHelper.w(actionName,"comsumeAsyn error! the purchase is null!");
            //消耗失败的回调
            if(listener != null){
                listener.consumeEnd(20040,"comsumeAsyn error! the purchase is null!",null);
            }
            // Status 0 with code 20040 finishes the action without calling the handler; the
            // listener gets the same code and message with a null purchase.
            actionChain.finished(actionName,0,20040,"comsumeAsyn error! the purchase is null!",null);
            return;
        }

        try {
            // The callbacks report consumeEnd with the original input purchase, not the object the
            // handler returns.
            actionChain.purchaseHandler.consumePurchase(actionChain.contextRef.get(), purchase, new PurchaseCallback<StorePurchaseData>() {
                @Override
                public void onCancel() {
                    LogHelper.w(actionName,"comsumeAsyn cancel!");
                    //消耗失败的回调
                    PurchaseListener listener = actionChain.listener;
                    if(listener != null){
                        listener.consumeEnd(20040,"CANCEL",purchase);
                    }
                    // -1 marks cancel, 2 an error carrying the handler's extras, and 0 a plain
                    // failure; error and failure pass the handler's rCode through, while the
                    // listener gets 20040 in all three.
                    actionChain.finished(actionName,-1,-1,"CANCEL",null);
                }

                @Override
                public void onError(int rCode,final String errorMsg, final Map<String, Object> extraParams) {
                    LogHelper.w(actionName,"comsumeAsyn error! code=" + rCode + " errorMsg=" + errorMsg);

                    //消耗失败的回调
                    PurchaseListener listener = actionChain.listener;
                    if(listener != null){
                        listener.consumeEnd(20040,errorMsg,purchase);
                    }
                    actionChain.finished(actionName,2,rCode,errorMsg,extraParams);
                }

                @Override
                public void onFailure(int rCode,final String errorMsg) {
                    LogHelper.w(actionName,"comsumeAsyn error! code=" + rCode + " errorMsg=" + errorMsg);
                    //消耗失败的回调
                    PurchaseListener listener = actionChain.listener;
                    if(listener != null){
                        listener.consumeEnd(20040,errorMsg,purchase);
                    }
                    actionChain.finished(actionName,0,rCode,errorMsg,null);
                }

                @Override
                public void onSuccess(StorePurchaseData storePurchaseData) {
                    LogHelper.i(actionName,"consume success!!");
                    LogHelper.i(actionName,storePurchaseData);

                    //消耗成功的回调
                    PurchaseListener listener = actionChain.listener;
                    if(listener != null){
                        listener.consumeEnd(1,"SUCCESS",purchase);
                    }
                    //更新消耗状态
                    if(storePurchaseData != null){
                        // Consume status 1 is set on the returned object only when it is not null;
                        // the PurchaseResult then wraps that object even if it is null.
                        storePurchaseData.setConsumeStatus(1);
                    }
                    PurchaseResult<StorePurchaseData> purchaseResult = new PurchaseResult<StorePurchaseData>(
                            1,1,
                            "SUCCESS",
                            true,storePurchaseData);

                    setPurchaseResult(purchaseResult);
                    actionChain.finished(actionName,1,1,"SUCCESS",null);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            //消耗失败的回调
            listener = actionChain.listener;
            if(listener != null){
                listener.consumeEnd(20040,e.toString(),purchase);
            }
            // After the listener hears the exception text, the failure goes to exceptionCallback
            // with code 20040 and a null final argument.
            exceptionCallback(actionChain.contextRef.get(), actionChain,
                    actionName, 20040, e, null);
        }
    }
}
