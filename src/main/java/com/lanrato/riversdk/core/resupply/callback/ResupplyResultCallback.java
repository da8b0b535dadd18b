/*
 * Reports a resupply outcome: success with a typed result, cancellation, or failure text.
 */
package com.lanrato.riversdk.core.resupply.callback;

public interface ResupplyResultCallback<T> {

    void onResupplySuccess(T result);

    void onResupplyCancel();

    void onResupplyFailure(String errorMsg);
}
