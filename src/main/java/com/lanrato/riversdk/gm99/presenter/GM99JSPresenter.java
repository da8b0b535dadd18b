/*
 * Carries out requests that web pages make through the JS bridge. These include opening FAQ, chat
 * or arbitrary links in a browser or an in-app web view, returning popup settings, sharing a link
 * to Facebook, and hiding popups for a number of days. Methods that take jsonParams parse them
 * first; malformed JSON is logged and the request is dropped without any callback. Replies reach
 * the page through JSCallback.onFinished, with the JS function name read from the "callback" key
 * and a string payload.
 */
package com.lanrato.riversdk.gm99.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.presenter.BaseJSPresenter;
import com.lanrato.riversdk.core.social.action.SocialAction;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.popup.GM99PopupManager;
import com.lanrato.riversdk.gm99.request.Gm99WebParams;
import com.lanrato.riversdk.gm99.request.WebViewLauncher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GM99JSPresenter extends BaseJSPresenter {
    /**
     * The *_KEY constants below name fields in the JSON sent by pages or returned to them.
     */
    public static final String TAG = "GM99JSPresenter";
    /**
     * 浏览器中打开的链接
     */
    public static final String URL_KEY = "url";

    /**
     * 实现登录
     */
    public static final String LOGIN_DIR_KEY = "loginDir";

    /**
     * 是否需要带公参
     */
    public static final String APPEND_PARAMS_KEY = "appendParams";

    /**
     * 回调方法名
     */
    public static final String CALLBACK_KEY = "callback";

    /**
     * 回调结果 
     */
    public static final String RESULT_KEY = "result";

    /**
     * 回调信息
     */
    public static final String MSG_KEY = "msg";

    /**
     * post ID
     */
    public static final String POST_ID_KEY = "postId";

    /**
     * facebook link
     */
    public static final String LINK_KEY = "link";

    public GM99JSPresenter() {
    }


    /**
     * 打开在线FAQ
     */
    public void openFaqInBrowser(Activity activity) {
        // Builds the FAQ URL; if it comes back empty, nothing is opened and no error is shown.
        LogHelper.d(TAG, "openFaqInBrowser activity=" + activity);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = WebViewLauncher.buildUrl(activity, WebViewUtil.WebType.FAQ, null);
        LogHelper.i(TAG, "openFaqInBrowser the url = " + url);
        if (StringUtils.isNotEmpty(url)) {
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        }
    }


    public void openChatInBrowser(final Activity activity, final String gameId, final String serverId) {
        LogHelper.d(TAG, "openChatInBrowser activity=" + activity + " gameId=" + gameId + " serverId=" + serverId);
        Map<String, String> params = new HashMap();
        params.put("serverId", serverId);
        params.put("gameId", gameId);
        String url = WebViewLauncher.buildUrl(activity, WebViewUtil.WebType.AUTOCHAT, null);
        WebViewUtil.openInBrowser(activity, url);
    }

    public void openVipChatInBrowser(Activity activity, String gameId, String serverId) {
        LogHelper.d(TAG, "openVIPChatInBrowser activity=" + activity + " gameId=" + gameId + " serverId=" + serverId);
        Map<String, String> params = new HashMap();
        params.put("serverId", serverId);
        String url = WebViewLauncher.buildUrl(activity, WebViewUtil.WebType.CHATVIP, null);
        WebViewUtil.openInBrowser(activity, url);
    }

    /**
     * Missing flags default to 0, and a missing url becomes an empty string. The auth step runs
     * before the passport step, so with both flags set, buildPassportUrl receives buildAuthUrl's
     * result. Example: {"url":u,"appendParams":1,"loginDir":0} opens buildAuthUrl(u). useBrowser
     * chooses the external browser over WebViewLauncher.
     */
    public void openLink(Activity activity, String jsonParams, boolean useBrowser) {
        LogHelper.d(TAG, "openLink activity=" + activity + " jsonParams=" + jsonParams + " useBrowser=" + (useBrowser ? 1 : 0));
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "openBrowser Exception = " + e);
            return;
        }
        String url = jsonObj.optString(URL_KEY);
        int needParams = jsonObj.optInt(APPEND_PARAMS_KEY, 0);
        if (needParams == 1) {
            url = Gm99WebParams.buildAuthUrl(url);
        }

        int needPassport = jsonObj.optInt(LOGIN_DIR_KEY, 0);
        if (needPassport == 1) {
            url = Gm99WebParams.buildPassportUrl(url);
        }

        if (useBrowser) {
            WebViewUtil.openInBrowser(activity, url);
        } else {
            WebViewLauncher.openWebView(activity, url);
        }
    }

    public void openBrowserWithUrl(final Activity activity, final String url) {
        LogHelper.d(TAG, "openBrowserWithURL activity=" + activity + " url=" + url);
        WebViewUtil.openInBrowser(activity, url);
    }


    /**
     * Passes GM99PopupManager's deliverable config string unchanged to the page function named by
     * "callback"; a missing key gives an empty name. callback must not be null.
     */
    public void initPopupInfo(Activity activity, String jsonParams, BaseJSPresenter.JSCallback callback) {
        LogHelper.d(TAG, "initPopupInfo activity=" + activity + " jsonParams=" + jsonParams + " callback=" + callback);
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "initPopupInfo Exception = " + e);
            return;
        }

        String jsMethodName = jsonObj.optString(CALLBACK_KEY);

        String jsParamsDesc = GM99PopupManager.getInstance().getDeliverableConfig();
        LogHelper.d(TAG, "initPopupInfo callback js params = " + jsParamsDesc);
        callback.onFinished(jsMethodName, jsParamsDesc);
    }

    /**
     * Facebook分享
     */
    public void fbShare(Activity activity, String jsonParams, BaseJSPresenter.JSCallback callback) {
        // Reads "link" and "callback"; a missing link becomes an empty string, which facebookShare
        // rejects.
        LogHelper.d(TAG, "fbShare activity=" + activity + " jsonParams=" + jsonParams + " callback=" + callback);
        LogHelper.i(TAG, "fbShare params = " + jsonParams);
        String link = "";
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "fbShare Exception = " + e);
            return;
        }

        String jsMethodName = jsonObj.optString(CALLBACK_KEY);
        link = jsonObj.optString(LINK_KEY);
        facebookShare(activity, link, jsMethodName, callback);
    }

    private void facebookShare(final Activity activity, String contentUrl, final String callbackMethod, final BaseJSPresenter.JSCallback callback) {
        LogHelper.d(TAG, "facebookShare activity=" + activity + " contentUrl=" + contentUrl + " callbackMethod=" + callbackMethod + " callback=" + callback);
        LogHelper.i(TAG, "facebookShare contentUrl=" + contentUrl + " callbackMethod=" + callbackMethod);
        // An empty link ends here without calling back, so the page gets no reply.
        if (StringUtils.isEmpty(contentUrl)) {
            LogHelper.e(TAG, "facebookShare the contentUrl is empty!");
            return;
        }

        ShareContent shareContent = new ShareContent();
        shareContent.contentUrl = contentUrl;

        SocialAction socialAction = new SocialAction();
        socialAction.setPlatform(PlatformInfo.Platform.FACEBOOK).shareContent(activity, shareContent, new SocialCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle obj) {
                // The post id is read from the result Bundle under "postId".
                String postId = obj.getString(POST_ID_KEY);
                LogHelper.i(TAG, "facebookShare onSuccess postId=" + postId);
                String msg = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_share_success"));
                // Success replies with result "1" and a localized success message.
                shareCallback2JS(activity, "1", msg, postId, callbackMethod, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "facebookShare onFailed code=" + code + " msg=" + msg);
                shareCallback2JS(activity, "0", msg, "", callbackMethod, callback);
            }

            @Override
            public void onCancel() {
                // Cancel and error both go through onFailure, so every outcome other than success
                // reaches the page as result "0" with an empty postId; cancel uses code -1.
                onFailure(-1, "user cancel!");
            }

            @Override
            public void onError(int errCode, String detailMsg, Map<String, Object> params) {
                onFailure(errCode, detailMsg);
            }
        });
    }

    /**
     * Toasts msg to the user, then sends a JSON reply. Example after a cancel:
     * {"result":"0","postId":"","msg":"user cancel!"} goes to jsMethodName. The JSONException
     * branch only prints the trace, so a reply is still sent with whatever fields were added.
     */
    private void shareCallback2JS(Activity activity, String result, String msg, String postId, String jsMethodName, BaseJSPresenter.JSCallback callback) {
        LogHelper.d(TAG, "shareCallback2JS activity=" + activity + " code=" + result + " msg=" + msg + " postId=" + postId + " jsMethodName=" + jsMethodName + " callback=" + callback);
        ToastUtil.toastByData(activity, msg);

        JSONObject jsParams = new JSONObject();
        try {
            jsParams.put(RESULT_KEY, result);
            jsParams.put(POST_ID_KEY, postId);
            jsParams.put(MSG_KEY, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onFinished(jsMethodName, jsParams.toString());
    }


    /**
     * checked equal to 1 means true; absent numbers become 0 and absent strings become empty.
     * Example: {"checked":1,"days":3,"popupIds":"a"} calls hidePopupForDays(activity, true, 3,
     * "a", "").
     */
    public void hideWindowWithinDays(Activity activity, String jsonParams) {
        LogHelper.d(TAG, "hideWindowWithinDays activity=" + activity + " jsonParams=" + jsonParams);
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "hideWindowWithinDays Exception = " + e);
            return;
        }

        int checked = jsonObj.optInt("checked");
        int days = jsonObj.optInt("days");
        String popupIds = jsonObj.optString("popupIds");
        String popupEvent = jsonObj.optString("popupEvent");

        GM99PopupManager.getInstance().hidePopupForDays(activity, checked == 1, days, popupIds, popupEvent);
    }

}
