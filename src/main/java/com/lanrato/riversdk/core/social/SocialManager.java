/*
 * Singleton that routes each social request from a SocialAction to the handler registered for the
 * action's platform. Each method first checks that the action is non-null, that the activity is
 * valid for the Activity-based calls, and that the platform passes the social component's checked
 * test. It then casts the entry in the inherited componentHandlers map to SocialHandler, looks up
 * the platform's config in PlatformInfo.platformConfigs, and forwards the call. If any check
 * fails, the method returns silently and the caller's callback is never invoked. No request state
 * is kept between calls.
 */
package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.action.SocialAction;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.lang.ref.WeakReference;
import java.util.Map;

import sdk.core.base.component.manager.BaseComponentManager;

/**
 * 功能说明：
 *          分享管理类
 *
 */
public class SocialManager extends BaseComponentManager {
    /**
     * volatile so that, under double-checked locking, a thread reading a non-null value outside
     * the lock sees a fully constructed object.
     */
    private static volatile SocialManager instance;

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private SocialManager() {
    }

    /**
     * The first null test avoids locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from creating two instances.
     */
    public static SocialManager getInstance() {
        if (instance == null) {
            synchronized (SocialManager.class) {
                if (instance == null) {
                    instance = new SocialManager();
                }
            }
        }
        return instance;
    }

