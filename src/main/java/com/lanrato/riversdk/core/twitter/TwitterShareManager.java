/*
 * Runs a Twitter share that earns a server-side reward. The award info becomes a parameter bundle,
 * the device clock is aligned with the server, the share content is fetched (optionally uploading
 * an image), the native Twitter share dialog is opened, and a successful post is sent back to
 * claim the reward. Each step continues from the previous step's callback, and all steps share one
 * Bundle, which carries the clock difference and later the content token into every signed
 * request. init must run first, because it sets serverHost and secretKey, which build every URL
 * and signature. Failures at each step go to ShareResultCallback.onFinished, and the reward step
 * reports 1 on success and 0 otherwise.
 */
package com.lanrato.riversdk.core.twitter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.RequestResultCallback;
import com.lanrato.riversdk.core.config.EnvironmentConfig;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.SocialShareBase;
import com.lanrato.riversdk.core.social.action.SocialAction;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 包含了原生分享弹窗处理、分享图片为空时的多次网络请求处理
 */
public class TwitterShareManager extends SocialShareBase{

    public static final String TAG = "TwitterShare";
    /**
     * Created lazily with double-checked locking; volatile makes the fully built instance visible
     * to other threads.
     */
    private static volatile TwitterShareManager instance;

    /**
     * Set only by init. Every request URL starts with serverHost and every signature uses
     * secretKey.
     */
    private String serverHost;
    private String secretKey;

    private TwitterShareManager(){
    }

    public static TwitterShareManager getInstance() {
        if (instance == null) {
            synchronized (TwitterShareManager.class) {
                if (instance == null) {
                    instance = new TwitterShareManager();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity, Bundle meta) {
        serverHost = meta.getString(SOCIAL_APP_HOST_KEY);
        secretKey = meta.getString(SECRET_KEY_NAME);
        String consumer_key = ResourceUtils.getString(activity, "com.twitter.sdk.android.CONSUMER_KEY");
        String consumer_secret = ResourceUtils.getString(activity, "com.twitter.sdk.android.CONSUMER_SECRET");
        // The Twitter config is pushed to PlatformInfo before the check, so it is applied even
        // when init then throws for a missing host or key.
        PlatformInfo.setTwitterConfig(consumer_key, consumer_secret, EnvironmentConfig.getInstance());
        if(StringUtils.isEmpty(serverHost) || StringUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * 调用twitter原生接口分享入口
     * <p/>
     * 1、首先检查是否需要分享内容中包含有图片，如有，则检查图片有效性
     * 2、进行服务器时间同步请求，同步时间成功后，requestShareContent(...)&requestShareContentWithImage...(...)
     */
    public void share(final Activity activity, final ShareAwardInfo shareAwardInfo, String imagePath, final ShareResultCallback callback){
        //判断分享图片是否存在
        if (TextUtils.isEmpty(imagePath)){
            // Without an image, the time sync gets a null path, and its callback then chooses
            // requestShareContent.
            final Bundle bundle = buildShareParams(shareAwardInfo);
            syncServerTime(activity, bundle, null, callback);
        } else {
            // The flow stops here with no network request when checkImageFile returns false.
            if (!checkImageFile(activity, imagePath, callback)) {
                return;
            }
            //校验数据是否满足要求
            validateAwardInfo(shareAwardInfo);
            // Handed on to the time sync's callback, which reads it once the time sync returns.
            final Bundle bundle = buildShareParams(shareAwardInfo);
            syncServerTime(activity, bundle, imagePath, callback);
        }
    }

    private void requestShareContent(final Activity activity, final Bundle bundle, final ShareResultCallback callback) {
        final HashMap<String, String> requestParams = RequestEntity.obtain(bundle);
        String url = serverHost + "ingame/get_twitter_content";
        // The timestamp is the local epoch second shifted by the stored difference; for example,
        // local 1,000 with difference -3 gives 997, close to the server's clock. It is added
        // before buildSign so the signature covers it, and sign itself is added afterwards.
        requestParams.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000 + bundle.getLong("difference")));
        String sign = buildSign(requestParams, secretKey);
        requestParams.put("sign", sign);

        // Transport errors end the flow with code 0. Success moves on to handleContentResponse
        // with the same bundle.
        HttpRequestManager.getInstance().doPostRequest(activity, url, requestParams, true,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject paramObject) {
                        handleContentResponse(activity, paramObject, bundle, callback);
                    }

                    @Override
                    public void callbackError(String errorMsg) {
                        callback.onFinished(0, errorMsg);
                    }
                });
    }

    private void requestShareContentWithImage(final Activity activity, String filePath, final Bundle bundle, final ShareResultCallback callback) {
        final HashMap<String, String> requestParams = RequestEntity.obtain(bundle);
        String url = serverHost + "ingame/get_twitter_content";

        requestParams.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000 + bundle.getLong("difference")));
        // Signs the same fields as requestShareContent. The image travels as the multipart part
        // named pic and is not among the signed fields.
        String sign = buildSign(requestParams, secretKey);
        requestParams.put("sign", sign);

        FileUtils.checkFile(filePath);
        HttpRequestManager.getInstance().uploadFile(activity, url, "pic", filePath, requestParams, true,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject paramObject) {
                        handleContentResponse(activity, paramObject, bundle, callback);
                    }

