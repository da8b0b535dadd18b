package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.SystemClock;
import android.provider.Settings;

import com.lanrato.riversdk.common.log.LogHelper;

public class ActivityUtils {

    private static final String TAG = "ActivityUtils";
    private static final long FAST_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /** Unix time in seconds, as the servers' signs take it. */
    public static String getTimeStamp() {
        // Truncates rather than rounds: 2999 ms gives "2".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String getTimestamp() {
        return getTimeStamp();
    }

    public static boolean isValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityValid(Activity activity) {
        return isValid(activity);
    }

    /** True when the context, or the context it wraps, is a live Activity. */
    public static boolean isActivityAlive(Context context) {
        // Stops at an Activity because Activity is itself a ContextWrapper; a chain ending in
        // anything else yields false.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && isValid((Activity) context);
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        // Any exception from dismiss is logged as a warning, not thrown.
        try {
            dialog.dismiss();
        } catch (Exception e) {
            LogHelper.w(TAG, "dismissDialog", e);
        }
    }

    /** True when called again within 500 ms of the last call that was let through. */
    public static synchronized boolean isFastClick() {
        // elapsedRealtime, so wall-clock changes do not affect the interval.
        long now = SystemClock.elapsedRealtime();
        // Zero marks no call yet; a blocked call leaves the timestamp alone, so calls at 0, 300
        // and 600 ms give false, true, false. One timestamp is shared by every caller in the
        // process.
        if (lastClickTime != 0 && now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** Whole days since the install time (milliseconds); an install time in the future throws. */
    public static int calculateActiveDays(long installTime) {
        long elapsed = System.currentTimeMillis() - installTime;
        if (elapsed < 0) {
            throw new IllegalArgumentException("install time " + installTime + " is in the future");
        }
        // Floors to whole days: 36 hours gives 1. toIntExact throws if the count exceeds int
        // range.
        return Math.toIntExact(elapsed / (24L * 60 * 60 * 1000));
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes "".
        return id == null ? "" : id;
    }

    /**
     * The Google advertising id, read through Play services when the app carries them; "" when it
     * cannot be had. Blocks: call off the main thread.
     */
    public static String getAdvertisingId(Context context) {
        try {
            // Reflection keeps Play services optional; a missing class, a missing method or a
            // failing call all end in the catch and give "".
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Object id = info == null ? null : info.getClass().getMethod("getId").invoke(info);
            return id == null ? "" : id.toString();
        } catch (Throwable t) {
            LogHelper.w(TAG, "getAdvertisingId failed: " + t);
            return "";
        }
    }

    public static String getGpid(Context context) {
        return getAdvertisingId(context);
    }
}
