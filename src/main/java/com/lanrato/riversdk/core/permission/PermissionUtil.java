/*
 * One helper for notification permission; on the runtime path the user's answer reaches the
 * activity's onRequestPermissionsResult under REQUEST_CODE_NOTIFICATION.
 */
package com.lanrato.riversdk.core.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * 运行时权限
 */
public class PermissionUtil {
    public static final String TAG = "PermissionUtil";
    public static final int REQUEST_CODE_NOTIFICATION = 10086;

    /**
     * Android 13起通知要运行时授权, 未授权时请求; 更早的系统没有这个权限, 打开应用的通知设置页
     */
    public static void requestNotificationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 33) {
            String permission = "android.permission.POST_NOTIFICATIONS";
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                LogHelper.i(TAG, "request " + permission);
                activity.requestPermissions(new String[]{permission}, REQUEST_CODE_NOTIFICATION);
            }
            // Returns whether or not a request was made, so on API 33 and later the settings page
            // is never opened.
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        // startActivity can throw, for example when no activity handles the settings action; the
        // failure is only logged.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LogHelper.e(TAG, "open notification settings failed: " + e);
        }
    }
}
