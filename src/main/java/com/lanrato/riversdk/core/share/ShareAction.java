/*
 * Routes an award-bearing image share to one of three social platform managers, chosen by the
 * social type given at construction, and relays each platform result back to the caller's
 * SDKCallback. Subclasses supply the award host, the secret key and the set of supported types.
 * Each share builds a Bundle holding host and secret, initializes the chosen singleton manager
 * with it, then starts the share with a callback that repackages the result. Activity results and
 * disposal go to all three managers, whichever type this instance was built for.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.social.facebook.FacebookShareManager;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.kakao.KakaoShareHelper;
import com.lanrato.riversdk.core.social.constants.FacebookAppKeys;
import com.lanrato.riversdk.core.twitter.TwitterShareManager;

import java.util.HashMap;
import java.util.Map;

/**
 * description: 控制各社交平台的分享
 */
public abstract class ShareAction {
    /**
     * Passed to the platform managers when a share starts; onActivityResult and dispose use their
     * own arguments instead.
     */
    private Activity activity;
    private SocialType socialType;
    /**
     * Receives every platform result as the unchanged code plus a map holding the message under
     * "msg".
     */
    private SDKCallback callback;

    public ShareAction(Activity activity, SocialType socialType, SDKCallback callback) {
        this.activity = activity;
        this.socialType = socialType;
        this.callback = callback;
    }

    /**
     * Should be forwarded from the hosting activity so platform share flows can finish; every
     * manager sees every result, regardless of socialType.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        TwitterShareManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        KakaoShareHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        FacebookShareManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Releases all three managers, not only the one matching socialType.
     */
    public void dispose(Context context) {
        TwitterShareManager.getInstance().releaseSocial(context);
        KakaoShareHelper.getInstance().releaseSocial(context);
        FacebookShareManager.getInstance().releaseSocial(context);
    }

    public void shareImageWithAward(ShareAwardInfo info, String imgPath) {
        // The support check runs before the fast-click check, so an unsupported type throws even
        // on a rapid repeated tap.
        if (!isSupportShareAward(socialType)) {
            throw new IllegalArgumentException("the social type " + socialType
                    + " is not supported to shareImageWithAward");
        }
        // A repeated tap returns with only a warning, so the callback is never invoked for that
        // call.
        if (ActivityUtils.isFastClick()) {
            LogHelper.w("ShareAction", "shareImageWithAward click too fast!");
            return;
        }
        switch (socialType) {
            case FACEBOOK_TYPE:
                fbShareImageWithAward(info, imgPath);
                break;
            case KAKAO_TYPE:
                kakaoShareImageWithAward(info, imgPath);
                break;
            case TWITTER_TYPE:
                twitterShareImageWithAward(info, imgPath);
                break;
            // Reached when a subclass accepts a type that has no branch above, so the subclass
            // check alone does not make a type shareable.
            default:
                throw new IllegalArgumentException("the social type " + socialType
                        + " is not supported to shareImageWithAward");
        }
    }

    private void fbShareImageWithAward(ShareAwardInfo info, String imgPath) {
        Bundle params = new Bundle();
        // Facebook reads the host under its own key, while Kakao and Twitter use
        // SOCIAL_APP_HOST_KEY.
        params.putString(FacebookAppKeys.FB_APP_HOST_KEY, getAwardHost());
        params.putString(SocialShareBase.SECRET_KEY_NAME, getSecretKey());
        // init runs before every share, so getAwardHost and getSecretKey are read again on each
        // call.
        FacebookShareManager.getInstance().init(params);
        FacebookShareManager.getInstance().share(this.activity, info, imgPath,
                new SocialShareBase.ShareResultCallback() {
                    @Override
                    public void onFinished(int code, String msg) {
                        // Only the message is wrapped; the platform's code reaches the caller as
                        // is.
                        Map<String, String> extra = new HashMap<>();
                        extra.put("msg", msg);
                        callback.onResult(code, extra);
                    }
                });
    }

    private void kakaoShareImageWithAward(ShareAwardInfo info, String imgPath) {
        Bundle params = new Bundle();
        params.putString(SocialShareBase.SOCIAL_APP_HOST_KEY, getAwardHost());
        params.putString(SocialShareBase.SECRET_KEY_NAME, getSecretKey());
        KakaoShareHelper.getInstance().init(params);
        KakaoShareHelper.getInstance().share(this.activity, info, imgPath,
                new SocialShareBase.ShareResultCallback() {
                    @Override
                    public void onFinished(int code, String msg) {
                        Map<String, String> extra = new HashMap<>();
                        extra.put("msg", msg);
                        callback.onResult(code, extra);
                    }
                });
    }

    private void twitterShareImageWithAward(ShareAwardInfo info,String imgPath){
        Bundle params = new Bundle();
        params.putString(SocialShareBase.SOCIAL_APP_HOST_KEY,getAwardHost());
        params.putString(SocialShareBase.SECRET_KEY_NAME,getSecretKey());
        // Unlike the other two managers, Twitter's init also takes the activity.
        TwitterShareManager.getInstance().init(this.activity,params);
        TwitterShareManager.getInstance().share(this.activity, info, imgPath,
                new SocialShareBase.ShareResultCallback(){
                    @Override
                    public void onFinished(int code, String msg) {
                        Map<String, String> extra = new HashMap<>();
                        extra.put("msg", msg);
                        callback.onResult(code, extra);
                    }
                });
    }

    /**
     * Host handed to the platform manager's init for award requests.
     */
    protected abstract String getAwardHost();

    /**
     * Secret handed to the platform manager's init under SECRET_KEY_NAME.
     */
    protected abstract String getSecretKey();

    /**
     * Decides which types shareImageWithAward accepts; returning true for a type without a switch
     * branch still ends in an exception.
     */
    protected abstract boolean isSupportShareAward(SocialType type);
}
