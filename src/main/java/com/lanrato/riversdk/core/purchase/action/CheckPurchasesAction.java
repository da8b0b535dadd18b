/*
 * Queries the store for purchases of the chain's current product, then either passes a non-empty
 * list to the next action or finishes the chain early. run casts the chain to ActionChain, tells
 * the listener the query started, and calls purchaseHandler.queryPurchases with the context from
 * contextRef and the product id from purchaseInfo. Each callback reports queryPurchaseEnd to the
 * listener before calling finished, except a successful query with results, which continues
 * through proceed. A synchronous exception from the handler is reported to the listener and then
 * handed to exceptionCallback.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * Deprecated action that takes any input object and stores a PurchaseResult wrapping the list of
 * purchases found.
 */
@Deprecated
public class CheckPurchasesAction extends Action<Object,PurchaseResult<List<StorePurchaseData>>>{
        /**
         * Used as the log tag and as the action name passed to finished, whatever name was given
         * to the constructor.
         */
        public static final String CHECK_PURCHASES_ACTION = "CheckPurchasesAction";

        public CheckPurchasesAction(String actionName) {
            super(actionName);
        }

        @Override
        public void run(final Chain chain, final Object params) {
            LogHelper.i(CHECK_PURCHASES_ACTION,"CheckPurchasesAction params:" + StringUtils.stringify(params));
            // The cast requires the chain to be an ActionChain; its listener, purchaseInfo,
            // contextRef and purchaseHandler fields are read throughout.
            final ActionChain actionChain = (ActionChain)chain;
            PurchaseListener listener = actionChain.listener;
            if(listener != null){
                listener.queryPurchaseStart(actionChain.purchaseInfo);
            }
            try {
                // Each callback reads the listener from the chain again rather than using the
                // local variable captured here.
                actionChain.purchaseHandler.queryPurchases(actionChain.contextRef.get(), actionChain.purchaseInfo.getProductId(), new PurchaseCallback<List<StorePurchaseData>>() {
                    @Override
                    public void onCancel() {
                        LogHelper.w(CHECK_PURCHASES_ACTION, "CheckPurchasesAction onCancel!!!!");
                        PurchaseListener listener = actionChain.listener;
                        if(listener != null){
                            // Cancel, error and failure all give the listener the same fixed code
                            // 20009. The second argument of finished tells them apart: -1 for
                            // cancel, 2 for an error with the handler's extra params, 0 for
                            // failure.
                            listener.queryPurchaseEnd(20009,"CANCEL",null);
                        }
                        actionChain.finished(CHECK_PURCHASES_ACTION,-1,-1,"CANCEL",null);

                    }

                    @Override
                    public void onError(int rCode,final String errorMsg, final Map<String, Object> extraParams) {
                        LogHelper.e(CHECK_PURCHASES_ACTION, "CheckPurchasesAction error = " + errorMsg);
                        PurchaseListener listener = actionChain.listener;
                        if(listener != null){
                            listener.queryPurchaseEnd(20009,errorMsg,null);
                        }
                        actionChain.finished(CHECK_PURCHASES_ACTION,2,rCode,errorMsg,extraParams);

                    }

                    @Override
                    public void onFailure(int rCode,final String errorMsg) {
                        LogHelper.e(CHECK_PURCHASES_ACTION, "CheckPurchasesAction error = " + errorMsg);
                        PurchaseListener listener = actionChain.listener;
                        if(listener != null){
                            listener.queryPurchaseEnd(20009,errorMsg,null);
                        }
                        actionChain.finished(CHECK_PURCHASES_ACTION,0,rCode,errorMsg,null);

                    }

                    @Override
                    public void onSuccess(final List<StorePurchaseData> storePurchaseData) {
                        // Success is the only path that can continue the chain; deliverPurchases
                        // decides whether it does.
                        deliverPurchases(actionChain, storePurchaseData, params);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
                listener = actionChain.listener;
                if(listener != null){
                    listener.queryPurchaseEnd(20009,e.toString(),null);
                }
                // The listener has already been told the query ended before the exception and code
                // 20009 go to exceptionCallback.
                exceptionCallback(actionChain.contextRef.get(), actionChain,
                        CHECK_PURCHASES_ACTION, 20009, e);
            }
        }

        /**
         * The listener hears success with code 1 before the list is inspected, so an empty result
         * still counts as a successful query.
         */
        private void deliverPurchases(final ActionChain realChain, final List<StorePurchaseData> storePurchaseDatas, Object params) {
            PurchaseListener listener = realChain.listener;
            if(listener != null){
                listener.queryPurchaseEnd(1,"SUCCESS",storePurchaseDatas);
            }

            LogHelper.i(CHECK_PURCHASES_ACTION,"CheckPurchasesAction success storePurchaseDatas:"  + StringUtils.stringify((Object) storePurchaseDatas));
            // Example: a null or zero-size list stores a successful PurchaseResult holding that
            // same list and finishes with status 1, so later actions do not run. A list of two
            // purchases goes unchanged to proceed and becomes the next action's input.
            if ((storePurchaseDatas == null) || (storePurchaseDatas.size() == 0)) {
                LogHelper.w(CHECK_PURCHASES_ACTION, "you don't own any product.");
                PurchaseResult<List<StorePurchaseData>> purchaseResult = new PurchaseResult<List<StorePurchaseData>>(
                        1,1,
                        "SUCCESS", true,storePurchaseDatas);
                setPurchaseResult(purchaseResult);
                realChain.finished(CHECK_PURCHASES_ACTION,1, 1, "you don't own any product.",null);
            } else {
                realChain.proceed(storePurchaseDatas);
            }
        }
}
