package com.lanrato.riversdk.core.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import app.social.facebook.FacebookWrapper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.base.RiverSDKBaseApi;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SdkConfigKeys;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.business.PurchaseBusiness;
import com.lanrato.riversdk.core.share.ShareAction;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.startup.ErrorDialogConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * What the platforms share: start-up steps their sqSDKInit calls, the purchase business they make,
 * the calls they leave to the common parts (purchase, social share, Facebook friends, language)
 * and the lifecycle defaults.
 */
public abstract class BaseSdkApi extends RiverSDKBaseApi {
    private static final String TAG = "BaseSdkApi";

    /** The award share in progress; it hears the activity results and is released with the activity. */
    protected ShareAction shareAction;

    /**
     * Made on first use by getPurchaseBusiness with key "0", then kept for this object's life.
     */
    private PurchaseBusiness purchaseBusiness;

    /** The platform's purchase; businessKey tells what it is made for ("0" purchase, "1" resupply). */
    public abstract PurchaseBusiness createPurchaseBusiness(String businessKey);

    /** Colour of the purchase error dialog's button. */
    protected int getPurchaseErrDialogThemeColorRes(Context context) {
        // The value goes straight to setTextColor, so an override returns a colour int.
        return Color.DKGRAY;
    }

    /**
     * synchronized so two threads can't each create a business.
     */
    public synchronized PurchaseBusiness getPurchaseBusiness() {
        if (purchaseBusiness == null) {
            purchaseBusiness = createPurchaseBusiness("0");
        }
        return purchaseBusiness;
    }

    /** Names the log file that the log upload sends. */
    protected void initLogParams(Context context, String name) {
        LogHelper.init(context, name);
    }

    /** The SDK reports the language its own texts are shown in: the app's configured locale. */
    protected void initSDKLocale(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        // An empty language keeps whatever SdkInfo held before.
        if (StringUtils.isNotEmpty(language)) {
            SdkInfo.getInstance().setLanguage(language);
        }
        LogHelper.i(TAG, "initSDKLocale language=" + language + " appLocale=" + UserInformation.getInstance().getAppLocale());
    }

    /** Starts the Facebook SDK before any Facebook login, share or friend call. */
    protected void facebookInit(Context context) {
        new FacebookWrapper().init(context);
    }

    /** Answers sqSDKInit: code 1 with the game's ids from the SDK config and the device. */
    protected void handleInit(Context context, DataBundle config, SDKCallback callback) {
        DataMap dataMap = SdkInfo.getInstance().getDataMap();
        Map<String, String> result = new HashMap<>();
        result.put("packageName", SdkInfo.getInstance().getPackageName());
        // These keys match SDKConfig field names, which fill this map; PRODUCTID is answered as
        // gid.
        result.put("gid", dataMap.getStringData("PRODUCTID"));
        result.put("pid", config.getStringData(SdkConfigKeys.PID));
        result.put("ptCode", dataMap.getStringData("PTCODE"));
        result.put("device", SdkInfo.getInstance().getDevicePlate());
        LogHelper.i(TAG, "handleInit " + result);
        // With no callback the result is only logged.
        if (callback != null) {
            callback.onResult(1, result);
        }
    }

    /** A failure answered to any kind of callback: the status code and the message under "msg". */
    protected void errorCallback(int statusCode, String errorMsg, BaseCallback callback) {
        // A failure with no callback is dropped without a log.
        if (callback == null) {
            return;
        }
        Map<String, String> result = new HashMap<>();
        result.put("msg", errorMsg);
        callback.onResult(statusCode, result);
    }

    @Override
    public void sqSDKInAppPurchase(final Activity activity, Bundle params, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " params=" + params);
        getPurchaseBusiness().startPurchase(activity, params, new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> result) {
                // A failure (status 0) other than the player's cancel (-1) is also shown.
                if (statusCode == 0 && !"-1".equals(result.get("errorCode")) && !ErrorDialogConfig.isHideErrorDialog()) {
                    showPurchaseErrDialog(activity, result.get("msg"));
                }
                // The game hears every result, whether or not a dialog is shown.
                if (callback != null) {
                    callback.onResult(statusCode, result);
                }
            }
        });
    }

    private void showPurchaseErrDialog(final Activity activity, final String msg) {
        // Posted to the UI thread, since the purchase result may arrive on another thread and a
        // dialog must be built on the main one.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity may be finishing by the time this runs, and a dialog on it can
                // throw.
                if (activity.isFinishing()) {
                    return;
                }
                AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(msg)
                        .setPositiveButton(ResourceUtils.getString(activity, "a1_sdk_confirm"), null).show();
                // The button exists only once show() has run, so the colour is set after it.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getPurchaseErrDialogThemeColorRes(activity));
            }
        });
    }

    /** Logins made in the SDK's own screens (a change of account) answer the LOGIN callback. */
    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetSwitchAccountCallback callback=" + callback);
        // Replaces any earlier LOGIN callback.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String text, String imagePath,
                                      String url, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKShareToSocialAPP socialType=" + socialType + " text=" + text + " imagePath=" + imagePath + " url=" + url);
        // share takes url before imagePath, the reverse of this method's parameters.
        SocialShareManager.getInstance().share(activity, socialType, text, url, imagePath, callback);
    }

    /** Signs in to Facebook and answers with the player's Facebook id and the friends who play. */
    @Override
    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKFBInGameFriendInfo activity=" + activity);
        SocialShareManager.getInstance().loginFacebook(activity, callback);
    }

    @Override
    public void sqSDKInviteFBFriends(Activity activity, String title, String message, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInviteFBFriends title=" + title + " message=" + message);
        SocialShareManager.getInstance().inviteFacebookFriends(activity, title, message, callback);
    }

    /** The game helper is the web float menu, opened for the role last reported. */
    @Override
    public void sqSDKOpenGameHelper(Activity activity) {
        LogHelper.d(TAG, "sqSDKOpenGameHelper activity=" + activity);
        UserInformation user = UserInformation.getInstance();
        // The role's server id is passed as the server code.
        sqSDKOpenWebFloatView(activity, user.getServerId(), user.getRoleId(), user.getRoleName());
    }

    /** Keeps the game's language; requests and web pages send it as appLanguage / zone. */
    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int language) {
        LogHelper.d(TAG, "sqSDKSetLocalLanguage language=" + language);
        // The same int is kept as the locale and as its decimal text, e.g. 3 and "3".
        UserInformation.getInstance().setAppLocale(language);
        UserInformation.getInstance().setAppLanguage(String.valueOf(language));
    }

    @Override
    public void onCreate(Activity activity) {
        LogHelper.d(TAG, "onCreate activity=" + activity);
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        // Released with the application context so nothing holds the dying activity.
        Context context = activity.getApplicationContext();
        if (shareAction != null) {
            shareAction.dispose(context);
            // Cleared so a later result or destroy doesn't reach a disposed action.
            shareAction = null;
        }
        SocialShareManager.getInstance().release(context);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (shareAction != null) {
            // Both the award share and the share manager get every result.
            shareAction.onActivityResult(activity, requestCode, resultCode, data);
        }
        SocialShareManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
}
