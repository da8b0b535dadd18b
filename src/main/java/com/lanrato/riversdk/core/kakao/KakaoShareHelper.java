/*
 * Runs a server-backed Kakao share-and-reward flow through one process-wide helper. init must run
 * first: it stores the server base address and the signing key, and it creates the KAKAO social
 * delegate that the later steps use. share fetches the server clock, uploads a local image through
 * the delegate if one is given, requests the share content, sends it through the delegate, and
 * asks the server for the reward only after the share succeeds. Each step starts from the previous
 * step's callback, and all of them share one params Bundle. Outcomes reach
 * ShareResultCallback.onFinished as 1 for success, 0 for failure, -1 for cancel and 10001 for a
 * network error.
 */
package com.lanrato.riversdk.core.kakao;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KakaoShareHelper extends SocialShareBase {

    public static final String TAG = "KakaoShare";

    private static volatile KakaoShareHelper instance = null;
    private String appHost;// 服务端地址
    private String secretKey;// 签名密钥

    private KakaoShareHelper() {

    }

    public static KakaoShareHelper getInstance() {
        if (null == instance) {
            synchronized (KakaoShareHelper.class) {
                if (null == instance) {
                    instance = new KakaoShareHelper();
                }
            }
        }

        return instance;
    }

    /**
     * 初始化参数
     *
     * @param params
     *              "SOCIAL_APP_HOST" : 服务端地址
     *              "SECRETKEY" : 签名密钥
     */
    public void init(Bundle params) {
        // Both values are stored before they are checked, and an empty value makes init throw
        // IllegalArgumentException. appHost is later joined directly with paths such as
        // common/time, so it must end with its separator.
        this.appHost = params.getString(SOCIAL_APP_HOST_KEY);
        this.secretKey = params.getString(SECRET_KEY_NAME);

        PlatformInfo.getPlatform();
        // socialDelegate comes from SocialShareBase, and the image upload and the message send
        // both go through it.
        socialDelegate = new SocialAction().setPlatform(PlatformInfo.Platform.KAKAO);
        if (StringUtils.isEmpty(appHost) || StringUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * With an image, checkImageFile can stop the flow by returning false, and validateAwardInfo
     * runs before the clock request. Both branches build the params from awardInfo and carry them
     * through every later request.
     */
    public void share(final Activity activity, final ShareAwardInfo awardInfo, final String imagePath, final ShareResultCallback callback) {
        // With no image the flow falls back to the thumbnail the server returns.
        if (TextUtils.isEmpty(imagePath)) {
            requestServerTime(activity , buildShareParams(awardInfo), null, callback);
        } else {
            if (!checkImageFile(activity, imagePath, callback)) {
                return;
            }
            validateAwardInfo(awardInfo);
            requestServerTime(activity , buildShareParams(awardInfo), imagePath, callback);
        }
    }

    private void requestServerTime(final Activity activity, final Bundle params, final String imagePath, final ShareResultCallback callback) {
        // The server replies with its clock in seconds, and the offset from the local clock is
        // then kept for all signed requests in this share.
        requestServerTimestamp(activity, appHost + "common/time", secretKey, params, new RequestResultCallback<Long>() {
            @Override
            public void onSuccess(int code, Long serverSeconds) {
                // Example: the server reports 1000 and the local clock reads 990, so difference is
                // 10, and later requests send local seconds plus 10.
                long nowSeconds = System.currentTimeMillis() / 1000;
                long difference = serverSeconds.longValue() - nowSeconds;
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:" + serverSeconds + " difference:" + difference);
                // The offset lives in this call's params Bundle, so each share call keeps its own
                // value.
                params.putLong("difference", difference);

                // The path of this share call, not of a later one started meanwhile.
                if (!TextUtils.isEmpty(imagePath)) {
                    uploadImage(activity , imagePath ,params ,callback);
                } else {
                    requestKakaoContent(activity, null, params, callback);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Both error kinds forward the request's own code and message unchanged.
                notifyCallback(code, msg, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyCallback(code, msg, callback);
            }
        });
    }

    /**
     * Uploads the local file through the delegate. A cancel ends with -1, a failure with 0, and a
     * success continues to the content request with the returned resource URL.
     */
    private void uploadImage(final Activity activity ,String imagePath , final Bundle params, final ShareResultCallback callback) {
        LogHelper.i(TAG, "uploadImage");
        socialDelegate.uploadFile2PlatServer(activity, imagePath, new SocialCallback<Bundle>() {

            @Override
            public void onCancel() {
                notifyCallback(-1, "user cancel!", callback);
            }

            @Override
            public void onError(int code, final String msg, Map<String, Object> oParams) {
                // oParams is dropped, so an error and a failure both end as code 0.
                onFailure(code,msg);
            }

            @Override
            public void onFailure(int code, final String msg) {
                notifyCallback(0, msg, callback);
            }

            @Override
            public void onSuccess(Bundle resultBundle) {
                // The uploaded file's URL later takes the place of the server's thumbnail in the
                // share content.
                String resourceUrl = resultBundle.getString("RESOURCE_URL");

                requestKakaoContent(activity, resourceUrl, params, callback);
            }
        });
    }

    /**
     * Signed request for the share text. The entity comes from params, and the timestamp and sign
     * are added last.
     */
    private void requestKakaoContent(final Activity activity, final String imgUrl, final Bundle params, final ShareResultCallback callback) {
        HashMap<String, String> entity = RequestEntity.obtain(params);
        String url = appHost + "ingame/get_kakao_content";
        // The timestamp is taken at send time from the local clock plus the stored offset, so a
        // slow upload before this step still yields a time aligned with the server.
        entity.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000 + params.getLong("difference")));
        // The sign is computed over the entity before the sign key is added, so it covers every
        // other field, including the timestamp.
        String sign = buildSign(entity, secretKey);
        entity.put("sign", sign);
        HttpRequestManager.getInstance().doPostRequest(activity, url, entity, true, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleContentResult(activity , imgUrl, params, result, callback);
            }

            @Override
            public void callbackError(String errorMsg) {
                // A transport failure maps to 10001 with the localized r1_network_error text, and
                // errorMsg is not passed on.
                notifyCallback(10001, ResourceUtils.getString(activity, "r1_network_error"), callback);
            }
        });

    }

    /**
     * Turns the content reply into a ShareContent. A null reply or a missing data object ends with
     * 0 and "server error!", and any result other than 1 ends with 0 and the server's msg.
     */
    private void handleContentResult(Activity activity, String imgUrl, Bundle params, JSONObject result, final ShareResultCallback callback) {
        if (result == null) {
            notifyCallback(0, "server error!", callback);
            return;
        }

        int resultCode = result.optInt("result");
        // optInt returns 0 when result is absent, so a reply without it is treated as a failure.
        if (1 == resultCode) {
            JSONObject data = result.optJSONObject("data");
            if (data != null) {
                String title = data.optString("TITLE");
                String linkUrl = data.optString("LINK");
                String imageUrl = data.optString("THUMB");
                String desp = data.optString("DESCRIPTION");
                String token = data.optString("TOKEN");

                // The token is put into params, which requestKakaoReward later passes to
                // RequestEntity.obtain.
                params.putString("token", token);

                ShareContent shareContent = new ShareContent();
                shareContent.title = title;
                // imgUrl is null when share was called without an image, and then the server's
                // THUMB URL is used.
                if (imgUrl != null) {
                    shareContent.imageUrl = imgUrl;
                } else {
                    shareContent.imageUrl = imageUrl;
                }
                shareContent.contentUrl = linkUrl;
                shareContent.description = desp;
                sendKakaoMessage(activity ,shareContent, params, callback);
            } else {
                notifyCallback(0, "server error!", callback);
            }
        } else {
            String msg = result.optString("msg");
            notifyCallback(0, msg, callback);
        }
    }

    private void sendKakaoMessage(final Activity activity, ShareContent shareContent, final Bundle params, final ShareResultCallback callback) {
        // The send runs only after init has set socialDelegate, and otherwise this returns without
        // calling the callback.
        if (socialDelegate != null) {
            socialDelegate.shareContent(activity , shareContent, new SocialCallback<Bundle>() {

                @Override
                public void onCancel() {
                    notifyCallback(-1, "user cancel!", callback);
                }

                @Override
                public void onError(int code, final String msg, Map<String, Object> oParams) {
                    onFailure(code,msg);
                }

                @Override
                public void onFailure(int code, final String msg) {
                    notifyCallback(0, msg, callback);
                }

                @Override
                public void onSuccess(Bundle resultBundle) {
                    // The reward is requested only after the delegate reports a successful share,
                    // so a cancel or failure here never reaches the server's reward endpoint.
                    requestKakaoReward(activity ,params, callback);
                }
            });
        }
    }

    /**
     * Same signing pattern as requestKakaoContent, with a fresh server-aligned timestamp and the
     * token stored from the content reply.
     */
    private void requestKakaoReward(final Activity activity, final Bundle params, final ShareResultCallback callback) {
        HashMap<String, String> entity = RequestEntity.obtain(params);
        String url = appHost + "ingame/get_kakao_reward";
        entity.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000 + params.getLong("difference")));
        String sign = buildSign(entity, secretKey);
        entity.put("sign", sign);
        HttpRequestManager.getInstance().doPostRequest(activity, url, entity, true, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleResult(result, callback);
            }

            @Override
            public void callbackError(String errorMsg) {
                notifyCallback(10001, ResourceUtils.getString(activity, "r1_network_error"), callback);
            }
        });
    }

    /**
     * A result of 1 reports 1, and anything else, including a missing result, reports 0; the
     * server's msg is forwarded either way.
     */
    private void handleResult(JSONObject result, final ShareResultCallback callback) {
        if (result == null) {
            notifyCallback(0, "server error!", callback);
            return;
        }

        String msg = result.optString("msg");
        int resultCode = result.optInt("result");
        if (1 == resultCode) {
            notifyCallback(1, msg, callback);
        } else {
            notifyCallback(0, msg, callback);
        }
    }

    /**
     * A null callback is accepted, and the outcome is then dropped.
     */
    private void notifyCallback(int resultCode, String msg, ShareResultCallback callback) {
        if (callback != null) {
            callback.onFinished(resultCode, msg);
        }
    }


}
