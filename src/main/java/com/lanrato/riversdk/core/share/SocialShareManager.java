/*
 * Routes share, login and deep-link requests from the host game to the Facebook, Messenger, LINE,
 * Twitter and Kakao social actions and turns their callbacks into one SDKCallback result. share()
 * picks a platform, and a per-platform helper picks the content kind (link, image or text),
 * creates a fresh SocialAction, stores it in that platform's field and calls the matching shareX
 * method. Every outcome reaches the caller as onResult with a map holding "msg": code 1 on
 * success, -1 on cancel, and the action's state code (or 0 for bad input) on failure. The stored
 * actions stay alive so that onActivityResult can forward activity results to them, until
 * release() clears them.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.action.AuthAction;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.config.EnvironmentConfig;
import com.lanrato.riversdk.core.callback.RequestResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.facebook.social.model.FacebookFriend;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.social.action.SocialAction;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialShareManager {
    private static final String TAG = "SocialShareManager";

    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance publishes a
     * fully built object to other threads.
     */
    private static volatile SocialShareManager instance = null;
    /**
     * Each action field holds the action from the latest request for that platform and is replaced
     * on every new request; onActivityResult and release act on whatever is stored here at the
     * time.
     */
    private SocialAction facebookShare;
    private SocialAction lineShare;
    private AuthAction facebookAuth;
    private SocialAction twitterShare;
    private SocialAction kakaoShare;

    private SocialShareManager() {
    }

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each building an instance.
     */
    public static SocialShareManager getInstance() {
        if (instance == null) {
            synchronized (SocialShareManager.class) {
                if (instance == null) {
                    instance = new SocialShareManager();
                }
            }
        }

        return instance;
    }


    /**
     * 分享接口，支持line,KaKao,messager,twitter,facebook
     *
     * @param socialType - 要分享的平台
     * @param shareTitle - 要分享的标题
     * @param shareUrl   - 分享的URL
     * @param imgPath    - 分享图片的本地路径
     */
    public void share(final Activity activity, SocialType socialType, String shareTitle, String shareUrl, String imgPath, final SDKCallback callback) {
        // A rejected fast click returns without calling the callback, so the caller gets no result
        // for that tap.
        if (ActivityUtils.isFastClick()) {
            //如果点击间隔太短，忽略重复点击
            LogHelper.w(TAG, "shareToSocialApp click too fast!");
            return;
        }


        // A null socialType makes this switch throw NullPointerException before any case is tried.
        switch (socialType) {
            case LINE_TYPE:
                // Only the LINE and Kakao cases call a PlatformInfo init before they dispatch;
                // Facebook, Messenger and Twitter go straight to their helpers.
                PlatformInfo.initLine();
                shareLine(activity, shareTitle, shareUrl, imgPath, callback);
                break;
            case FACEBOOK_TYPE:
                shareFacebook(activity, shareUrl, imgPath, callback);
                break;
            case MESSENGER_TYPE:
                shareMessengerLink(activity, shareUrl, callback);
                break;

            case TWITTER_TYPE:
                shareTwitter(activity, shareTitle, shareUrl, imgPath, callback);
                break;
            case KAKAO_TYPE:
                PlatformInfo.initKakao();
                shareKakao(activity, shareTitle, shareUrl, imgPath, callback);
                break;
            default:
                // Reached only for SocialType values not listed above; it throws to the caller
                // instead of reporting through the callback.
                throw new IllegalArgumentException("only support line,facebook,messenger,twitter and kakao.");

        }

    }


    /**
     * 只有链接时分享链接；有图片时分享图片，并附带链接或标题作为文字
     */
    private void shareTwitter(Activity activity, String shareTitle, String shareUrl, String imgPath, final SDKCallback callback) {

        //先设置好Twitter的ConsumerKey和ConsumerSecret
        String consumerKey = ResourceUtils.getString(activity, "com.twitter.sdk.android.CONSUMER_KEY");
        // The consumer key and secret are read from resources and passed to PlatformInfo on every
        // Twitter share, before any Twitter action is built.
        String consumerSecret = ResourceUtils.getString(activity, "com.twitter.sdk.android.CONSUMER_SECRET");

        PlatformInfo.setTwitterConfig(consumerKey, consumerSecret, EnvironmentConfig.getInstance());

        // Decision order, traced: url "u" with no image gives a link share with title and url; an
        // image plus url "u" gives a text share of "u" with the image; an image plus title "t" and
        // no url gives a text share of "t"; an image alone gives an image share; no url and no
        // image fail.
        if (StringUtils.isNotEmpty(shareUrl) && StringUtils.isEmpty(imgPath)) {    //只有链接时只分享链接
            twitterShare = new SocialAction().setPlatform(PlatformInfo.Platform.TWITTER);
            shareTwitterLink(activity, shareTitle, shareUrl, callback);
        } else if (StringUtils.isNotEmpty(imgPath)) {
            twitterShare = new SocialAction().setPlatform(PlatformInfo.Platform.TWITTER);
            // When both a url and an image exist, the url becomes the text and the title is
            // dropped.
            if (StringUtils.isNotEmpty(shareUrl)) {
                shareTwitterText(activity, shareUrl, imgPath, callback);
            } else {
                if (StringUtils.isNotEmpty(shareTitle)) {
                    shareTwitterText(activity, shareTitle, imgPath, callback);
                } else {
                    //只有图片时
                    shareTwitterImage(activity, imgPath, callback);
                }

            }
        } else {
            // Neither url nor image: report failure with state code 0 and the localized
            // invalid-params message.
            notifyFailure(0, ResourceUtils.getString(activity, "r1_social_invalid_params"), callback);
        }

    }

    //kakao只能分享链接或者图片
    private void shareKakao(Activity activity, String shareTitle, String shareUrl, String imgPath, final SDKCallback callback) {

        // A url wins over an image, and the title goes along with it; the image path is ignored
        // whenever a url is set.
        if (StringUtils.isNotEmpty(shareUrl)) {    //只要包含了链接就只分享链接
            kakaoShare = new SocialAction().setPlatform(PlatformInfo.Platform.KAKAO);
            shareKakaoLink(activity, shareTitle, shareUrl, callback);
        } else if (StringUtils.isNotEmpty(imgPath)) { //图片需要先上传，再分享图片链接
            kakaoShare = new SocialAction().setPlatform(PlatformInfo.Platform.KAKAO);

            // Kakao image shares take two steps: uploadImage sends the local file first, and only
            // its success callback starts shareKakaoImage with the returned URL.
            uploadImage(activity, shareTitle, imgPath, callback);


        } else {
            notifyFailure(0, ResourceUtils.getString(activity, "r1_social_invalid_params"), callback);
        }

    }


    private void shareMessengerLink(Activity activity, String shareUrl, final SDKCallback callback) {
        // Messenger shares only links, so an empty url fails at once with code 0 and no action is
        // created.
        if (StringUtils.isEmpty(shareUrl)) {
            notifyFailure(0, ResourceUtils.getString(activity, "r1_social_share_link_is_empty"), callback);
            return;
        }
        facebookShare = new SocialAction().setPlatform(PlatformInfo.Platform.FACEBOOK);
        // Messenger and Facebook both use the FACEBOOK platform action and differ only in the type
        // value stored on the ShareContent: 2 here, 1 in shareFacebook.
        shareFacebookLink(activity, shareUrl, 2, callback);
    }


    /**
     * 如果有shareUrl的话，则只分享链接
     * 否则如果有imgPath参数，则分享图片
     */
    private void shareFacebook(Activity activity, String shareUrl, String imgPath, final SDKCallback callback) {
        // The title is never used on Facebook; a url alone decides the link path, and an image is
        // used only when no url is given.
        if (StringUtils.isNotEmpty(shareUrl)) {    //只要包含了链接就只分享链接
            facebookShare = new SocialAction().setPlatform(PlatformInfo.Platform.FACEBOOK);
            // Type 1 marks a Facebook share, as against 2 for Messenger.
            shareFacebookLink(activity, shareUrl, 1, callback);
        } else if (StringUtils.isNotEmpty(imgPath)) {
            facebookShare = new SocialAction().setPlatform(PlatformInfo.Platform.FACEBOOK);
            shareFacebookImage(activity, imgPath, callback);
        } else {
            notifyFailure(0, ResourceUtils.getString(activity, "r1_social_invalid_params"), callback);
        }

    }

    private void shareLine(Activity activity, String shareTitle, String shareUrl, String imgPath, final SDKCallback callback) {

        // Same priority as Facebook: a url (with its title) wins, and the image is shared only
        // when the url is empty.
        if (StringUtils.isNotEmpty(shareUrl)) {    //只要包含了链接就只分享链接
            lineShare = new SocialAction().setPlatform(PlatformInfo.Platform.LINE);
            shareLineLink(activity, shareTitle, shareUrl, callback);
        } else if (StringUtils.isNotEmpty(imgPath)) {
            lineShare = new SocialAction().setPlatform(PlatformInfo.Platform.LINE);
            shareLineImage(activity, imgPath, callback);
        } else {
            notifyFailure(0, ResourceUtils.getString(activity, "r1_social_invalid_params"), callback);
        }

    }

    //facebook登陆授权
    public void loginFacebook(final Activity activity, final SDKCallback callback) {
        // Both the auth action and the Facebook social action are replaced here, because a
        // successful login goes on to a friends query through facebookShare.
        facebookAuth = new AuthAction().setPlatform(PlatformInfo.Platform.FACEBOOK);
        facebookShare = new SocialAction().setPlatform(PlatformInfo.Platform.FACEBOOK);
        // Only the application context is kept, so the pending auth callback does not keep the
        // activity alive, and it still answers when the activity is gone.
        final Context context = activity.getApplicationContext();
        // Login success does not answer the callback by itself; it chains into
        // fetchFacebookFriends, and the caller hears only once that query ends.
        facebookAuth.setAuthCallback(new AuthCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                // The login bundle is carried along so that returnFriendsInfo can merge the user's
                // own id, token, picture and name into the friends result.
                fetchFacebookFriends(context, bundle, callback);
            }

            @Override
            public void onError(int errorCode, String message, Map ext) {
                onFailure(errorCode, message);
            }

            @Override
            public void onFailure(int stateCode, String message) {
                notifyFailure(stateCode, message, callback);
            }

            @Override
            public void onCancel() {
                notifyCancelled(context, callback);
            }

        }).authorize(activity, 2);
    }

    private void shareKakaoLink(Activity activity, String shareTitle, String shareUrl, final SDKCallback callback) {
        final Context context = activity.getApplicationContext();
        // Callers set kakaoShare just before calling here, so on those paths this check passes; if
        // it were null, nothing would run and the callback would never fire.
        if (kakaoShare != null) {
            ShareContent shareContent = new ShareContent();
            shareContent.title = shareTitle;
            shareContent.contentUrl = shareUrl;
            // The success map carries only the localized share-success message; the returned
            // Bundle is not read.
            kakaoShare.shareContent(activity, shareContent, new SocialCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle result) {
                    //分享成功
                    Map resultMap = new HashMap<String, String>();
                    String successMsg = ResourceUtils.getString(context, "r1_social_share_success");
                    resultMap.put("msg", successMsg);
                    callback.onResult(1, resultMap);
                }

                @Override
                public void onError(int errorCode, String message, Map<String, Object> ext) {
                    onFailure(errorCode, message);
                }

                @Override
                public void onFailure(int stateCode, String message) {
                    notifyFailure(stateCode, message, callback);
                }

                @Override
                public void onCancel() {
                    notifyCancelled(context, callback);
                }
            });
        }
    }

    private void shareTwitterLink(Activity activity, String shareTitle, String shareUrl, final SDKCallback callback) {
        final Context context = activity.getApplicationContext();
        // Same callback mapping as the Kakao link share: success returns code 1 with the localized
        // message, errors fall through onFailure, and cancel goes to notifyCancelled.
        if (twitterShare != null) {
            ShareContent shareContent = new ShareContent();
            shareContent.title = shareTitle;
            shareContent.contentUrl = shareUrl;
            twitterShare.shareContent(activity, shareContent, new SocialCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle result) {
                    //分享成功
                    Map resultMap = new HashMap<String, String>();
                    String successMsg = ResourceUtils.getString(context, "r1_social_share_success");
                    resultMap.put("msg", successMsg);
                    callback.onResult(1, resultMap);
                }

                @Override
                public void onError(int errorCode, String message, Map<String, Object> ext) {
                    onFailure(errorCode, message);
                }

                @Override
                public void onFailure(int stateCode, String message) {
                    notifyFailure(stateCode, message, callback);
                }

                @Override
                public void onCancel() {
                    notifyCancelled(context, callback);
                }
            });
        }
    }

    /**
     * Unlike the other helpers, the Facebook success result also carries the post id from the
     * returned Bundle, and the message is the literal "success", not a localized one.
     */
    private void shareFacebookLink(final Activity thisActivity, String shareUrl, int shareType, final SDKCallback callback) {
        if (facebookShare != null) {
            final Context context = thisActivity.getApplicationContext();
            ShareContent shareContent = new ShareContent();
            shareContent.contentUrl = shareUrl;
            // This type value is the only thing that separates a Messenger share (2) from a
            // Facebook share (1) in this class.
            shareContent.type = shareType;
            facebookShare.shareContent(thisActivity, shareContent, new SocialCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle result) {
                    //分享成功
                    Map resultMap = new HashMap<String, String>();
                    // Reads "postId" from the result, so a Bundle without it puts a null value
                    // under "postId".
                    String postId = result.getString("postId");
                    resultMap.put("postId", postId);
                    String successMsg = "success";
                    resultMap.put("msg", successMsg);
                    callback.onResult(1, resultMap);
                }

                @Override
                public void onError(int errorCode, String message, Map<String, Object> ext) {
                    onFailure(errorCode, message);
                }

                @Override
                public void onFailure(int stateCode, String message) {
                    notifyFailure(stateCode, message, callback);
                }

                @Override
                public void onCancel() {
                    notifyCancelled(context, callback);
                }
            });
        }
    }

    private void shareFacebookImage(Activity thisActivity, String imgPath, final SDKCallback callback) {
        // Image posts to Facebook report success in the same shape as link shares: postId from the
        // Bundle plus the literal "success".
        if (facebookShare != null) {
            final Context context = thisActivity.getApplicationContext();
            facebookShare.shareImage(thisActivity, imgPath, new SocialCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle result) {
                    //分享成功
                    Map resultMap = new HashMap<String, String>();
                    String postId = result.getString("postId");
                    resultMap.put("postId", postId);
                    String successMsg = "success";
                    resultMap.put("msg", successMsg);
                    callback.onResult(1, resultMap);
                }

                @Override
                public void onError(int errorCode, String message, Map<String, Object> ext) {
                    onFailure(errorCode, message);
                }

                @Override
                public void onFailure(int stateCode, String message) {
                    notifyFailure(stateCode, message, callback);
                }

                @Override
                public void onCancel() {
                    notifyCancelled(context, callback);
                }
            });
        }
    }

    private void shareLineLink(Activity activity, String shareTitle, String shareUrl, final SDKCallback callback) {
        final Context context = activity.getApplicationContext();
        // LINE link shares send the title and url in a ShareContent; success reports only the
        // localized message.
        if (lineShare != null) {
            ShareContent shareContent = new ShareContent();
            shareContent.title = shareTitle;
            shareContent.contentUrl = shareUrl;
            lineShare.shareContent(activity, shareContent, new SocialCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle result) {
                    //分享成功
                    Map resultMap = new HashMap<String, String>();
                    String successMsg = ResourceUtils.getString(context, "r1_social_share_success");
                    resultMap.put("msg", successMsg);
                    callback.onResult(1, resultMap);
                }

                @Override
                public void onError(int errorCode, String message, Map<String, Object> ext) {
                    onFailure(errorCode, message);
                }

                @Override
                public void onFailure(int stateCode, String message) {
                    notifyFailure(stateCode, message, callback);
                }

                @Override
                public void onCancel() {
                    notifyCancelled(context, callback);
                }
            });
        }
    }

    /**
     * LINE image shares pass the local path straight to shareImage, with no upload step as Kakao
     * has.
     */
    private void shareLineImage(Activity activity, String imgPath, final SDKCallback callback) {
        final Context context = activity.getApplicationContext();
        if (lineShare != null) {
            lineShare.shareImage(activity, imgPath, new SocialCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle result) {
                    //分享成功
                    Map resultMap = new HashMap<String, String>();
                    String successMsg = ResourceUtils.getString(context, "r1_social_share_success");
                    resultMap.put("msg", successMsg);
                    callback.onResult(1, resultMap);
                }

                @Override
                public void onError(int errorCode, String message, Map<String, Object> ext) {
                    onFailure(errorCode, message);
                }

                @Override
                public void onFailure(int stateCode, String message) {
                    notifyFailure(stateCode, message, callback);
                }

                @Override
                public void onCancel() {
                    notifyCancelled(context, callback);
                }
            });
        }
    }


    /**
     * Used for both text-with-image Twitter cases and, through shareTwitterImage, for image-only
     * ones, which pass an empty string as the text.
     */
    private void shareTwitterText(Activity activity, String shareTitle, String imgPath, final SDKCallback callback) {
        final Context context = activity.getApplicationContext();
        if (twitterShare != null) {
            // The second argument is the tweet text: the url, the title or an empty string,
            // depending on which branch of shareTwitter chose it.
            twitterShare.shareText(activity, shareTitle, imgPath, new SocialCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle result) {
                    //分享成功
                    Map resultMap = new HashMap<String, String>();
                    String successMsg = ResourceUtils.getString(context, "r1_social_share_success");
                    resultMap.put("msg", successMsg);
                    callback.onResult(1, resultMap);
                }

                @Override
                public void onError(int errorCode, String message, Map<String, Object> ext) {
                    onFailure(errorCode, message);
                }

                @Override
                public void onFailure(int stateCode, String message) {
                    notifyFailure(stateCode, message, callback);
                }

                @Override
                public void onCancel() {
                    notifyCancelled(context, callback);
                }
            });
        }
    }

    /**
     * 图片上传
     */
    private void uploadImage(final Activity activity, final String shareText,
                             String imagePath, final SDKCallback callback) {
        LogHelper.i(TAG, "uploadImage");
        final Context context = activity.getApplicationContext();
        // No null check here: shareKakao assigns kakaoShare right before this call, and this
        // method has no other caller.
        kakaoShare.uploadFile2PlatServer(activity, imagePath, new SocialCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // The uploaded file's URL comes back under "RESOURCE_URL"; it replaces the local
                // path for the Kakao share that follows.
                String imageUrl = result.getString("RESOURCE_URL");
                shareKakaoImage(activity, shareText, imageUrl, callback);
            }

            @Override
            public void onError(int errorCode, String message, Map<String, Object> ext) {
                onFailure(errorCode, message);
            }

            @Override
            public void onFailure(int stateCode, String message) {
                notifyFailure(0, message, callback);
            }

            @Override
            public void onCancel() {
                notifyCancelled(context, callback);
            }
        });
    }


    //分享图片到kakao
    private void shareKakaoImage(Activity activity, String shareText, String imgUrl, final SDKCallback callback) {
        final Context context = activity.getApplicationContext();
        if (kakaoShare != null) {
            // The four-argument ShareContent gets the text, an empty string, the uploaded image
            // URL and another empty string, so no link url is sent in this case.
            ShareContent shareContent = new ShareContent(shareText, "", imgUrl, "");
            kakaoShare.shareContent(activity, shareContent, new SocialCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle result) {
                    //分享成功
                    Map resultMap = new HashMap<String, String>();
                    String successMsg = ResourceUtils.getString(context, "r1_social_share_success");
                    resultMap.put("msg", successMsg);
                    callback.onResult(1, resultMap);
                }

                @Override
                public void onError(int errorCode, String message, Map<String, Object> ext) {
                    onFailure(errorCode, message);
                }

                @Override
                public void onFailure(int stateCode, String message) {
                    notifyFailure(stateCode, message, callback);
                }

                @Override
                public void onCancel() {
                    notifyCancelled(context, callback);
                }
            });
        }
    }


    /**
     * Reuses the text path with an empty text, so an image-only tweet gets the same callback
     * mapping as text tweets.
     */
    private void shareTwitterImage(Activity activity, String imgPath, final SDKCallback callback) {
        shareTwitterText(activity, "", imgPath, callback);
    }

    /**
     * 获取Facebook游戏内好友信息
     */
    private void fetchFacebookFriends(final Context context, final Bundle loginBundle, final SDKCallback callback) {
        // Reached only after Facebook login succeeds; loginFacebook has just set facebookShare, so
        // the friends query runs on that same action.
        if (facebookShare != null) {
            facebookShare.getInGameFriendsInfo(context, new SocialCallback<Bundle[]>() {
                @Override
                public void onSuccess(Bundle[] result) {
                    // Both the login bundle and the friend bundles go to returnFriendsInfo, which
                    // builds the one result map the caller receives.
                    returnFriendsInfo(context, loginBundle, result, callback);
                }

                @Override
                public void onError(int errorCode, String message, Map<String, Object> ext) {
                    onFailure(errorCode, message);
                }

                @Override
                public void onFailure(int stateCode, String message) {
                    notifyFailure(stateCode, message, callback);
                }

                @Override
                public void onCancel() {
                    notifyCancelled(context, callback);
                }
            });
        }
    }


    /**
     * Copies the login bundle's fields into a flat string map, renaming "name" to "fb_name" so it
     * doesn't clash with friend names inside the JSON list.
     */
    private void returnFriendsInfo(Context context, Bundle loginBundle, Bundle[] friendsInfoBundle, SDKCallback callback) {
        Map<String, String> infoMap = new HashMap<>();
        infoMap.put("fbid", loginBundle.getString("fbid"));
        infoMap.put("accessToken", loginBundle.getString("accessToken"));
        infoMap.put("picture", loginBundle.getString("picture"));
        infoMap.put("fb_name", loginBundle.getString("name"));

        // A null or empty friends array is still a success (code 1): the caller gets the login
        // fields plus the friend-list-empty message and no "friendsInfo" key. With two friend
        // bundles, "friendsInfo" becomes a JSON array of two objects built from inviteToken, name,
        // picture and fbid.
        if (friendsInfoBundle != null && friendsInfoBundle.length > 0) {
            List<FacebookFriend> friendsList = new ArrayList<>();

            for (Bundle bundle : friendsInfoBundle) {
                FacebookFriend friend = new FacebookFriend();
                friend.setInviteToken(bundle.getString("inviteToken"));
                friend.setName(bundle.getString("name"));
                friend.setPicture(bundle.getString("picture"));
                friend.setFbid(bundle.getString("fbid"));
                friendsList.add(friend);
            }
            //登陆成功的消息传友好文本信息
            infoMap.put("friendsInfo", GsonUtils.getGson().toJson(friendsList));
            // With friends present, "msg" holds the friends-fetched message, not a share message.
            String successMsg = ResourceUtils.getString(context, "r1_sdk_get_fb_friendinfo_success");
            infoMap.put("msg", successMsg);
            callback.onResult(1, infoMap);
        } else {
            //登陆成功的消息传友好文本信息
            String emptyMsg = ResourceUtils.getString(context, "r1_sdk_fb_friendinfo_empty");
            // The empty-friends case also uses result code 1, so callers must check for
            // "friendsInfo" rather than the code to know whether friends came back.
            infoMap.put("msg", emptyMsg);
            callback.onResult(1, infoMap);
        }

    }

    /**
     * 获取deep link：优先使用intent.getData()，为空时使用UserInformation中保存的deep link
     */
    public void getDeeplink(Activity activity, Intent intent, RequestResultCallback<Map<String, String>> callback) {


        // Unlike the share paths, deep-link results go through RequestResultCallback's onSuccess
        // and onFailure, with codes 1 and 0.
        String failMsg = "";
        if (intent == null) {
            failMsg = ResourceUtils.getString(activity, "r1_get_deeplink_fail");
            callback.onFailure(0, failMsg);
            return;
        }


        // The intent's own data takes priority; the stored deep link in UserInformation is only a
        // fallback when that data is null.
        Uri targetUri = intent.getData();

        //intent中没有时，取保存的deep link
        if (targetUri == null && StringUtils.isNotEmpty(UserInformation.getInstance().getDeepLinkUrl())) {
            targetUri = Uri.parse(UserInformation.getInstance().getDeepLinkUrl());
        }

        // Failure here means neither the intent nor UserInformation supplied a link.
        if (targetUri != null) {
            Map<String, String> resultMap = new HashMap<>();
            String successMsg = ResourceUtils.getString(activity, "r1_get_deepklink_success");
            resultMap.put("msg", successMsg);
            // Uri.toString returns the link as a string, so an intent link comes back in the same
            // form it arrived in.
            resultMap.put("deeplink_url", targetUri.toString());
            callback.onSuccess(1, resultMap);
        } else {
            failMsg = ResourceUtils.getString(activity, "r1_get_deeplink_fail");
            callback.onFailure(0, failMsg);
        }
    }

    /**
     * Each invite builds a fresh Facebook action and overwrites facebookShare, so a later
     * onActivityResult reaches this action and not an earlier share's.
     */
    public void inviteFacebookFriends(Activity activity, String title, String message, final SDKCallback callback) {
        final Context context = activity.getApplicationContext();
        facebookShare = new SocialAction().setPlatform(PlatformInfo.Platform.FACEBOOK);
        // Note the argument order: the message is passed before the title, and the fourth argument
        // is null.
        facebookShare.inviteFriends(activity, message, title, null, new SocialCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                //分享成功
                Map resultMap = new HashMap<String, String>();
                String successMsg = ResourceUtils.getString(context, "r1_social_share_success");
                resultMap.put("msg", successMsg);
                //返回分享成功的好友列表
                ArrayList<String> friendsId = result.getStringArrayList("friendsId");
                // Invited friend ids are added as a JSON array only when at least one came back;
                // otherwise the map holds just the message.
                if (friendsId != null && friendsId.size() > 0) {
                    resultMap.put("friendsId", GsonUtils.getGson().toJson(friendsId));
                }
                callback.onResult(1, resultMap);
            }

            @Override
            public void onError(int errorCode, String message, Map<String, Object> ext) {
                onFailure(errorCode, message);
            }

            @Override
            public void onFailure(int stateCode, String message) {
                notifyFailure(stateCode, message, callback);
            }

            @Override
            public void onCancel() {
                notifyCancelled(context, callback);
            }
        });
    }

    /**
     * Cancellation always reports -1 with the localized user-cancel message, whichever platform or
     * step was cancelled.
     */
    private void notifyCancelled(Context context, SDKCallback callback) {
        String userCanceledMsg = ResourceUtils.getString(context, "r1_user_cancel");
        Map resultMap = new HashMap<String, String>();
        resultMap.put("msg", userCanceledMsg);
        // Callers tell cancel apart from failure by the code: -1 here, and the action's state code
        // or 0 from notifyFailure.
        callback.onResult(-1, resultMap);
    }


    /**
     * Passes the state code through unchanged, so failures from validation in this class carry 0
     * and failures from actions carry the action's own code.
     */
    private void notifyFailure(int stateCode, String message, SDKCallback callback) {
        Map resultMap = new HashMap<String, String>();
        resultMap.put("msg", message);
        callback.onResult(stateCode, resultMap);
    }

    /**
     * Each non-null action gets the application context through onAttachContext and is then
     * cleared, so later onActivityResult calls skip it until a new request creates a fresh action.
     */
    public void release(Context applicationCtx) {
        if (facebookShare != null) {
            facebookShare.onAttachContext(applicationCtx);
            facebookShare = null;
        }
        if (lineShare != null) {
            lineShare.onAttachContext(applicationCtx);
            lineShare = null;
        }
        if (facebookAuth != null) {
            facebookAuth.onAttachContext(applicationCtx);
            facebookAuth = null;
        }
        if(twitterShare != null ) {
            twitterShare.onAttachContext(applicationCtx);
            twitterShare = null;
        }
        if (kakaoShare != null) {
            kakaoShare.onAttachContext(applicationCtx);
            kakaoShare = null;
        }

    }

    /**
     * No requestCode filtering happens here: every live action, including the Facebook auth
     * action, receives each activity result with the same arguments.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if(facebookShare != null) {
            facebookShare.onActivityResult(activity, requestCode,resultCode,data);
        }

        if(lineShare != null) {
            lineShare.onActivityResult(activity, requestCode,resultCode,data);
        }

        if(facebookAuth != null) {
            facebookAuth.onActivityResult(activity, requestCode,resultCode,data);
        }

        if(twitterShare != null) {
            twitterShare.onActivityResult(activity, requestCode,resultCode,data);
        }

        if(kakaoShare != null) {
            kakaoShare.onActivityResult(activity, requestCode,resultCode,data);
        }

    }
}
