/*
 * Runs a Facebook share from start to finish through one app-wide instance. It fetches the server
 * clock, then requests share content, uploading a local image first when one was given. It opens
 * the Facebook share through SocialAction and then asks the server for a reward tied to the
 * resulting post id. Every step reports through one wrapped ShareResultCallback, and an atomic
 * sharing flag blocks a new share until that callback fires. init must run before share, because
 * appHost and secretKey build every URL and signature, and pendingImagePath carries the image
 * choice past the time request.
 */
package com.lanrato.riversdk.core.social.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.RequestResultCallback;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.SocialShareBase;
import com.lanrato.riversdk.core.social.action.SocialAction;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;
import com.lanrato.riversdk.core.social.constants.FacebookAppKeys;
import com.lanrato.riversdk.core.social.constants.ShareConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 描述: Facebook 的社交分享服务实现<br/>
 */

public class FacebookShareManager extends SocialShareBase {

    public static final String TAG = "FacebookShare";
    /**
     * The field is volatile so the double-checked locking in getInstance never hands another
     * thread a partly built instance.
     */
    private static volatile FacebookShareManager instance;
    // 设置是否正在请求分享结果(设置为true后，只要未得到分享的结果或错误回调，则本次分享没有结束，不能再点击分享按钮)
    private AtomicBoolean sharing = new AtomicBoolean(false);
    /**
     * appHost is joined directly with paths such as 'common/time' and 'ingame/get_share_content',
     * so it must carry its own trailing slash.
     */
    private String appHost;         // Facebook 接口Host
    /**
     * Passed to buildSign for each request in this flow and to the server-time request.
     */
    private String secretKey;       // Facebook 密钥

    // 临时缓存未上传本地图片地址
    private String pendingImagePath;


    // ============================ 初始化(单例) ======================================
    private FacebookShareManager() {
    }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from building two instances.
     */
    public static FacebookShareManager getInstance() {
        if (instance == null) {
            synchronized (FacebookShareManager.class) {
                if (instance == null) {
                    instance = new FacebookShareManager();
                }
            }
        }
        return instance;
    }

    // ============================ 公开方法 ======================================

    /**
     * 描述：Facebook初始化<br/>
     *
     * @param bundle 初始化参数，参考{@link FacebookAppKeys}
     */
    public void init(Bundle bundle) {
        // The fields are assigned before the check, so a call that throws IllegalArgumentException
        // still leaves the empty or missing values in place.
        appHost = bundle.getString(FacebookAppKeys.FB_APP_HOST_KEY);
        secretKey = bundle.getString(FacebookAppKeys.SECRET_KEY_NAME);
        if (StringUtils.isEmpty(appHost) || StringUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * 描述：分享<br/>
     *
     * @param activity     当前Activity
     * @param shareAward   分享与领奖必要的参数
     * @param aImagePath   本地图片完整路径
     * @param shareCallback 分享结果回调函数
     */
    public void share(final Activity activity, ShareAwardInfo shareAward, String aImagePath, final ShareResultCallback shareCallback) {
        // Wraps the caller's callback so that every reported outcome clears the sharing flag
        // before it is forwarded. All later steps receive this wrapper, never shareCallback
        // directly.
        final ShareResultCallback shareResultCallback = new ShareResultCallback() {
            @Override
            public void onFinished(int state, String message) {
                sharing.set(false);
                shareCallback.onFinished(state, message);
            }
        };
        // A call made while a share is running is dropped, and neither callback is invoked.
        if (sharing.get()) {
            LogHelper.w(TAG, "last share action has not been finished!");
            return;
        }
        // An empty path clears any image kept from an earlier share.
        if (TextUtils.isEmpty(aImagePath)) {
            pendingImagePath = null;
            Bundle bundle = buildShareParams(shareAward);
            requestServerTimestamp(activity, bundle, shareResultCallback);
        } else {
            // If the image check fails, the method returns before the flag is ever set.
            // checkImageFile gets the wrapper, so any outcome it reports also clears the flag.
            if (!checkImageFile(activity, aImagePath, shareResultCallback)) {
                return;
            }

            validateAwardInfo(shareAward);
            // Kept in a field rather than passed along, because the success handler of
            // requestServerTimestamp reads pendingImagePath to choose between the upload and the
            // plain request.
            pendingImagePath = aImagePath;
            // 请求服务器获取分享的信息
            Bundle bundle = buildShareParams(shareAward);
            requestServerTimestamp(activity, bundle, shareResultCallback);
        }
    }

    // ============================ 私有方法 ======================================

    /**
     * 描述：请求分享参数<br/>
     *
     * @param activity 当前Activity
     * @param bundle   分享与领奖必要的参数
     */
    private void requestShareContent(final Activity activity, final Bundle bundle, final ShareResultCallback shareCallback) {
        HashMap<String, String> params = RequestEntity.obtain(bundle);
        String url = appHost + "ingame/get_share_content";
        // Sends server-adjusted seconds: local epoch seconds plus the 'difference' stored by
        // requestServerTimestamp. For example, local 1000 with a difference of 30 sends 1030.
        long timestamp = System.currentTimeMillis() / 1000 + bundle.getLong("difference");
        params.put("timestamp", String.valueOf(timestamp));
        // The sign covers every param, including timestamp, and is added afterwards so it is not
        // part of its own input.
        String sign = buildSign(params, secretKey);
        params.put("sign", sign);

        // A transport error ends the share with state 0. A reply that arrives is still validated
        // in handleShareContent.
        HttpRequestManager.getInstance().doPostRequest(activity, url, params, true,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject jsonObject) {
                        handleShareContent(activity, jsonObject, bundle, shareCallback);
                    }

                    @Override
                    public void callbackError(String errorMsg) {
                        shareCallback.onFinished(0, errorMsg);
                    }
                });
    }

