/*
 * Wraps two Firebase calls behind a lazily created singleton: fetching and activating Remote
 * Config, and getting the messaging token. Each call starts an asynchronous task and answers
 * through the caller's callback once the task completes, with no retry of its own.
 */
package com.lanrato.riversdk.core.firebase.api;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Firebase 调用封装
 */
public class FirebaseWrapper {
    public static final String TAG = "FirebaseWrapper";
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile FirebaseWrapper instance;

    public interface RemoteConfigCallback {
        void onComplete(FirebaseRemoteConfig remoteConfig);
    }

    /**
     * T is the result type; getInstanceId uses String.
     */
    public interface InstanceIdCallback<T> {
        void onFailed(int errorCode, String errorMsg);

        void onSuccess(T result);
    }

    private FirebaseWrapper() {
    }

    public static FirebaseWrapper getInstance() {
        if (instance == null) {
            synchronized (FirebaseWrapper.class) {
                if (instance == null) {
                    instance = new FirebaseWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * 拉取并启用remote config; 拉取失败时回调已生效的值(默认值或上次的值)
     */
    public void initAndUpdateRemoteConfigCallback(Activity activity, final RemoteConfigCallback callback) {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                LogHelper.i(TAG, "remote config fetchAndActivate successful=" + task.isSuccessful());
                // The callback gets the same remoteConfig instance whether or not the fetch
                // succeeded; a null callback is skipped.
                if (callback != null) {
                    callback.onComplete(remoteConfig);
                }
            }
        });
    }

    /**
     * 获取推送token
     */
    public void getInstanceId(Activity activity, final InstanceIdCallback<String> callback) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // A successful task with an empty token counts as a failure; callback must not be
                // null, as it is called without a check.
                if (task.isSuccessful() && !TextUtils.isEmpty(task.getResult())) {
                    callback.onSuccess(task.getResult());
                } else {
                    // Failure always carries -1; the message embeds the task's exception, which
                    // prints as "null" when the task succeeded with an empty token.
                    callback.onFailed(-1, "getToken failed: " + task.getException());
                }
            }
        });
    }
}
