/*
 * Reads the product id from the chain's purchase info and asks the chain's store handler for its
 * details. On success it sets them on the purchase action and passes them to the next step with
 * proceed. Failure, error and cancel end the chain through finished instead, each also telling the
 * optional listener with queryProductEnd. An exception thrown by the call takes the same listener
 * route and then goes to exceptionCallback.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;

import java.util.Map;

/**
 * Queries the store's details (price, currency) of the in-app product and passes them on; they
 * are also kept on the purchase for later steps.
 */
public class QueryAction extends Action<Object, PurchaseResult<PurchaseProductDetails>> {

    public static final String ACTION_NAME = "QueryAction";

    public QueryAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(Chain chain, Object params) {
        final ActionChain realChain = (ActionChain) chain;
        final String productId = realChain.purchaseInfo.getProductId();
        // The listener is optional; every call to it is null-checked.
        if (realChain.listener != null) {
            realChain.listener.queryProductStart(productId);
        }
        try {
            realChain.purchaseHandler.queryProductDetails(realChain.contextRef.get(), productId,
                    new PurchaseCallback<PurchaseProductDetails>() {
                @Override
                public void onSuccess(PurchaseProductDetails details) {
                    if (realChain.listener != null) {
                        realChain.listener.queryProductEnd(1, "SUCCESS", details);
                    }
                    // Set before proceed, so the details are in place when the next step runs.
                    realChain.purchaseAction.setProductDetails(details);
                    realChain.proceed(details);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    LogHelper.w(ACTION_NAME, "query " + productId + " failed code=" + errorCode + " msg=" + errorMsg);
                    end(realChain, STATUS_FAILURE, errorMsg, null);
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> extParams) {
                    LogHelper.w(ACTION_NAME, "query " + productId + " error code=" + errorCode + " msg=" + errorMsg);
                    end(realChain, STATUS_ERROR, errorMsg, extParams);
                }

                @Override
                public void onCancel() {
                    if (realChain.listener != null) {
                        realChain.listener.queryProductEnd(20010, "CANCEL", null);
                    }
                    // Cancel finishes with STATUS_CANCELED and code -1, while failure and error
                    // report 20010 through end.
                    realChain.finished(ACTION_NAME, STATUS_CANCELED, -1, "CANCEL", null);
                }
            });
        } catch (Exception e) {
            if (realChain.listener != null) {
                realChain.listener.queryProductEnd(20010, e.toString(), null);
            }
            exceptionCallback(realChain.contextRef.get(), realChain, ACTION_NAME, 20010, e);
        }
    }

    /**
     * Shared by onFailure and onError: both report 20010 to the listener and the chain, differing
     * only in status and the extra params passed on.
     */
    private void end(ActionChain realChain, int status, String errorMsg, Map<String, Object> extParams) {
        if (realChain.listener != null) {
            realChain.listener.queryProductEnd(20010, errorMsg, null);
        }
        realChain.finished(ACTION_NAME, status, 20010, errorMsg, extParams);
    }
}
