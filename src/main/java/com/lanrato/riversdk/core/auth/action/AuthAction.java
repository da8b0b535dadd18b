package com.lanrato.riversdk.core.auth.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.RiverAuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;

/**
 * One login flow on a platform: holds the platform and the callback and passes itself to
 * RiverAuthHandler, which picks the platform's handler.
 */
public class AuthAction {
    private PlatformInfo.Platform platform;
    private AuthCallback<Bundle> callback;

    /**
     * Setters return this so a flow is set up in one chain.
     */
    public AuthAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public PlatformInfo.Platform getPlatformType() {
        return platform;
    }

    public AuthAction setCallback(AuthCallback<Bundle> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The same as setCallback; both set the one callback field.
     */
    public AuthAction setAuthCallback(AuthCallback<Bundle> callback) {
        return setCallback(callback);
    }

    /**
     * Raw, because the handler's init reports through the same callback with an Integer.
     */
    @SuppressWarnings("rawtypes")
    public AuthCallback getCallback() {
        return callback;
    }

    /**
     * @param type 0 login, 1 logout, 2 login with the user's profile
     */
    public void start(Activity activity, int type, Bundle params) {
        // type is 0, 1 or 2 as above; the handler reads platform and callback from this action.
        RiverAuthHandler.getInstance().authenticate(activity, type, params, this);
    }

    public void authorize(Activity activity, int type) {
        // The same as start, without params.
        RiverAuthHandler.getInstance().authenticate(activity, type, this);
    }

    public void handleResult(Activity activity, int requestCode, int resultCode, Intent data) {
        RiverAuthHandler.getInstance().onActivityResult(activity, requestCode, resultCode, data, this);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The same as handleResult; the host activity's results must reach one of them so the
        // platform's handler sees the login screen's answer.
        handleResult(activity, requestCode, resultCode, data);
    }

    /**
     * Lets the platform's handler free what it holds.
     */
    public void clear(Context context) {
        // Safe to reach from either clear or onAttachContext; both end here.
        RiverAuthHandler.getInstance().dispose(context, this);
    }

    /**
     * Called on release with the application context; the same as clear.
     */
    public void onAttachContext(Context context) {
        clear(context);
    }
}