    private void handleShareContent(Activity activity, JSONObject jsonObject, Bundle bundle, final ShareResultCallback shareCallback) {
        // A rejected reply is reported through this callback. The Facebook step runs only when
        // checkResult returns true and the reply has a data object.
        boolean pass = checkResult(jsonObject, new RequestResultCallback<String>() {
            @Override
            public void onError(int code, String error) {
                shareCallback.onFinished(code, error);
            }

            @Override
            public void onFailure(int code, String failMsg) {
                shareCallback.onFinished(code, failMsg);
            }

            @Override
            public void onSuccess(int code, String msg) {
                shareCallback.onFinished(code, msg);
            }

        });
        JSONObject data = jsonObject.optJSONObject(ShareConstants.DATA);
        if (pass && data != null) {
            LogHelper.i(TAG, "requestServerForShareContent onSocialSuccess object=" + data.toString());
            String shareTitle = data.optString(ShareConstants.TITLE);
            String shareLink = data.optString(ShareConstants.LINK);
            String shareThumb = data.optString(ShareConstants.THUMB);
            String shareContent = data.optString(ShareConstants.DESCRIPTION);
            String token = data.optString(ShareConstants.TOKEN);

            // The server token is stored in the same bundle that requestShareReward builds its
            // params from.
            bundle.putString("token", token);
            shareToFacebook(activity, shareTitle, shareContent, shareThumb, shareLink, bundle, shareCallback);
        }

    }

    /**
     * 描述：请求Facebook分享<br/>
     *
     * @param activity      当前activity对象
     * @param title         分享标题
     * @param content       分享内容
     * @param thumb         分享图标地址
     * @param link          分享链接
     * @param bundle        领奖请求参数
     * @param shareCallback 分享结果回调函数
     */
    private void shareToFacebook(final Activity activity, String title, String content,
                                 String thumb, String link, final Bundle bundle, final ShareResultCallback shareCallback) {

        ShareContent shareContent = new ShareContent();
        shareContent.title = title;
        shareContent.description = content;
        shareContent.imageUrl = thumb;
        shareContent.contentUrl = link;

        // Each call replaces the inherited socialDelegate with a new SocialAction, so the field
        // refers to the latest share attempt.
        socialDelegate = new SocialAction();
        socialDelegate.setPlatform(PlatformInfo.Platform.FACEBOOK)
                .shareContent(activity, shareContent, new SocialCallback<Bundle>() {
            @Override
            public void onCancel() {
                LogHelper.w(TAG, "requestFBShare onCancel");
                // A cancel is reported as state -1, which differs from the 0 used for server and
                // network failures and the 1 used for a granted reward.
                shareCallback.onFinished(-1, "cancel");
            }

            @Override
            public void onError(int errorCode, String msg, Map<String, Object> errorData) {
                LogHelper.w(TAG, "requestFBShare onError code = " + errorCode + " msg = " + msg);
                shareCallback.onFinished(errorCode, msg);
            }

            @Override
            public void onFailure(int errorCode, String failMsg) {
                LogHelper.w(TAG, "requestFBShare onFailed code = " + errorCode + " msg = " + failMsg);
                shareCallback.onFinished(errorCode, failMsg);
            }

            @Override
            public void onSuccess(Bundle result) {
                String shareId = result.getString("postId");
                // The Facebook post id is passed on, possibly null when the result holds no
                // 'postId'.
                requestShareReward(activity, shareId, bundle, shareCallback);
            }
        });
    }

