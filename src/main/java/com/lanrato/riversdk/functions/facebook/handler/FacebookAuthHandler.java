/*
 * Adapts a FacebookWrapper to the AuthHandler contract. initPlatform initializes the wrapper and
 * marks the handler ready, and authenticate runs that step itself if it has not happened yet.
 * authenticate then maps type 0, 1 and 2 to login, logout, or login with a profile fetch. Results
 * from the wrapper are relayed unchanged to the caller's AuthCallback, and onActivityResult hands
 * activity results back to the same wrapper.
 */
package com.lanrato.riversdk.functions.facebook.handler;

import app.social.facebook.FacebookWrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;

public class FacebookAuthHandler extends AuthHandler {
    public static final String LOG_TAG = "FacebookAuthHandler";
    private FacebookWrapper loginManager;
    /**
     * Set by initPlatform so that authenticate can run initialization once on demand; dispose does
     * nothing, so nothing clears it.
     */
    private boolean initialized = false;

    public FacebookAuthHandler() {
        loginManager = new FacebookWrapper();
    }

    @Override
    public String getName() {
        return "FacebookAuth";
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void initPlatform(Context context, PlatformInfo.PlatformConfig cfg, AuthCallback<Integer> callback) {
        LogHelper.i(LOG_TAG, "init config = " + StringUtils.describe(cfg));
        if (loginManager != null) {
            initialized = true;
            loginManager.init(context);

            if (callback != null) {
                // Success is reported as the value 1, and only when a callback was given.
                callback.onSuccess(1);
            }
        }
    }

    @Override
    public void authenticate(final Activity context, PlatformInfo.PlatformConfig platformCfg, int type,
                             AuthCallback<Bundle> callback) {
        // An empty Bundle makes every option lookup in loginWithFacebook fall back to its default.
        authenticate(context,platformCfg,type,new Bundle(),callback);
    }

    @Override
    public void authenticate(final Activity context, PlatformInfo.PlatformConfig cfg, int type, Bundle options, AuthCallback<Bundle> callback) {
        LogHelper.i(LOG_TAG, "auth type = " + type + " config = " + StringUtils.describe(cfg));
        if (loginManager != null) {
            if (!initialized) {
                // Implicit initialization uses the application context and a null callback, so the
                // caller is not sent an extra success event.
                initPlatform(context.getApplicationContext(), cfg, null);
            }

            // Any type other than 0, 1 or 2 matches no case, so the callback is never invoked.
            switch (type) {
                case 0: // login
                    loginWithFacebook(context, false, options, callback);
                    break;
                case 1: // logout
                    logout(callback);
                    break;
                case 2: // login and fetch the user's profile
                    loginWithFacebook(context, true, options, callback);
                    break;
            }
        }
    }

    private void loginWithFacebook(final Activity context, final boolean getUserInfo, Bundle options, final AuthCallback<Bundle> callback) {
        // With a null callback no login is started at all.
        if(callback != null) {
            int normalLogin = 1;
            if (options != null) {
                // Reads the login behavior passed to the wrapper, defaulting to 1 when the key is
                // missing; for example, the four-argument authenticate supplies an empty Bundle
                // and gets 1.
                normalLogin = options.getInt("FB_LOGINBEHAVIOR", 1);
            }

            loginManager.login(context, getUserInfo, normalLogin, new FacebookWrapper.ResultCallback<Bundle>() {
                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    callback.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onSuccess(Bundle result) {
                    callback.onSuccess(result);
                }
            });
        }
    }

    private void logout(AuthCallback<Bundle> callback) {
        // Success is reported right after logOut returns, with an empty Bundle; the wrapper's own
        // outcome is not awaited.
        loginManager.logOut();
        if(callback != null) {
            callback.onSuccess(new Bundle());
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (loginManager != null) {
            // No request-code filtering happens here; every result is passed through to the
            // wrapper.
            loginManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void dispose(Context context) {

    }
}
