/*
 * Declares every call a game makes on the SDK and every host-activity lifecycle hook, all abstract
 * and with no state. BaseSdkApi fills in the shared ones, and a concrete subclass must supply the
 * rest, such as login and the views.
 */
package com.lanrato.riversdk.core.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.share.SocialType;

/**
 * The API a platform implements: the game's sq* calls and the host activity's lifecycle, which
 * RiverSDKApi hands on to the platform's class that PlatformFactory makes.
 */
public abstract class RiverSDKBaseApi {

    /**
     * BaseSdkApi's handleInit answers with code 1 and the package name, gid, pid, ptCode and
     * device.
     */
    public abstract void sqSDKInit(Activity activity, SDKCallback callback);

    public abstract void sqSDKAutoLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKGuestLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKFacebookLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKPresentLoginView(Activity activity, SDKCallback callback);

    /**
     * BaseSdkApi keeps this as the LOGIN callback, replacing any earlier one, so logins in the
     * SDK's own screens answer it.
     */
    public abstract void sqSDKSetSwitchAccountCallback(SDKCallback callback);

    public abstract void sqSDKLogout(Context context, SDKCallback callback);

    /**
     * Takes the server and role as separate strings; the overload below takes them in a Bundle.
     */
    public abstract void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName);

    public abstract void sqSDKReportServerCode(Activity activity, Bundle params);

    /**
     * BaseSdkApi also shows an error dialog on status 0, unless errorCode is "-1" (player cancel)
     * or error dialogs are hidden.
     */
    public abstract void sqSDKInAppPurchase(Activity activity, Bundle params, SDKCallback callback);

    public abstract void sqSDKTrackGameEvent(String eventName, String eventKey, String eventValue);

    public abstract void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String text, String imagePath,
                                               String url, SDKCallback callback);

    /**
     * Award share: takes an award id and the role instead of text and a link.
     */
    public abstract void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String awardId, String imagePath,
                                               String serverId, String roleId, String roleName, SDKCallback callback);

    public abstract void sqSDKFacebookShare(Activity activity, String awardId, String serverId, String roleId,
                                            String roleName, String imgPath, SDKCallback callback);

    public abstract void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback);

    public abstract void sqSDKInviteFBFriends(Activity activity, String title, String message, SDKCallback callback);

    public abstract void sqSDKPresentFacebookSocialCenter(Activity activity, String serverId, String roleId, String roleName);

    public abstract void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback);

    public abstract void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback);

    public abstract void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback);

    public abstract void sqSDKPresentOnlineChatView(Activity activity);

    public abstract void sqSDKOpenWebFloatView(Activity activity, String serverCode, String roleId, String roleName);

    /**
     * BaseSdkApi opens the web float view for the server, role id and role name last kept in
     * UserInformation.
     */
    public abstract void sqSDKOpenGameHelper(Activity activity);

    /**
     * BaseSdkApi stores the number as the app locale and, as a string, as the app language.
     */
    public abstract void sqSDKSetLocalLanguage(Activity activity, int language);

    public abstract void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback);

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    /**
     * BaseSdkApi disposes any award share in progress and releases SocialShareManager here.
     */
    public abstract void onDestroy(Activity activity);

    public abstract void onNewIntent(Activity activity, Intent intent);

    /**
     * BaseSdkApi hands results to the award share first, then to SocialShareManager.
     */
    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
