/*
 * Gives the game one object whose methods each forward, unchanged, to a RiverSDKBaseApi chosen by
 * the platform key. The singleton is built on the first getInstance call: the constructor reads
 * PTCODE, logs it and asks PlatformFactory for the platform API, which is then kept for the life
 * of the process. Login, payment, event, share, view and lifecycle calls all pass straight
 * through, so any checks or thread switching are left to the platform API.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.base.RiverSDKBaseApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.factory.PlatformFactory;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.share.SocialType;

/**
 * The game's entry to the SDK: every call is handed on to the platform API that PlatformFactory
 * makes for the platform key of the SDK config (PTCODE).
 */
public class RiverSDKApi {

    private static final String TAG = "RiverSDKApi";

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private static volatile RiverSDKApi instance;

    private final RiverSDKBaseApi api;

    private RiverSDKApi() {
        // The key is read only once, here; if PTCODE changes after the first getInstance call, the
        // API already made stays in place.
        String platform = getPlatform();
        LogHelper.i(TAG, "platform=" + platform);
        api = PlatformFactory.createApi(platform);
    }

    public static RiverSDKApi getInstance() {
        if (instance == null) {
            synchronized (RiverSDKApi.class) {
                if (instance == null) {
                    instance = new RiverSDKApi();
                }
            }
        }
        return instance;
    }

    /** The platform key of the SDK config, which names the Api and Application classes. */
    public static String getPlatform() {
        // Read from the config on every call, unlike the API cached in the singleton;
        // RiverSDKApplication also uses it to pick the platform's application class.
        return SdkInfo.getInstance().getDataMap().getStringData("PTCODE");
    }

    public void sqSDKInit(Activity activity, SDKCallback callback) {
        api.sqSDKInit(activity, callback);
    }

    public void sqSDKAutoLogin(Activity activity, SDKCallback callback) {
        api.sqSDKAutoLogin(activity, callback);
    }

    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        api.sqSDKPresentLoginView(activity, callback);
    }

    /**
     * Only hands the callback on to the platform API; nothing is stored here.
     */
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        api.sqSDKSetSwitchAccountCallback(callback);
    }

    public void sqSDKLogout(Context context, SDKCallback callback) {
        api.sqSDKLogout(context, callback);
    }

    public void sqSDKReportServerCode(Activity activity, Bundle params) {
        api.sqSDKReportServerCode(activity, params);
    }

    public void sqSDKInAppPurchase(Activity activity, Bundle params, SDKCallback callback) {
        api.sqSDKInAppPurchase(activity, params, callback);
    }

    public void sqSDKTrackGameEvent(String eventName, String eventKey, String eventValue) {
        api.sqSDKTrackGameEvent(eventName, eventKey, eventValue);
    }

    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String text, String imagePath,
                                      String url, SDKCallback callback) {
        api.sqSDKShareToSocialAPP(activity, socialType, text, imagePath, url, callback);
    }

    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        api.sqSDKFBInGameFriendInfo(activity, callback);
    }

    public void sqSDKInviteFBFriends(Activity activity, String title, String message, SDKCallback callback) {
        api.sqSDKInviteFBFriends(activity, title, message, callback);
    }

    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
        api.sqSDKSetAdChannelDataCallback(activity, callback);
    }

    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        api.sqSDKPresentUserCenterView(activity, callback);
    }

    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        api.sqSDKPresentFAQView(activity, callback);
    }

    public void sqSDKOpenGameHelper(Activity activity) {
        api.sqSDKOpenGameHelper(activity);
    }

    public void sqSDKSetLocalLanguage(Activity activity, int language) {
        api.sqSDKSetLocalLanguage(activity, language);
    }

    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback) {
        api.sqSDKOpenLink(activity, url, callback);
    }

    /**
     * The lifecycle methods below reach the platform API only when the game's activity calls them
     * from its own callbacks of the same name; nothing here registers for them.
     */
    public void onCreate(Activity activity) {
        api.onCreate(activity);
    }

    public void onStart(Activity activity) {
        api.onStart(activity);
    }

    public void onResume(Activity activity) {
        api.onResume(activity);
    }

    public void onPause(Activity activity) {
        api.onPause(activity);
    }

    public void onStop(Activity activity) {
        api.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        api.onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        api.onNewIntent(activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The request code, result code and intent are passed on as received, so the platform API
        // sees every result the game passes in, including ones that are not its own.
        api.onActivityResult(activity, requestCode, resultCode, data);
    }
}
