package com.lanrato.riversdk.core.login;

import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.Map;

/**
 * Stands between a platform's auth handler and the login manager's listener: logs each outcome
 * with the login type, reports failed authorizations to the monitor, and passes everything on to
 * the listener, which may be null (outcomes nobody waits for are only logged).
 */
public class AuthCallbackAdapter implements AuthCallback<Bundle> {

    private static final String TAG = "AuthCallbackAdapter";

    private final UserType userType;
    private final AuthCallback<Bundle> listener;

    /**
     * listener may be null. userType is used only for the logs and the monitor.
     */
    public AuthCallbackAdapter(UserType userType, AuthCallback<Bundle> listener) {
        this.userType = userType;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Bundle data) {
        LogHelper.i(TAG, "auth success userType=" + userType);
        if (listener != null) {
            listener.onSuccess(data);
        }
    }

    @Override
    public void onError(int errorCode, String message, Map<String, String> extras) {
        LogHelper.w(TAG, "auth error userType=" + userType + " code=" + errorCode + " msg=" + message);
        // The failure is tracked before the listener runs, so an exception thrown by the listener
        // cannot skip tracking. Success and cancel are never tracked.
        RiverDataMonitor.getInstance().trackLoginFailed(userType, errorCode, message);
        if (listener != null) {
            listener.onError(errorCode, message, extras);
        }
    }

    @Override
    public void onFailure(int errorCode, String message) {
        // Tracked the same way as onError; only onError carries extras.
        LogHelper.w(TAG, "auth failure userType=" + userType + " code=" + errorCode + " msg=" + message);
        RiverDataMonitor.getInstance().trackLoginFailed(userType, errorCode, message);
        if (listener != null) {
            listener.onFailure(errorCode, message);
        }
    }

    @Override
    public void onCancel() {
        LogHelper.i(TAG, "auth cancel userType=" + userType);
        if (listener != null) {
            listener.onCancel();
        }
    }
}
