package com.lanrato.riversdk.common.utils;

import android.app.Activity;

/**
 * Minimal form for the f-core branch only (RiverAuthHandler needs it to compile); the f-utils
 * branch holds the full ActivityUtils, which replaces this one at merge.
 */
public class ActivityUtils {

    public static boolean isValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
