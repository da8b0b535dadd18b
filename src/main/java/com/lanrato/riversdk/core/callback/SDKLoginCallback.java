package com.lanrato.riversdk.core.callback;

import android.app.Activity;

import java.util.Map;

/**
 * Login callback that also hears when the login screen finished and why a login failed.
 */
public interface SDKLoginCallback extends SDKCallback {

    void onLoginFinished(Activity activity);

    /**
     * Gets the activity, so the game can act on the same screen.
     */
    void onLoginFailed(Activity activity, int statusCode, Map<String, String> data);
}
