/*
 * Sits at the end of an ActionChain and wraps the purchase's own callback. Each of the four
 * outcomes is forwarded to that callback when it is non-null, and then, in every case, finish
 * tells the chain's purchaseView that the purchase ended. The view is read from the chain when
 * finish runs, not captured at construction, so a view set after the chain was built is still
 * notified; a null view is skipped.
 */
package com.lanrato.riversdk.core.purchase.callback;

import com.lanrato.riversdk.core.purchase.chain.ActionChain;

import java.util.Map;

/**
 * The end of a chain: hands the outcome to the purchase's own callback, then closes the purchase
 * view the chain runs in.
 */
public class ChainCallback implements PurchaseCallback<Object> {

    private final ActionChain chain;
    private final PurchaseCallback callback;

    public ChainCallback(ActionChain chain, PurchaseCallback callback) {
        this.chain = chain;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object data) {
        if (callback != null) {
            callback.onSuccess(data);
        }
        finish();
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        if (callback != null) {
            callback.onFailure(errorCode, errorMsg);
        }
        finish();
    }

    @Override
    public void onError(int errorCode, String errorMsg, Map<String, Object> extParams) {
        if (callback != null) {
            callback.onError(errorCode, errorMsg, extParams);
        }
        finish();
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
        finish();
    }

    private void finish() {
        if (chain.purchaseView != null) {
            chain.purchaseView.onPurchaseEnd();
        }
    }
}