    /**
     * Unlike the Activity-based calls, the Context-taking ones check only the action and the
     * platform, not the validity of any activity.
     */
    public void getInvitableFriendsInfo(Context context, SocialAction socialAction, SocialCallback<Bundle[]> callback) {
        if (socialAction != null && getComponent(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            // The cast requires every handler registered for a social platform to extend
            // SocialHandler; a handler of another type would throw ClassCastException.
            SocialHandler handler = (SocialHandler) componentHandlers.get(socialAction.getPlatform());
            // The handler receives the config object rather than the Platform key, so it can read
            // at least the name that the default warnings print.
            PlatformInfo.PlatformConfig socialPlatform = PlatformInfo.platformConfigs.get(socialAction.getPlatform());
            handler.getInvitableFriendsInfo(context, socialPlatform, callback);
        }
    }

    public void shareImage(Activity activity, SocialAction socialAction, String imgInternalPath, SocialCallback<Bundle> callback) {
        // The checks run left to right and short-circuit: a null action stops before getPlatform
        // is called, and an invalid activity stops before the component lookup.
        if (socialAction != null && ActivityUtils.isActivityValid(activity) && getComponent(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            SocialHandler handler = (SocialHandler) componentHandlers.get(socialAction.getPlatform());
            PlatformInfo.PlatformConfig socialPlatform = PlatformInfo.platformConfigs.get(socialAction.getPlatform());
            handler.shareImage(activity, socialPlatform, imgInternalPath, callback);
        }
    }

    public void shareText(Activity activity, SocialAction socialAction, String text, String imgPath, SocialCallback<Bundle> callback) {
        if (socialAction != null && ActivityUtils.isActivityValid(activity) && getComponent(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            SocialHandler handler = (SocialHandler) componentHandlers.get(socialAction.getPlatform());
            PlatformInfo.PlatformConfig socialPlatform = PlatformInfo.platformConfigs.get(socialAction.getPlatform());
            handler.shareText(activity, socialPlatform, text, imgPath, callback);
        }
    }

    public void shareContent(Activity activity, SocialAction socialAction, ShareContent shareContent, SocialCallback<Bundle> callback) {
        if (socialAction != null && ActivityUtils.isActivityValid(activity)  && getComponent(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            SocialHandler handler = (SocialHandler) componentHandlers.get(socialAction.getPlatform());
            PlatformInfo.PlatformConfig socialPlatform = PlatformInfo.platformConfigs.get(socialAction.getPlatform());
            handler.shareContent(activity, socialPlatform, shareContent, callback);
        }
    }

    public void getInGameFriendsInfo(Context context, SocialAction socialAction, SocialCallback<Bundle[]> callback) {
        if (socialAction != null && getComponent(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            SocialHandler handler = (SocialHandler) componentHandlers.get(socialAction.getPlatform());
            PlatformInfo.PlatformConfig socialPlatform = PlatformInfo.platformConfigs.get(socialAction.getPlatform());
            handler.getInGameFriendsInfo(context, socialPlatform, callback);
        }
    }

    public void inviteFriends(Activity activity, SocialAction socialAction, String message, String title, String[] friendsInviteToken, SocialCallback<Bundle> callback) {
        if (socialAction != null && ActivityUtils.isActivityValid(activity) && getComponent(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            SocialHandler handler = (SocialHandler) componentHandlers.get(socialAction.getPlatform());
            PlatformInfo.PlatformConfig socialPlatform = PlatformInfo.platformConfigs.get(socialAction.getPlatform());
            handler.inviteFriends(activity, socialPlatform, message, title, friendsInviteToken, callback);
        }
    }

    public void sendGift(Activity activity, SocialAction socialAction, String message, String title, String objectId, String[] friendsId, SocialCallback<Bundle> callback) {
        if (socialAction != null && ActivityUtils.isActivityValid(activity) && getComponent(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            SocialHandler handler = (SocialHandler) componentHandlers.get(socialAction.getPlatform());
            PlatformInfo.PlatformConfig socialPlatform = PlatformInfo.platformConfigs.get(socialAction.getPlatform());
            handler.sendGift(activity, socialPlatform, message, title, objectId, friendsId, callback);
        }
    }

    /**
     * Takes no callback from the caller and supplies its own, which turns cancel, error and
     * failure outcomes into toasts.
     */
    public void showSocialCenter(Activity activity, SocialAction socialAction) {
        if (socialAction != null && ActivityUtils.isActivityValid(activity)) {
            // the callback holds the activity weakly so it does not keep it alive
            WeakReference<Activity> reference = new WeakReference<Activity>(activity);
            if (getComponent(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
                SocialHandler handler = (SocialHandler) componentHandlers.get(socialAction.getPlatform());
                PlatformInfo.PlatformConfig socialPlatform = PlatformInfo.platformConfigs.get(socialAction.getPlatform());
                // reference.get() returns the same activity here, since the parameter still holds
                // it strongly for the length of this call.
                handler.showSocialCenter(reference.get(), socialPlatform, new SocialCallback<Bundle>() {
                    // Success shows nothing; only cancel, error and failure produce a toast.
                    @Override
                    public void onSuccess(Bundle data) {

                    }

                    @Override
                    public void onCancel() {
                        // If the activity has been collected by the time the handler reports,
                        // reference.get() yields null, and that null is what ToastUtil receives.
                        ToastUtil.toastByData(reference.get(), "user cancel!");
                    }

                    @Override
                    public void onError(int errorCode, String errMsg, Map<String, Object> data) {
                        ToastUtil.toastByData(reference.get(), errMsg);
                    }

                    @Override
                    public void onFailure(int errorCode, String errMsg) {
                        ToastUtil.toastByData(reference.get(), errMsg);
                    }
                });
            }
        }
    }


    /**
     * Here the path comes before the action, the reverse of the share methods, and SocialAction
     * passes its arguments in this order. The weak reference is read back at once, so the handler
     * receives the activity itself.
     */
    public void uploadFile2PlatServer(Activity activity, String path, SocialAction socialAction, SocialCallback<Bundle> callback) {
        if (socialAction != null && ActivityUtils.isActivityValid(activity)) {
            WeakReference<Activity> reference = new WeakReference<Activity>(activity);
            if(getComponent(ComponentType.SOCIAL).checked(socialAction.getPlatform())){
                SocialHandler handler = (SocialHandler) componentHandlers.get(socialAction.getPlatform());
                PlatformInfo.PlatformConfig socialPlatform = PlatformInfo.platformConfigs.get(socialAction.getPlatform());
                handler.uploadFile2PlatServer(reference.get(), socialPlatform, path, callback);
            }
        }
    }


    /**
     * Results go only to the handler of this action's platform, so the caller passes the
     * SocialAction whose platform launched the request.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent, SocialAction socialAction) {
        if (socialAction != null && getComponent(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            SocialHandler handler = (SocialHandler) componentHandlers.get(socialAction.getPlatform());
            handler.onActivityResult(activity, requestCode, resultCode, intent);
        }
    }

    /**
     * Passes the context to the platform's handler; the base SocialHandler ignores it, so only
     * overriding handlers use it.
     */
    public void onAttachContext(Context context, SocialAction socialAction) {
        if (socialAction != null && getComponent(ComponentType.SOCIAL).checked(socialAction.getPlatform())) {
            SocialHandler handler = (SocialHandler) componentHandlers.get(socialAction.getPlatform());
            handler.onAttachContext(context);
        }
    }
}
