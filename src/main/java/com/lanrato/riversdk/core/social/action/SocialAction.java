/*
 * Per-platform facade that callers build with setPlatform and then use to issue social requests.
 * Each method forwards to the SocialManager singleton and passes this action, so the manager can
 * pick the handler and config for its platform. The action holds only the platform, so one
 * instance can serve many calls.
 */
package com.lanrato.riversdk.core.social.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.SocialManager;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;

/**
 * 功能说明：
 *          所有平台统一入口
 *
 */
public class SocialAction {
    public static final String TAG = "SocialAction";
    /**
     * Null until setPlatform is called; the manager reads it on every forwarded call as the key
     * for both the handler and the config.
     */
    private PlatformInfo.Platform platform;

    /**
     * Returns this so the platform can be set and a request issued in one chained expression, for
     * example new SocialAction().setPlatform(p).shareImage(activity, path, cb).
     */
    public SocialAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public void getInvitableFriendsInfo(Context context, SocialCallback<Bundle[]> callback) {
        SocialManager.getInstance().getInvitableFriendsInfo(context, this, callback);
    }

    /**
     * Unlike the other forwards, the manager takes the path before the action here.
     */
    public void uploadFile2PlatServer(Activity activity, String path, SocialCallback<Bundle> callback) {
        SocialManager.getInstance().uploadFile2PlatServer(activity, path, this, callback);
    }

    public void showSocialCenter(Activity activity) {
        SocialManager.getInstance().showSocialCenter(activity, this);
    }

    public void shareImage(Activity activity, String imgInternalPath, SocialCallback<Bundle> callback) {
        SocialManager.getInstance().shareImage(activity, this, imgInternalPath, callback);
    }

    public void shareText(Activity activity, String text, String imgPath, SocialCallback<Bundle> callback) {
        SocialManager.getInstance().shareText(activity, this, text, imgPath, callback);
    }

    public void shareContent(Activity activity, ShareContent shareContent, SocialCallback<Bundle> callback) {
        SocialManager.getInstance().shareContent(activity, this, shareContent, callback);
    }

    public void getInGameFriendsInfo(Context context, SocialCallback<Bundle[]> callback) {
        SocialManager.getInstance().getInGameFriendsInfo(context, this, callback);
    }

    public void inviteFriends(Activity activity, String message, String title, String[] friendsInviteToken, SocialCallback<Bundle> callback) {
        SocialManager.getInstance().inviteFriends(activity, this, message, title, friendsInviteToken, callback);
    }

    public void sendGift(Activity activity, String message, String title, String objectId, String[] friendsId, SocialCallback<Bundle> callback) {
        SocialManager.getInstance().sendGift(activity, this, message, title, objectId, friendsId, callback);
    }

    /**
     * Call this from the host activity's result callback so that a handler which started another
     * activity gets its result.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SocialManager.getInstance().onActivityResult(activity, requestCode, resultCode, data, this);
    }

    public void onAttachContext(Context context) {
        SocialManager.getInstance().onAttachContext(context, this);
    }
}
