package com.lanrato.riversdk.core.purchase.callback;

import java.util.Map;

/**
 * Outcome of one purchase step or of a whole purchase: success with its data, failure (refused),
 * error (network or exception, with extra params to report) or cancel.
 */
public interface PurchaseCallback<T> {

    void onSuccess(T data);

    void onFailure(int errorCode, String errorMsg);

    /**
     * extParams carries extra values to report with the error and may be passed on as is.
     */
    void onError(int errorCode, String errorMsg, Map<String, Object> extParams);

    void onCancel();
}
