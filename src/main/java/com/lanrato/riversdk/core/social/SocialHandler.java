/*
 * Base class for one platform's social features: each operation's default logs a warning that the
 * platform does not support it and returns without invoking the callback, so a subclass overrides
 * only what its platform offers. SocialManager looks up the subclass registered for a platform and
 * calls these methods with that platform's config.
 */
package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;

public abstract class SocialHandler implements ComponentHandler {
    private static final String TAG = "SocialHandler";

    /**
     * Default for unsupported sharing; the callback is never called, so a caller waiting on it
     * gets no result. platform must not be null, because its name goes into the log message.
     */
    public void shareImage(Activity activity, PlatformInfo.PlatformConfig platform, String imgPath, SocialCallback<Bundle> callback) {
        LogHelper.w(TAG, "the platform[" + platform.getName() + "] not support share!!");
    }

    /**
     * Friend-list queries deliver a Bundle[] through the callback; this default sends nothing.
     */
    public void getInvitableFriendsInfo(Context context, PlatformInfo.PlatformConfig platform, SocialCallback<Bundle[]> callback) {
        LogHelper.w(TAG, "the platform[" + platform.getName() + "] not support getInvitableFriendsInfo!!");
    }

    public void shareText(Activity activity, PlatformInfo.PlatformConfig platform, String text, String imgPath, SocialCallback<Bundle> callback) {
        LogHelper.w(TAG, "the platform[" + platform.getName() + "] not support share!!");
    }

    public void uploadFile2PlatServer(Activity activity, PlatformInfo.PlatformConfig platform, String path, SocialCallback<Bundle> callback) {
        LogHelper.w(TAG, "the platform[" + platform.getName() + "] not support uploadFile2PlatServer!!");
    }

    public void shareContent(Activity activity, PlatformInfo.PlatformConfig platform, ShareContent shareContent, SocialCallback<Bundle> callback) {
        LogHelper.w(TAG, "the platform[" + platform.getName() + "] not support share!!");
    }

    public void showSocialCenter(Activity activity, PlatformInfo.PlatformConfig platform, SocialCallback<Bundle> callback) {
        LogHelper.w(TAG, "the platform[" + platform.getName() + "] not support showSocialCenter!!");
    }

    public void getInGameFriendsInfo(Context context, PlatformInfo.PlatformConfig platform, SocialCallback<Bundle[]> callback) {
        LogHelper.w(TAG, "the platform[" + platform.getName() + "] not support getInGameFriendsInfo!!");
    }

    public void inviteFriends(Activity activity, PlatformInfo.PlatformConfig platform, String message, String title, String[] friendsInviteToken, SocialCallback<Bundle> callback) {
        LogHelper.w(TAG, "the platform[" + platform.getName() + "] not support inviteFriends!!");
    }

    public void sendGift(Activity activity, PlatformInfo.PlatformConfig platform, String message, String title, String objectId, String[] friendsId, SocialCallback<Bundle> callback) {
        LogHelper.w(TAG, "the platform[" + platform.getName() + "] not support sendGift!!");
    }

    /**
     * Reports false unless a subclass overrides it; SocialManager does not call it.
     */
    public boolean isAvailable() {
        return false;
    }

    /**
     * Left empty so that a subclass which launches another activity can override it to receive the
     * result SocialManager forwards here.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    /**
     * No-op hook; SocialManager forwards the context given to SocialAction.onAttachContext.
     */
    public void onAttachContext(Context context) {

    }
}
