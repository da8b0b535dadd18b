/*
 * Exposes Facebook social features through the SocialHandler contract: friend invites, game
 * requests, friend lists, and link, open-graph or photo sharing. Each feature is delegated to one
 * shared FacebookWrapper, and that wrapper's cancel, failure and success events are relayed to the
 * caller's SocialCallback. Each public operation logs its inputs first, then does nothing if the
 * callback is null, or for shareContent if the content is null. shareContent picks Messenger or
 * link sharing by content.type, and both paths wrap the wrapper's String result in a Bundle under
 * "postId". onActivityResult forwards activity results to the same wrapper.
 */
package com.lanrato.riversdk.functions.facebook.handler;

import app.social.facebook.FacebookWrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.SocialHandler;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.util.Arrays;

public class FacebookSocialHandler extends SocialHandler {

    private static final String LOG_TAG = "FacebookSocialHandler";

    /**
     * shareContent never tests this value; type 1 reaches shareLink only because every type other
     * than TYPE_OPEN_GRAPH does.
     */
    public static final int TYPE_FEED = 1;

    /**
     * The content.type value that routes shareContent to shareOpenGraph.
     */
    public static final int TYPE_OPEN_GRAPH = 2;

    /**
     * One wrapper instance serves every operation and receives the activity results, so requests
     * and their results meet in the same object.
     */
    private FacebookWrapper facebookManager;

    public FacebookSocialHandler() {
        facebookManager = new FacebookWrapper();
    }

    @Override
    public String getName() {
        return "FacebookSocial";
    }

    @Override
    public void init(Context cxt) {
    }

    @Override
    public boolean isAvailable() {
        // Always reports available, without checking any Facebook app or session state.
        return true;
    }

    @Override
    public void inviteFriends(final Activity context, PlatformInfo.PlatformConfig cfg, String message, String title, String[] friendsInviteToken, final SocialCallback<Bundle> callback) {

        LogHelper.i(LOG_TAG, "inviteFriends message = " + message + " title = " + title);
        // Arrays.toString prints "null" for a null array, so logging is safe before any null
        // check.
        LogHelper.i(LOG_TAG, "inviteFriends friendsInviteToken = " + Arrays.toString(friendsInviteToken));

        // The cfg argument is not used; with a null callback the invite is never sent.
        if (facebookManager != null && callback != null) {
            facebookManager.inviteFriends(context, message, title, friendsInviteToken, new FacebookWrapper.ResultCallback<Bundle>() {
                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    callback.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onSuccess(Bundle bundle) {
                    callback.onSuccess(bundle);
                }
            });
        }
    }

    @Override
    public void sendGift(Activity activity, PlatformInfo.PlatformConfig cfg, String message, String title, String objectId, String[] friendsId, final SocialCallback<Bundle> callback) {
        LogHelper.i(LOG_TAG, "sendGift message = " + message + " title = " + title + " objectId = " + objectId);
        LogHelper.i(LOG_TAG, "sendGift friendsId = " + Arrays.toString(friendsId));

        if (facebookManager != null && callback != null) {
            // A gift is sent as a game request that carries the objectId and the recipient ids in
            // friendsId.
            facebookManager.sendGameRequest(activity, message, title, objectId, friendsId, new FacebookWrapper.ResultCallback<Bundle>() {
                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    callback.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onSuccess(Bundle result) {
                    callback.onSuccess(result);
                }
            });
        }

    }

    @Override
    public void getInGameFriendsInfo(Context context, PlatformInfo.PlatformConfig cfg, final SocialCallback<Bundle[]> callback) {
        LogHelper.i(LOG_TAG, "getInGameFriendsInfo");
        if (facebookManager != null && callback != null) {
            // The wrapper call takes no context or config; each friend arrives as one Bundle in
            // the array and is passed through as is.
            facebookManager.getInGameFriends(new FacebookWrapper.ResultCallback<Bundle[]>() {
                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    callback.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onSuccess(Bundle[] result) {
                    callback.onSuccess(result);
                }
            });
        }

    }

    @Override
    public void getInvitableFriendsInfo(Context cxt, PlatformInfo.PlatformConfig cfg, final SocialCallback<Bundle[]> callback) {
        LogHelper.i(LOG_TAG, "getInvitableFriendsInfo");
        if (facebookManager != null && callback != null) {
            // Same relay as getInGameFriendsInfo, but fetching friends who can be invited instead
            // of friends already in the game.
            facebookManager.getInvitableFriends(new FacebookWrapper.ResultCallback<Bundle[]>() {
                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    callback.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onSuccess(Bundle[] result) {
                    callback.onSuccess(result);
                }
            });
        }
    }

    @Override
    public void shareContent(final Activity activity, PlatformInfo.PlatformConfig cfg, ShareContent content, final SocialCallback<Bundle> listener) {
        LogHelper.i(LOG_TAG, "share config = " + StringUtils.describe(cfg));
        LogHelper.i(LOG_TAG, "share content = " + StringUtils.describe(content));
        // A null content is skipped silently, so the listener receives no call in that case.
        if (facebookManager != null && listener != null && content != null) {
            // For example, type 2 goes to shareOpenGraph, while type 1, type 0 or any other value
            // goes to shareLink.
            switch (content.type) {
                case TYPE_OPEN_GRAPH:
                    shareOpenGraph(activity, content, listener);
                    break;
                default:
                    shareLink(activity, content, listener);
                    break;
            }
        }
    }

    @Override
    public void shareImage(Activity context, PlatformInfo.PlatformConfig cfg, String imgPath, final SocialCallback<Bundle> callback) {
        LogHelper.i(LOG_TAG, "share config = " + StringUtils.describe(cfg));
        LogHelper.i(LOG_TAG, "share imgPath = " + imgPath);
        if (facebookManager != null && callback != null) {
            // The path is passed through unchecked; the wrapper reports any problem through
            // onFailed.
            facebookManager.sharePhoto(context, imgPath, new FacebookWrapper.ResultCallback<Bundle>() {
                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    callback.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onSuccess(Bundle result) {
                    callback.onSuccess(result);
                }
            });
        }
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        if (facebookManager != null) {
            // Shares the single wrapper with every share and request call, so it receives results
            // for any of them.
            facebookManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Open-graph content is sent through Messenger using only contentUrl; the title, description and
     * image are ignored.
     */
    private void shareOpenGraph(Activity activity, ShareContent content, final SocialCallback<Bundle> callback) {
        facebookManager.shareMessenger(activity, content.contentUrl, new FacebookWrapper.ResultCallback<String>() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                // The wrapper yields a String, which is wrapped so that callers receive a Bundle
                // like every other share call.
                Bundle bundle = new Bundle();
                bundle.putString("postId", result);
                callback.onSuccess(bundle);
            }
        });
    }

    private void shareLink(Activity activity, ShareContent content, final SocialCallback<Bundle> callback) {
        // Only this path uses title, description and imageUrl; contentUrl is the link being
        // shared.
        facebookManager.shareLink(activity, content.title, content.description, content.imageUrl, content.contentUrl, new FacebookWrapper.ResultCallback<String>() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(String result) {
                Bundle bundle = new Bundle();
                // Uses the same "postId" key as shareOpenGraph, so callers read one key whichever
                // route was taken.
                bundle.putString("postId", result);
                callback.onSuccess(bundle);
            }
        });
    }
}
