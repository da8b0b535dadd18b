package com.lanrato.riversdk.core.account;

import android.os.SystemClock;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;

import org.json.JSONObject;

/**
 * Wraps the answer of a login or register request: the monitor hears of each account the server
 * lets in (login_callback with the login type), the time the request took is logged, and the
 * answer goes on to the wrapped callback unchanged.
 */
public class LoginCallbackWrapper implements JsonCallback<JSONObject> {

    private static final String TAG = "LoginCallbackWrapper";

    private final UserType userType;
    private final JsonCallback<JSONObject> callback;
    /**
     * Not final, because start resets it.
     */
    private long startTime;

    public LoginCallbackWrapper(UserType userType, JsonCallback<JSONObject> callback) {
        this.userType = userType;
        this.callback = callback;
        // Counted from construction unless start is called later.
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Marks a request that opens a new login of its own (a register): the monitor hears of the
     * call, and the time is counted from here.
     */
    public void start() {
        startTime = SystemClock.elapsedRealtime();
        // trackCallLogin is sent only from start. A wrapper that is never started reports only the
        // answer.
        RiverDataMonitor.getInstance().trackCallLogin(CallLoginType.get(userType));
    }

    @Override
    public void callbackSuccess(JSONObject data) {
        LogHelper.i(TAG, userType + " answered in " + (SystemClock.elapsedRealtime() - startTime) + " ms");
        // Only result 1 counts as let in. A missing result reads as 0 through optInt and is not
        // tracked; the wrapped callback still gets every answer.
        if (data != null && data.optInt("result") == 1) {
            RiverDataMonitor.getInstance().trackLoginCallback(CallLoginType.get(userType));
        }
        callback.callbackSuccess(data);
    }

    @Override
    public void callbackError(String errorMsg) {
        LogHelper.w(TAG, userType + " failed after " + (SystemClock.elapsedRealtime() - startTime) + " ms: " + errorMsg);
        callback.callbackError(errorMsg);
    }
}
