/*
 * Typed read and write helpers over SharedPreferences opened in private mode. Each call opens the
 * named file through getSharedPreferences, and each write applies its own edit, so the new value
 * is visible in memory at once and saved to disk asynchronously.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * SharedPreferences by file name; the forms without a file use the app's default preferences.
 */
public class PreferenceUtils {

    private static SharedPreferences prefs(Context context, String file) {
        // MODE_PRIVATE restricts the file to this app, or to apps sharing its user id.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    private static String defaultFile(Context context) {
        // For package com.example.app this names the file com.example.app_preferences, matching
        // the name PreferenceManager gives its default preferences.
        return context.getPackageName() + "_preferences";
    }

    public static String getString(Context context, String file, String key, String defValue) {
        // Reading a key that was stored with another type throws ClassCastException.
        return prefs(context, file).getString(key, defValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        // apply returns at once; a get right after still sees the new value.
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String file, String key, int defValue) {
        return prefs(context, file).getInt(key, defValue);
    }

    public static void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String file, String key, long defValue) {
        return prefs(context, file).getLong(key, defValue);
    }

    public static void putLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return prefs(context, file).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getBoolean(context, defaultFile(context), key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        putBoolean(context, defaultFile(context), key, value);
    }

    /** Stores the bundle's String, int, long, float and boolean values in one edit. */
    public static void putBundle(Context context, String file, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context, file).edit();
        // Values of other types, such as double, arrays or nested bundles, are skipped without
        // notice; a null value is skipped too, since instanceof fails for it.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            }
        }
        // A single apply covers all keys, so the whole bundle lands in one write.
        editor.apply();
    }

    public static void clear(Context context, String file) {
        // Removes every key in this one file; other files are untouched.
        prefs(context, file).edit().clear().apply();
    }
}