                    @Override
                    public void callbackError(String errorMsg) {
                        callback.onFinished(0, errorMsg);
                    }
                });
    }

    private void syncServerTime(final Activity activity, final Bundle bundle, final String imagePath, final ShareResultCallback callback) {

        requestServerTimestamp(
                activity,
                serverHost + "common/time",
                secretKey,
                bundle, new RequestResultCallback<Long>() {
                    @Override
                    public void onSuccess(int code, Long result) {
                        // Both sides are in seconds, so the result is a difference in seconds.
                        long currTime = System.currentTimeMillis() / 1000;
                        long serverSeconds = result;
                        // For example, server 1,000,010 and local 1,000,000 give a difference of
                        // 10, which is later added to each request timestamp.
                        long difference = serverSeconds - currTime;
                        LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:" + serverSeconds + " difference:" + difference);
                        // Written into the shared bundle before branching, so every later request
                        // in this flow reads the same difference.
                        bundle.putLong("difference", difference);
                        // A non-empty image path chooses the upload variant.
                        if(!TextUtils.isEmpty(imagePath)){
                            requestShareContentWithImage(activity, imagePath, bundle, callback);
                        }else{
                            requestShareContent(activity, bundle, callback);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Both error paths hand the code and message straight to the caller and
                        // stop the flow.
                        callback.onFinished(code, msg);
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        callback.onFinished(errorCode, message);
                    }
                });
    }

    private void handleContentResponse(final Activity activity, JSONObject paramObject,
                                       final Bundle bundle, final ShareResultCallback callback) {
        // checkResult gets a callback that forwards each outcome to the caller. Its boolean return
        // decides whether the share goes ahead.
        boolean check = checkResult(paramObject, new RequestResultCallback<String>() {
            @Override
            public void onError(int code, String msg) {
                callback.onFinished(code, msg);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                callback.onFinished(errorCode, message);
            }

            @Override
            public void onSuccess(int code, String msg) {
                callback.onFinished(code, msg);
            }
        });

        // optJSONObject returns null when data is missing or not an object, and the share is then
        // not started.
        JSONObject object = paramObject.optJSONObject("data");

        if (check && object != null) {
            LogHelper.i(TAG, "requestServerForShareContent onSocialSuccess object=" + object.toString());

            final String title = object.optString("TITLE");
            final String link = object.optString("LINK");
            final String thumb = object.optString("THUMB");
            final String description = object.optString("DESCRIPTION");
            // The TOKEN is stored in the shared bundle so the later reward request carries it in
            // its signed parameters.
            bundle.putString("token", object.optString("TOKEN"));

            requestTwitterShare(activity, title, description, thumb, link, bundle, callback);
        }
    }


    /**
     * 弹出原生分享弹窗
     */
    private void requestTwitterShare(final Activity activity, String title, String description, String thumb, String link, final Bundle bundle, final ShareResultCallback callback) {

        final ShareContent shareContent = new ShareContent();
        shareContent.title = title;
        shareContent.description = description;
        shareContent.imageUrl = thumb;
        shareContent.contentUrl = link;

        // A new SocialAction replaces the inherited socialDelegate on each share.
        socialDelegate = new SocialAction();
        socialDelegate.setPlatform(PlatformInfo.Platform.TWITTER).shareContent(activity, shareContent, new SocialCallback<Bundle>() {
            @Override
            public void onError(int codeError, String msgError, Map<String, Object> error) {
                LogHelper.w(TAG, "requestTwitterShare onError code = "
                        + codeError + " msg = " + msgError);
                callback.onFinished(codeError, msgError);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "requestTwitterShare onCancel");
                // Cancellation is reported as code -1 with message "cancel".
                callback.onFinished(-1, "cancel");
            }

            @Override
            public void onSuccess(Bundle result) {
                String postId = result.getString("postId");
                // The postId from the share result is passed on to the reward request together
                // with the same bundle.
                requestTwitterReward(activity, postId, bundle, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "requestTwitterShare onFailed code = "
                        + code + " msg = " + msg);
                callback.onFinished(code, msg);
            }
        });
    }

    private void requestTwitterReward(final Activity activity, String postId, final Bundle bundle, final ShareResultCallback callback) {
        String url = serverHost + "ingame/get_twitter_reward";


        final HashMap<String, String> requestParams = RequestEntity.obtain(bundle);
        // Signed like the other requests, with the timestamp shifted by the stored difference.
        requestParams.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000 + bundle.getLong("difference")));
        String sign = buildSign(requestParams, secretKey);
        requestParams.put("sign", sign);

        // postId is added after the signature is built, so sign does not cover it. An empty postId
        // is left out of the request.
        if (!StringUtils.isEmpty(postId)) {
            requestParams.put("postId", postId);
        }
        HttpRequestManager.getInstance().doPostRequest(activity, url, requestParams, true,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void callbackError(String err) {
                        callback.onFinished(0, err);
                    }

                    @Override
                    public void callbackSuccess(JSONObject paramObject) {
                        String callbackMessage = paramObject.optString("msg");
                        int callbackCode = paramObject.optInt("result");
                        // Only result 1 maps to code 1. Any other result maps to 0, as do
                        // transport errors, and the server's msg or the error text is passed
                        // along.
                        if (callbackCode == 1) {
                            callback.onFinished(1, callbackMessage);
                        } else {
                            callback.onFinished(0, callbackMessage);
                        }
                    }
                });
    }

}
