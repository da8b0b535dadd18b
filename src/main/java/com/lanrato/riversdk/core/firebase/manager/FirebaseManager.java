/*
 * Holds the platform-independent part of push handling; subclasses supply the dialog, the token
 * request and what a notification does. initNotification throttles the permission prompt through a
 * preference file and then asks for the token, and reportLoginNotification asks again after login.
 * A launch intent counts as a notification only if it carries SEND_ID; its bundle waits in
 * pendingNotification until a user is logged in, then goes once to handleNotificationBundle.
 */
package com.lanrato.riversdk.core.firebase.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.core.firebase.messaging.FirebaseTokenManager;
import com.lanrato.riversdk.core.model.PrefKeys;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.push.NotificationUtils;

/**
 * 推送管理基类: 通知权限提示, token上报, 点击通知打开的Intent; 具体的页面和请求由平台实现
 */
public abstract class FirebaseManager {
    public static final String TAG = "FirebaseManager";
    /** 通知带的发送id, 有它才是点击通知打开的 */
    public static final String SEND_ID = "SEND_ID";
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long PERMISSION_DIALOG_INTERVAL = 24 * 60 * 60 * 1000L;
    private static final int PERMISSION_DIALOG_MAX_TIMES = 3;
    /**
     * Same file name that FirebaseTokenManager uses, so both write into one preference file.
     */
    private static final String PREF_FILE = "FirebaseManager";

    protected FirebaseTokenManager tokenStore = FirebaseTokenManager.getInstance();
    /** 登录前点击的通知, 登录后处理 */
    private Bundle pendingNotification;

    protected FirebaseManager() {
    }

    /**
     * 选服后: 通知关闭时提示打开(每天最多一次, 共最多3次), 并上报token
     */
    public void initNotification(Activity activity) {
        Context context = activity.getApplicationContext();
        if (!NotificationUtils.isNotificationEnabled(context)) {
            long lastTime = PreferenceUtils.getLong(context, PREF_FILE, PrefKeys.lastShowPermissionDialogTime, 0L);
            int count = PreferenceUtils.getInt(context, PREF_FILE, PrefKeys.lastShowPermissionDialogCount, 0);
            long now = System.currentTimeMillis();
            // e.g. count 2 and last shown 25 hours ago: shown, count becomes 3, and no prompt
            // follows again; count 0 with lastTime 0 always passes the time check.
            if (count < PERMISSION_DIALOG_MAX_TIMES && now - lastTime >= PERMISSION_DIALOG_INTERVAL) {
                // Time and count are saved before the dialog opens, so a prompt counts even if it
                // is closed at once.
                PreferenceUtils.putLong(context, PREF_FILE, PrefKeys.lastShowPermissionDialogTime, now);
                PreferenceUtils.putInt(context, PREF_FILE, PrefKeys.lastShowPermissionDialogCount, count + 1);
                showNoticePermissionDialog(activity);
            }
        }
        // Runs whether or not notifications are enabled.
        fetchFirebaseToken(activity);
    }

    /**
     * 登录成功后上报token(带上登录的账号)
     */
    public void reportLoginNotification(Activity activity) {
        fetchFirebaseToken(activity);
    }

    public void handleLaunchIntent(Activity activity, Intent intent) {
        handleIntent(activity, intent);
    }

    /**
     * 点击通知打开的Intent: 记录点击; 已登录时马上处理通知内容, 否则登录后处理
     */
    public void handleIntent(Activity activity, Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || TextUtils.isEmpty(extras.getString(SEND_ID))) {
            return;
        }
        LogHelper.i(TAG, "notification intent sendId=" + extras.getString(SEND_ID));
        onNotificationClick(activity.getApplicationContext(), extras.getString(SEND_ID));
        // A later notification before login replaces an earlier pending one.
        pendingNotification = extras;
        if (UserInformation.getInstance().isLoggedIn()) {
            showNotificationAfterLogin(activity);
        }
    }

    public void showNotificationAfterLogin(Activity activity) {
        Bundle bundle = pendingNotification;
        // Cleared before handling so each bundle is handled once; with nothing pending,
        // handleNotificationBundle receives null and must accept it.
        pendingNotification = null;
        handleNotificationBundle(activity, bundle);
    }

    public abstract void showNoticePermissionDialog(Activity activity);

    public abstract void fetchFirebaseToken(Activity activity);

    protected abstract void handleNotificationBundle(Activity activity, Bundle bundle);

    protected abstract void onNotificationClick(Context context, String sendId);
}
