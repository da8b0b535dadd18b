/*
 * Reads device facts for reporting: maker, model, Android id, IMEI, time zone, battery, locale and
 * OS version. Each method queries the platform directly with no caching, and getAndroidId, getImei
 * and getBattery return "" instead of null when there is no value.
 */
package com.lanrato.riversdk.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfoUtils {

    public static String getDevicePlate() {
        return Build.MANUFACTURER;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The IMEI where the platform still gives it to the app (phone-state permission); else "". */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getImei(Context context) {
        // Checked first, since without the phone-state permission getDeviceId throws a
        // SecurityException.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /** Battery level in percent, "" when unknown. */
    public static String getBattery(Context context) {
        // A null receiver reads the sticky battery broadcast once without registering anything.
        Intent status = context.getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (status == null) {
            return "";
        }
        int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Missing extras default to -1, and a scale of zero is excluded so the division below
        // cannot fail.
        if (level < 0 || scale <= 0) {
            return "";
        }
        // Integer percent, truncated: level 37 of scale 50 gives 74, and level 1 of scale 3 gives
        // 33.
        return String.valueOf(level * 100 / scale);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
