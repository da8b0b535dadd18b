package com.lanrato.riversdk.core.callback;

/**
 * Answer of an HTTP request: the parsed body, or the error text.
 */
public interface JsonCallback<T> {

    void callbackSuccess(T data);

    /**
     * Errors arrive as text only, with no status code.
     */
    void callbackError(String errorMsg);
}
