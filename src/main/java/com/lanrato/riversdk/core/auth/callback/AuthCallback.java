package com.lanrato.riversdk.core.auth.callback;

import java.util.Map;

/**
 * Result of a platform login or init.
 */
public interface AuthCallback<T> {

    void onSuccess(T data);

    /**
     * onError carries extra data; onFailure gives only the code and message.
     */
    void onError(int errorCode, String message, Map<String, String> extras);

    void onFailure(int errorCode, String message);

    void onCancel();
}
