package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Reads the &lt;meta-data&gt; entries of the manifest's &lt;application&gt;.
 */
public class ConfigBundleReader {

    private static final String TAG = "ConfigBundleReader";

    /** A copy of the application's meta-data; empty when there is none or no context. */
    public static Bundle read(Context context) {
        Bundle bundle = new Bundle();
        if (context == null) {
            return bundle;
        }
        try {
            // Queries the package manager on every call; nothing is cached.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // putAll copies the entries, so callers can change the result without touching the
                // package's metaData.
                bundle.putAll(info.metaData);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // When the own package is not found, an error is logged and the empty bundle is
            // returned.
            LogHelper.e(TAG, "read meta-data failed", e);
        }
        return bundle;
    }

    /** One meta-data value, or null when it is absent. */
    public static Object readMetaData(Context context, String key) {
        // Reads the whole meta-data bundle for each key.
        return read(context).get(key);
    }
}
