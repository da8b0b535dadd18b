package com.lanrato.riversdk.common.log;

import android.util.Log;

/**
 * Minimal form for the f-core branch only (RiverAuthHandler needs it to compile); the f-utils
 * branch holds the full LogHelper, which replaces this one at merge.
 */
public class LogHelper {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
