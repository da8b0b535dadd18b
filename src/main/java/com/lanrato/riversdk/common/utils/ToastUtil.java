package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /** Shows the named string resource; nothing when it is missing. */
    public static void toastByResName(Context context, String resName) {
        if (context == null) {
            return;
        }
        // A missing resource gives "", which toastByData then drops.
        toastByData(context, ResourceUtils.getString(context, resName));
    }

    /** Shows the text on the main thread; nothing for an empty text. */
    public static void toastByData(Context context, final String msg) {
        if (context == null || StringUtils.isEmpty(msg)) {
            return;
        }
        // The pending toast holds the application context, not an activity that may finish before
        // it shows.
        final Context appContext = context.getApplicationContext();
        ThreadUtils.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