    // 请求奖励
    private void requestShareReward(final Activity activity, String shareId, Bundle bundle, final ShareResultCallback shareCallback) {
        String url = appHost + "ingame/get_share_reward";
        HashMap<String, String> params = RequestEntity.obtain(bundle);
        // A fresh timestamp is taken at reward time and is still corrected by the stored
        // difference.
        long timestamp = System.currentTimeMillis() / 1000 + bundle.getLong("difference");
        params.put("timestamp", String.valueOf(timestamp));
        String sign = buildSign(params, secretKey);
        params.put("sign", sign);
        // postId is added after the sign is computed, so it is sent but is not part of the signed
        // string. An empty id leaves the param out.
        if (!StringUtils.isEmpty(shareId)) {
            params.put("postId", shareId);
        }

        HttpRequestManager.getInstance().doPostRequest(activity, url, params, true,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject jsonObject) {
                        String msg = jsonObject.optString("msg");
                        int result = jsonObject.optInt("result");
                        // Only result 1 counts as a reward. Any other value, including a missing
                        // field read as 0, reports state 0 with the server's msg.
                        if (result == 1) {
                            shareCallback.onFinished(1, msg);
                        } else {
                            shareCallback.onFinished(0, msg);
                        }
                    }

                    @Override
                    public void callbackError(String errorMsg) {
                        shareCallback.onFinished(0, errorMsg);
                    }
                });
    }

    // 上传本地图片并请求分享参数
    private void requestShareContentWithImage(final Activity activity, String aImagePath, final Bundle bundle, final ShareResultCallback shareCallback) {
        HashMap<String, String> params = RequestEntity.obtain(bundle);
        String url = appHost + "ingame/get_share_content";
        long timestamp = System.currentTimeMillis() / 1000 + bundle.getLong("difference");
        params.put("timestamp", String.valueOf(timestamp));
        String sign = buildSign(params, secretKey);
        params.put("sign", sign);

        // Called with the same path that is then uploaded under the 'pic' form field.
        FileUtils.compressImage(aImagePath);
        HttpRequestManager.getInstance().uploadFile(activity, url, "pic", aImagePath, params, true,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject jsonObject) {
                        handleShareContent(activity, jsonObject, bundle, shareCallback);
                    }

                    @Override
                    public void callbackError(String errorMsg) {
                        shareCallback.onFinished(0, errorMsg);
                    }
                });
    }

    /**
     * 获取服务器时间与本地时间的差值并存入到bundle中，然后请求分享参数
     */
    private void requestServerTimestamp(final Activity activity, final Bundle bundle, final ShareResultCallback iShareResult) {
        // Marks the share as running before any network work. The wrapper callback clears the flag
        // on each outcome it reports.
        sharing.set(true);
        String url = appHost + "common/time";
        // Calls the inherited five-argument overload, whose success reports the server time in
        // seconds.
        requestServerTimestamp(activity, url, secretKey, bundle, new RequestResultCallback<Long>() {
            @Override
            public void onSuccess(int code, Long value) {
                long serverSeconds = value.longValue();
                // Both values are in seconds; the difference is added to local seconds in later
                // requests.
                long nowSeconds = System.currentTimeMillis() / 1000;
                // For example, server 500 with local 490 gives +10. A local clock that runs ahead
                // gives a negative difference.
                long difference = serverSeconds - nowSeconds;
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:"
                        + serverSeconds + " difference:" + difference);
                bundle.putLong("difference", difference);
                //发送POST
                if (!TextUtils.isEmpty(pendingImagePath)) {
                    // 需要上传图片
                    requestShareContentWithImage(activity, pendingImagePath, bundle, iShareResult);
                } else {
                    // 无本地图片
                    requestShareContent(activity, bundle, iShareResult);
                }
            }

            @Override
            public void onError(int code, String error) {
                // An error from the time request ends the share before any content request is
                // made.
                iShareResult.onFinished(code, error);
            }

            @Override
            public void onFailure(int errorCode, String failMsg) {
                iShareResult.onFinished(errorCode, failMsg);
            }
        });
    }
}
