/*
 * Turns a WebType into a web address and opens it, either in the SDK's WebViewActivity or through
 * WebViewUtil.openUrl. buildParams picks one Gm99WebParams builder per type. buildUrl takes that
 * map's "url" entry as the base address and appends the remaining entries as query parameters.
 * buildPassportUrl puts such an address as the "forward" parameter of a passport login URL signed
 * with an encrypted token. createIntent fills the activity extras that name the GM99 webview, JS
 * bridge, presenter and toolbar classes, and openWebView starts that activity.
 */
package com.lanrato.riversdk.gm99.request;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Encryptor;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.constant.GM99Endpoints;

import java.util.HashMap;
import java.util.Map;

public class WebViewLauncher extends WebViewUtil {

    public static final String TAG = "e";

    /**
     * Returns null for an empty url. The class names are plain strings, so the compiler can't
     * check them. Caller bundle extras are merged last and replace any extra with the same key.
     */
    public static Intent createIntent(Activity activity, String url, Bundle bundle) {
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "openWebView the url is empty!");
            return null;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("WEBVIEW_PATH", "com.lanrato.riversdk.gm99.webview.GM99SDKWebview");
        intent.putExtra("JS_METHOD_CLASS_PATH", "com.lanrato.riversdk.gm99.webview.GM99JSMethod");
        intent.putExtra("ACTIVITY_PRESENTER_CLASS_PATH", "com.lanrato.riversdk.gm99.webview.GM99WebviewActivityPresenter");
        intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl");
        intent.putExtra("EXTEND_VIEW_PATH","com.lanrato.riversdk.gm99.webview.GM99WebviewToolBar");
        intent.putExtra("URL", url);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    public static void openWebView(Activity activity, String url, Bundle bundle) {
        LogHelper.d("GM99WebViewUtil","openWebView activity="+activity+ " url="+url+ " bundle="+bundle);
        // The empty check is repeated here so that createIntent is only reached with a url it
        // accepts, and the intent is never null when startActivity runs.
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "openWebView the url is empty!");
            return;
        }
        Intent intent = createIntent(activity,url,bundle);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * openWebPage hands the built URL to WebViewUtil.openUrl, while startWebPage opens it in the
     * SDK webview activity with no extra bundle.
     */
    public static void openWebPage(Activity activity, WebType type, Bundle bundle) {
        WebViewUtil.openUrl(activity, buildUrl(activity, type, bundle));
    }

    public static void startWebPage(Activity activity, WebType type, Bundle bundle) {
        openWebView(activity, buildUrl(activity, type, bundle));
    }

    public static String buildPassportUrl(Activity activity, WebType type, Bundle bundle) {

        // The forward target is built first so it can carry the same timestamp and token as the
        // outer passport URL.
        String forwardUrl = buildUrl(activity, type, bundle);

        String loginName = UserInformation.getInstance().getLoginAccount();
        String timeStamp = ActivityUtils.getTimestamp();
        String token = SdkInfo.getInstance().getDataMap().getStringData("PASSPORTKEY");
        String gameId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");
        String serverId = UserInformation.getInstance().getServerId();

        // The token is the encryption of login name, timestamp and PASSPORTKEY joined with no
        // separator, and the same timestamp is sent in plain form next to it.
        String tokenResult = Encryptor.encrypt(loginName + timeStamp + token);

        HashMap<String, Object> params = new HashMap<>();
        params.put("loginName", loginName);
        params.put("token", tokenResult);
        params.put("timeStamp", timeStamp);
        params.put("gameId", gameId);
        params.put("serverId", serverId);

        String version = "0";
        // API level 21 and above gives version "1"; older devices send "0".
        if (Build.VERSION.SDK_INT >= 21) {
            version = "1";
        }

        HashMap<String, Object> forwardParams = new HashMap<>();
        forwardParams.put("mtimestamp", timeStamp);
        forwardParams.put("mtoken", tokenResult);
        forwardParams.put("version", version);

        // The forward address gets mtimestamp, mtoken and version appended, then becomes a single
        // "forward" value of the outer URL, so any escaping depends on appendParams.
        String forward = appendParams(forwardUrl, forwardParams);
        params.put("forward", forward);

        // The outer address is the passport host joined with GM99Endpoints.DIR_LOGIN_PATH,
        // followed by loginName, token, timeStamp, gameId, serverId and forward.
        return appendParams("https://passport.gamehub.example/" + GM99Endpoints.DIR_LOGIN_PATH,
                params);
    }

    public static void openWebView(Activity activity, String url) {
        openWebView(activity, url, null);
    }

    /**
     * Returns "" when the type has no builder (null map) or the builder gives an empty map.
     * Otherwise the map needs a "url" entry, which is removed so it isn't repeated as a query
     * parameter; for example {url: U, a: 1} becomes appendParams(U, {a: 1}).
     */
    public static String buildUrl(Activity activity, WebType type, Bundle bundle) {
        Map<String, Object> params = buildParams(activity, type, bundle);
        if (params == null || params.isEmpty()) {
            return "";
        }
        String url = params.remove("url").toString();

        return appendParams(url, params);
    }

    /**
     * A WebType missing from the switch leaves params null, which buildUrl turns into "". A null
     * type throws NullPointerException at the switch. CHATVIP reuses the chat builder with the
     * fixed domain argument "4".
     */
    public static Map<String, Object> buildParams(Activity activity, WebType type, Bundle bundle) {
        Map<String, Object> params = null;
        switch (type) {
            case RECHARGE:
                params = Gm99WebParams.buildPurchaseParams(activity, bundle);
                break;
            case UPDATE:
                params = Gm99WebParams.buildBindViewParams(activity);
                break;
            case FAQ:
                params = Gm99WebParams.buildSupportOrderParams(activity);
                break;
            case ACCOUNT:
                params = Gm99WebParams.buildUserCenterParams(activity);
                break;
            case AUTOCHAT:
                params = Gm99WebParams.buildChatParams(activity);
                break;
            case CHATVIP:
                params = Gm99WebParams.buildChatParamsWithDomain(activity, "4");
                break;
            case CUSTOM:
                params = Gm99WebParams.buildForwardParams(activity, bundle);
                break;
            case FIND_PWD:
                params = Gm99WebParams.buildForgotPasswordParams();
                break;
            case ANNOUNCEMENT:
                params = Gm99WebParams.buildEventParams(activity,bundle);
                break;
            case FLOATVIEW_MENU:
                params = Gm99WebParams.buildRoleForwardParams(activity, bundle);
                break;
            case NOTIFICATION_FUNCTION:
                params = Gm99WebParams.buildRoleForwardPassportParams(activity, bundle);
                break;
        }

        return params;
    }
}
