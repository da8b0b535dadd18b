package com.lanrato.riversdk.core.push;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {

    /**
     * Whether the user currently lets this app post notifications.
     */
    public static boolean isNotificationEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager the answer is false rather than an exception.
        return manager != null && manager.areNotificationsEnabled();
    }
}
