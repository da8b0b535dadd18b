package com.lanrato.riversdk.core.callback;

/**
 * Result of a request: onSuccess with the data, onError for a network or parse error, onFailure
 * when the server refused.
 */
public interface RequestResultCallback<T> {

    void onSuccess(int statusCode, T data);

    /**
     * onError and onFailure both give text; only the cause differs.
     */
    void onError(int statusCode, String errorMsg);

    void onFailure(int statusCode, String errorMsg);
}
