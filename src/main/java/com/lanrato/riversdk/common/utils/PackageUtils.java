/*
 * Reads this app's own package details: name, version code and name, and the SHA-1 fingerprint of
 * its signing certificate. The lookups share packageInfo, which logs and returns null when the
 * package manager cannot find the package; the public methods turn that null into "".
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.lanrato.riversdk.common.log.LogHelper;

import java.security.MessageDigest;

public class PackageUtils {

    private static final String TAG = "PackageUtils";

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The app's version code, as text; "" when unknown. */
    public static String getPackageVersion(Context context) {
        PackageInfo info = packageInfo(context, 0);
        // getLongVersionCode joins the major and minor version codes into one long.
        return info == null ? "" : String.valueOf(info.getLongVersionCode());
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context, 0);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** SHA-1 of the app's first signing certificate, lowercase hex; "" when unknown. */
    @SuppressWarnings("deprecation")
    public static String getSignature(Context context) {
        // GET_SIGNATURES lists the certificates the app is signed with; only the first one is
        // hashed.
        PackageInfo info = packageInfo(context, PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return "";
        }
        Signature signature = info.signatures[0];
        try {
            // A SHA-1 digest is 20 bytes, so the result is 40 hex characters.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps the leading zero, so byte 0x0a gives "0a" rather than "a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            LogHelper.e(TAG, "getSignature failed", e);
            return "";
        }
    }

    private static PackageInfo packageInfo(Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.e(TAG, "package info not found", e);
            return null;
        }
    }
}
