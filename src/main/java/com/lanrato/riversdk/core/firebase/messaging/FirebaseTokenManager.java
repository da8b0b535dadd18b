/*
 * Stores the push token last reported to the server in the "FirebaseManager" preference file,
 * behind a lazily created singleton; getToken returns "" until a token is saved, and saveToken and
 * setToken write the same key.
 */
package com.lanrato.riversdk.core.firebase.messaging;

import android.content.Context;

import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.core.model.PrefKeys;

/**
 * 已上报服务器的推送token(哈希值)的保存
 */
public class FirebaseTokenManager {
    private static final String PREF_FILE = "FirebaseManager";
    /**
     * volatile so the double-checked creation publishes a fully built instance to other threads.
     */
    private static volatile FirebaseTokenManager instance;

    private FirebaseTokenManager() {
    }

    public static FirebaseTokenManager getInstance() {
        if (instance == null) {
            synchronized (FirebaseTokenManager.class) {
                if (instance == null) {
                    instance = new FirebaseTokenManager();
                }
            }
        }
        return instance;
    }

    /**
     * @return 保存的token, 没有时为""
     */
    public String getToken(Context context) {
        return PreferenceUtils.getString(context, PREF_FILE, PrefKeys.fcmToken, "");
    }

    public void setToken(Context context, String token) {
        PreferenceUtils.putString(context, PREF_FILE, PrefKeys.fcmToken, token);
    }

    public void saveToken(Context context, String token) {
        setToken(context, token);
    }
}
