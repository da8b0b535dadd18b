/*
 * Collects the versions of libraries bundled with the host app and reports them once as an
 * sdk_version event of type custom_sdk_statistics. trackSDKVersion runs its work on the
 * ThreadUtils executor. It reads the publish platform from the SDK data bundle to choose which
 * store library to probe. Each reflective probe loads a class by name and reads a public static
 * String field, and returns an empty string on failure, so an absent library still yields a key
 * with an empty value.
 */
package com.lanrato.riversdk.core.monitor.utils;

import com.lanrato.riversdk.common.utils.ThreadUtils;
import com.lanrato.riversdk.core.ad.AdSdkManager;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class SDKVersionReporter {
    /**
     * Fixed report keys for two of the probed libraries, next to keys taken from the platform
     * string and the ad SDK name.
     */
    public static final String FACEBOOK = "facebook";
    public static final String FIREBASE = "firebase";

    public static void trackSDKVersion() {
        ThreadUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The platform string both selects the store probe and becomes the key of its
                // result; an unmatched platform is still reported, with an empty version.
                String publishPlatform = SdkInfo.getInstance().getDataBundle().getStringData("RiverSDK.PublishPlatform");
                String storeSdkVersion = "";
                switch (publishPlatform) {
                    case "oneStore":
                        storeSdkVersion = getOneStoreVersion();
                        break;
                    case "huawei":
                        storeSdkVersion = getHWVersion();
                        break;
                    case "googlePlay":
                        storeSdkVersion = getGooglePlayBillingVersion();
                        break;
                    default:
                        break;
                }
                Map<String, Object> reportMap = new HashMap<>();
                reportMap.put(FACEBOOK, getFacebookVersion());
                reportMap.put(FIREBASE, getFirebaseVersion());
                reportMap.put(publishPlatform, storeSdkVersion);
                // Keyed by the ad SDK's own name, so this entry's label follows whichever ad SDK
                // AdSdkManager currently holds.
                reportMap.put(AdSdkManager.getInstance().getAdSdk().getName(), getAdSDKVersion());
                RiverDataMonitor.getInstance().trackEvent(
                        "custom_sdk_statistics", "sdk_version",
                        reportMap);
            }
        });
    }

    /**
     * field.get(null) works because VERSION is read as a static field. A missing class or field,
     * an access failure or a non-String value each leave the empty default.
     */
    private static String getGooglePlayBillingVersion() {
        String version = "";
        try {
            Class cls = Class.forName("com.android.billingclient.util.Version");
            Field field = cls.getField("VERSION");
            version = (String) field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return version;
    }

    private static String getFacebookVersion() {
        String version = "";
        try {
            Class cls = Class.forName("com.facebook.FacebookSdkVersion");
            Field field = cls.getField("BUILD");
            version = (String) field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns a fixed string instead of reading one from a class at run time.
     */
    private static String getFirebaseVersion() {
        return "17.0.0";
    }

    private static String getOneStoreVersion() {
        String version = "";
        try {
            Class cls = Class.forName("com.onestore.iap.sdk.BuildConfig");
            Field field = cls.getField("VERSION_NAME");
            version = (String) field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Uses the same pattern as the other probes, reading the static CURVER field of the agent
     * class.
     */
    private static String getHWVersion() {
        String version = "";
        try {
            Class cls = Class.forName("com.huawei.android.hms.agent.HMSAgent");
            Field field = cls.getField("CURVER");
            version = (String) field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Unlike the other probes, this asks the active ad SDK object directly instead of using
     * reflection.
     */
    private static String getAdSDKVersion() {
        return AdSdkManager.getInstance().getAdSdk().getSDKVersion();
    }

}
