package com.lanrato.riversdk.core.social.callback;

import java.util.Map;

/**
 * Result of a social call (share, friends, invite): success with its data, cancel by the user,
 * a platform failure, or an error with extra data.
 */
public interface SocialCallback<T> {
    void onSuccess(T result);

    void onError(int errorCode, String message, Map<String, Object> ext);

    void onFailure(int stateCode, String message);

    void onCancel();
}
