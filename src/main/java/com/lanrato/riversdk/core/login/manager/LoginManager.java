/*
 * Drives third-party sign-in for Facebook, Google, Twitter, LINE and NAVER through AuthAction,
 * then hands the returned credentials to overridable on*Login hooks that are empty here. The entry
 * points loginByType (token path, type 0) and loginWithType (type 1) each pick a per-platform
 * request method. That method configures the platform once, from string resources or the SdkInfo
 * data map, then calls startAuthFlow, which builds a fresh AuthAction and stores it in authFlow.
 * Activity results and cleanup must be forwarded through onActivityResult and release, which act
 * on the latest authFlow. Static helpers check login state, classify user types and record login
 * events locally.
 */
package com.lanrato.riversdk.core.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ConfigBundleReader;
import com.lanrato.riversdk.common.utils.PackageUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.action.AuthAction;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.callback.RequestResultCallback;
import com.lanrato.riversdk.core.login.AuthCallbackAdapter;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.dao.LocalEventStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方渠道登录授权的基础管理类
 */
public class LoginManager {

    private static final String LOG_TAG = "LoginManager";

    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_REGISTER = 2;

    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";
    public static final String TWITTER = "twitter";
    public static final String LINE = "line";
    public static final String NAVER = "naver";

    public static final String DIRLOGIN = "dirlogin";

    public static final String HUAWEI = "huawei";

    public static final String LOGIN = "login";
    public static final String REGISTER = "register";
    public static final String MIGRATE_CODE = "migrate_code";

    /**
     * Holds the most recently started auth flow. startAuthFlow replaces it on each call, so
     * onActivityResult and release only ever reach the last flow, and both do nothing while it is
     * still null.
     */
    private AuthAction authFlow = null;


    /**
     * 判断是否已经登录
     */
    public static boolean isLoggedIn() {
        // Delegates to the UserInformation singleton, so the answer reflects whatever session
        // state that shared object holds at call time.
        return UserInformation.getInstance().isLoggedIn();

    }

    /**
     * Configures LINE from the riversdk_line_channel_id string resource the first time, then
     * starts platform auth. Once PLATFORM_CONFIGS reports LINE configured, later calls skip the
     * resource read and start auth directly.
     */
    private void requestLineAuth(Activity activity, int type,
            final AuthCallback<Bundle> authListener) {
        if (!PlatformInfo.PLATFORM_CONFIGS.get(PlatformInfo.Platform.LINE)
                .isConfigured()) {
            // 启动第三方SDK之前，先检测是否已经被引入，并进行必要参数的配置
            String lineChannelId = ResourceUtils.getString(activity, "riversdk_line_channel_id");
            LogHelper.i(LOG_TAG, "requestAuthLineApi lineChannelId=" + lineChannelId);
            // With an empty channel id nothing is configured and auth is not started. The listener
            // gets no callback at all, so the attempt ends with only a warning log.
            if (StringUtils.isNotEmpty(lineChannelId)) {
                PlatformInfo.configLine(lineChannelId);
                startPlatformAuth(activity, PlatformInfo.Platform.LINE, type, authListener);
            } else {
                LogHelper.w(LOG_TAG, "requestAuthLineApi lineChannelId is empty!!!!");
            }
        } else {
            startPlatformAuth(activity, PlatformInfo.Platform.LINE, type, authListener);
        }
    }

    /**
     * Follows the same configure-once pattern as LINE, but NAVER needs three string resources plus
     * the app signature before PlatformInfo.configNaver can run.
     */
    private void requestNaverAuth(Activity activity, int type,
            final AuthCallback<Bundle> authListener) {
        if (!PlatformInfo.PLATFORM_CONFIGS.get(PlatformInfo.Platform.NAVER)
                .isConfigured()) {
            // 启动第三方SDK之前，先检测是否已经被引入，并进行必要参数的配置
            String cafeId = ResourceUtils.getString(activity, "riversdk_naver_cafeId");
            String clientId = ResourceUtils.getString(activity, "riversdk_naver_clientId");
            String clientSecret = ResourceUtils.getString(activity, "riversdk_naver_clientSecret");
            LogHelper.i(LOG_TAG, "requestAuthNaverApi cafeId=" + cafeId);
            LogHelper.i(LOG_TAG, "requestAuthNaverApi clientId=" + clientId);

            // All three values must be non-empty. If any is missing, the listener, when one was
            // supplied, is told through onFailure with code 0; the LINE, Twitter, Google and
            // Facebook paths do not call their listener in this case.
            if (StringUtils.isNotEmpty(clientId) && StringUtils.isNotEmpty(cafeId)
                    && StringUtils.isNotEmpty(clientSecret)) {
                // The signature is read from the application context, not from the activity.
                PlatformInfo.configNaver(cafeId, clientId, clientSecret,
                        PackageUtils.getSignature(activity.getApplicationContext()));
                startPlatformAuth(activity, PlatformInfo.Platform.NAVER, type, authListener);
            } else {
                LogHelper.e(LOG_TAG, "requestAuthNaverApi the params is empty!");
                if (authListener != null) {
                    authListener.onFailure(0, "the params is empty!");
                }
            }
        } else {
            startPlatformAuth(activity, PlatformInfo.Platform.NAVER, type, authListener);
        }
    }

    /**
     * Configures Twitter on first use from the consumer key and secret string resources. The
     * RiverSDK.DebugMode metadata entry, when present, sets the debug flag passed to
     * configTwitter.
     */
    private void requestTwitterAuth(Activity activity, int type,
            final AuthCallback<Bundle> authListener) {
        if (!PlatformInfo.PLATFORM_CONFIGS.get(PlatformInfo.Platform.TWITTER)
                .isConfigured()) {
            // 启动第三方SDK之前，先检测是否已经被引入，并进行必要参数的配置
            String consumerKey = ResourceUtils.getString(activity, "com.twitter.sdk.android.CONSUMER_KEY");
            String consumerSecret = ResourceUtils.getString(activity, "com.twitter.sdk.android.CONSUMER_SECRET");
            LogHelper.i(LOG_TAG, "requestAuthTwitterApi consumerKey=" + consumerKey);
            if (StringUtils.isNotEmpty(consumerKey) && StringUtils.isNotEmpty(consumerSecret)) {
                // Defaults to true when the metadata entry is absent. A present value is cast to
                // boolean, so the entry is expected to hold a boolean.
                boolean debugMode = true;
                Object metaData = ConfigBundleReader.readMetaData(activity, "RiverSDK.DebugMode");
                if (metaData != null) {
                    debugMode = (boolean) metaData;
                }
                PlatformInfo.configTwitter(consumerKey, consumerSecret, debugMode);
                startPlatformAuth(activity, PlatformInfo.Platform.TWITTER, type, authListener);
            } else {
                LogHelper.w(LOG_TAG, "requestAuthTwitterApi consumerKey or consumerSecret is empty!!!!");
            }
        } else {
            startPlatformAuth(activity, PlatformInfo.Platform.TWITTER, type, authListener);
        }
    }

    /**
     * 是否是三方渠道用户 <br>
     * 
     * @param userType 用户类型
     * @return Facebook、Twitter、Google用户时为true
     */
    public static boolean isThirdPartyUser(UserType userType) {
        // A null type returns false. Only Facebook, Twitter and Google count, so LINE and NAVER
        // users also return false here.
        if (userType == null) {
            return false;
        }
        if (UserType.FACEBOOK_TYPE == userType || UserType.TWITTER_TYPE == userType
                || UserType.GOOGLE_TYPE == userType) {
            return true;
        }
        return false;
    }

    /**
     * Snapshots the current user and SDK identifiers into a JSON payload and stores it under
     * eventKey through LocalEventStore. It reads the singletons as they are, so it can be called
     * whether or not a user is logged in.
     */
    public static void reportLoginEvent(Context context, int errorCode, String eventKey,
            String msg) {
        LogHelper.i(LOG_TAG, context, errorCode, eventKey, msg);
        String userId = UserInformation.getInstance().getUserId();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        // Game id and code come from the SdkInfo data map keys PRODUCTID and GAMECODE.
        String gameId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");

        String gameCode = SdkInfo.getInstance().getDataMap().getStringData("GAMECODE");

        String packagename = SdkInfo.getInstance().getPackageName();
        JSONObject obj = new JSONObject();
        // With org.json, putting a null value removes the key. A user who has no userId or
        // loginAccount yet therefore produces a payload without those keys.
        try {
            obj.put("msg", msg);
            obj.put("errorCode", errorCode);
            obj.put("userId", userId);
            obj.put("gameId", gameId);
            obj.put("gameCode", gameCode);
            obj.put("packageName", packagename);
            obj.put("loginAccount", loginAccount);


        } catch (JSONException e) {
            // A JSONException is only printed. The record call below still runs with whatever
            // fields were put before the failure.
            e.printStackTrace();
        }
        // Stores the payload as a JSON string; errorCode and msg are taken unchanged from the
        // caller.
        LocalEventStore.record(context, eventKey, obj.toString());
    }

    /**
     * 以登录类型(type=1)发起第三方授权
     * 
     * @param activity
     * @param userType
     * @param callBack
     */
    protected void loginWithType(Activity activity, UserType userType,
            RequestResultCallback<Map<String, String>> callBack) {
        LogHelper.i(LOG_TAG, activity, userType, callBack);
        // userType must not be null, because a switch on a null enum throws NullPointerException,
        // and types without a case do nothing. Only the Google and LINE branches use callBack.
        // Facebook, Twitter and NAVER start auth with a null listener, so their outcome is not
        // reported back through callBack by this method.
        switch (userType) {
            case FACEBOOK_TYPE:
                // Facebook
                requestFacebookAuth(activity, 1, new Bundle(), null);
                break;
            case GOOGLE_TYPE:
                loginWithGoogle(activity, callBack);
                break;
            case TWITTER_TYPE:
                requestTwitterAuth(activity, 1, null);
                break;
            case LINE_TYPE:
                loginWithLine(activity, callBack);
                break;
            case NAVER_TYPE:
                requestNaverAuth(activity, 1, null);
                break;
        }
    }

    /**
     * Runs NAVER auth with type 1 and maps every outcome onto callback. Errors and cancels fold
     * into onFailure, and success carries code 1 with an empty map rather than any data from the
     * auth extras.
     */
    private void loginWithNaver(Activity activity,
            final RequestResultCallback<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        requestNaverAuth(activity, 1, new AuthCallback<Bundle>() {
            @Override
            public void onError(int result, String message, Map<String, String> extras) {
                this.onFailure(result, message);
            }

            @Override
            public void onFailure(int error, String message) {
                if (callback != null) {
                    // Prefixes the error code in brackets; for example, error 3 with message
                    // "timeout" becomes "[3]timeout".
                    String msg = "[" + error + "]" + message;
                    callback.onFailure(error, msg);
                }
            }

            @Override
            public void onCancel() {
                String message = ResourceUtils.getString(context, "r1_user_cancel");
                // Cancel is reported as failure code -1 with the localized r1_user_cancel text.
                this.onFailure(-1, message);
            }

            @Override
            public void onSuccess(Bundle extras) {
                if (callback != null) {
                    callback.onSuccess(1, new HashMap<String, String>());
                }
            }
        });
    }

    /**
     * Token path for Twitter (type 0). On success, the user id, name, token and secret from the
     * auth extras go to onTwitterLogin with the auto-login flag and the callback, and that hook
     * must then complete the login.
     */
    private void loginWithTwitter(final Activity activity, final boolean isAutoLogin,
            final RequestResultCallback<Map<String, String>> callback) {

        requestTwitterAuth(activity, 0, new AuthCallback<Bundle>() {

            @Override
            public void onError(int result, String message, Map<String, String> extras) {
                this.onFailure(result, message);
            }

            @Override
            public void onFailure(int error, String message) {
                // callback is not null-checked here. Every failure, including cancel, reaches it
                // with code 0 and the original message, whereas the other token paths pass the
                // error code through.
                callback.onFailure(0, message); // 登陆接口调用失败；
            }

            @Override
            public void onCancel() {
                // The cancel text is a fixed literal here, not the r1_user_cancel resource used on
                // the other platforms.
                String cancelMsg = "user cancel！";
                this.onFailure(-1, cancelMsg);

            }

            @Override
            public void onSuccess(Bundle extras) {
                String userId = extras.getString("LOGIN_USERID");
                String userName = extras.getString("LOGIN_USERNAME");
                String token = extras.getString("LOGIN_TOKEN");
                String secret = extras.getString("LOGIN_SECRET");
                onTwitterLogin(activity, userId, userName, token, secret, isAutoLogin, callback);

            }
        });

    }

    /**
     * Token path for NAVER (type 0). Errors are passed through to callback.onError unchanged, and
     * on success only the accessToken extra is forwarded to onNaverLogin.
     */
    private void loginWithNaverToken(final Activity activity, final boolean isAutoLogin,
            final RequestResultCallback<Map<String, String>> callback) {

        final Context context = activity.getApplicationContext();

        requestNaverAuth(activity, 0, new AuthCallback<Bundle>() {

            @Override
            public void onError(int result, String message, Map<String, String> extras) {
                callback.onError(result, message);
            }

            @Override
            public void onFailure(int error, String message) {
                // 登陆接口调用失败；
                callback.onFailure(error, message);

            }

            @Override
            public void onCancel() {
                String cancelMsg = ResourceUtils.getString(context, "r1_user_cancel");
                this.onFailure(-1, cancelMsg);

            }

            @Override
            public void onSuccess(Bundle extras) {
                // Bundle.getString returns null for a missing key, so onNaverLogin may receive a
                // null token.
                String accessToken = extras.getString("accessToken");
                onNaverLogin(activity, accessToken, isAutoLogin, callback);

            }
        });

    }

    /* google login invoke method start */

    private void requestGoogleAuth(Activity activity, int type,
            final AuthCallback<Bundle> authListener) {
        // Configures Google Play on first use from google_play_server_client_id plus the screen
        // orientation held in UserInformation. The orientation is fixed into the configuration at
        // that first call.
        if (!PlatformInfo.PLATFORM_CONFIGS.get(PlatformInfo.Platform.GOOGLEPLAY).isConfigured()) {
            String serverClientId =
                    ResourceUtils.getString(activity, "google_play_server_client_id");
            LogHelper.i(LOG_TAG, "requestAuthGoogleApi serverClientId=" + serverClientId);
            if (StringUtils.isNotEmpty(serverClientId)) {
                PlatformInfo.configGooglePlay(serverClientId, UserInformation.getInstance().getScreenOrientation());
                startPlatformAuth(activity, PlatformInfo.Platform.GOOGLEPLAY, type, authListener);
            } else {
                // An empty server client id leaves Google unconfigured and starts no auth, so the
                // listener receives no callback.
                LogHelper.w(LOG_TAG, "requestAuthGoogleApi serverClientId is empty!!!!");
            }
        } else {
            startPlatformAuth(activity, PlatformInfo.Platform.GOOGLEPLAY, type, authListener);
        }
    }

    /**
     * Type 1 Google auth. As on the LINE and NAVER type 1 paths, success reports code 1 with an
     * empty map and failures get the bracketed error prefix.
     */
    private void loginWithGoogle(final Activity activity,
            final RequestResultCallback<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        requestGoogleAuth(activity, 1, new AuthCallback<Bundle>() {
            @Override
            public void onError(int result, String message, Map<String, String> extras) {
                this.onFailure(result, message);
            }

            @Override
            public void onFailure(int error, String message) {
                if (callback != null) {
                    String msg = "[" + error + "]" + message;
                    callback.onFailure(error, msg);
                }
            }

            @Override
            public void onCancel() {
                String message = ResourceUtils.getString(context, "r1_user_cancel");
                this.onFailure(-1, message);
            }

            @Override
            public void onSuccess(Bundle extras) {
                if (callback != null) {
                    callback.onSuccess(1, new HashMap<String, String>());
                }
            }
        });
    }

    /* google login invoke method end */

    private void loginWithLineToken(final Activity activity, final boolean isAutoLogin,
            final RequestResultCallback<Map<String, String>> callback) {

        // Token path for LINE (type 0). The application context is kept only to resolve the cancel
        // text, and errors reach callback.onError unchanged.
        final Context context = activity.getApplicationContext();

        requestLineAuth(activity, 0, new AuthCallback<Bundle>() {

            @Override
            public void onError(int result, String message, Map<String, String> extras) {
                callback.onError(result, message);
            }

            @Override
            public void onFailure(int error, String message) {
                // 登陆接口调用失败；
                callback.onFailure(error, message);

            }

            @Override
            public void onCancel() {
                String cancelMsg = ResourceUtils.getString(context, "r1_user_cancel");
                this.onFailure(-1, cancelMsg);

            }

            @Override
            public void onSuccess(Bundle extras) {
                // Both accessToken and userId are handed to onLineLogin as read; either may be
                // null if the extras lack it.
                String accessToken = extras.getString("accessToken");
                String userId = extras.getString("userId");
                onLineLogin(activity, userId, accessToken, isAutoLogin, callback);

            }
        });

    }

    /**
     * Type 1 LINE auth, mapped onto callback the same way as the Google type 1 path; the auth
     * extras are not read.
     */
    private void loginWithLine(Activity activity,
            final RequestResultCallback<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        requestLineAuth(activity, 1, new AuthCallback<Bundle>() {
            @Override
            public void onError(int result, String message, Map<String, String> extras) {
                this.onFailure(result, message);
            }

            @Override
            public void onFailure(int error, String message) {
                if (callback != null) {
                    String msg = "[" + error + "]" + message;
                    callback.onFailure(error, msg);
                }
            }

            @Override
            public void onCancel() {
                String message = ResourceUtils.getString(context, "r1_user_cancel");
                this.onFailure(-1, message);
            }

            @Override
            public void onSuccess(Bundle extras) {
                if (callback != null) {
                    callback.onSuccess(1, new HashMap<String, String>());
                }
            }
        });
    }

    /**
     * 请求Facebook授权，未配置时先读取FACEBOOK_APP_ID进行配置
     * 
     * @param activity
     * @param type
     * @param loginParam
     * @param authListener
     */
    protected void requestFacebookAuth(Activity activity, int type, Bundle loginParam,
            final AuthCallback<Bundle> authListener) {
        // Facebook differs from the other platforms in two ways. Its app id comes from the SdkInfo
        // data map under FACEBOOK_APP_ID rather than from a string resource, and the caller's
        // loginParam is passed to startAuthFlow instead of an empty Bundle.
        if (!PlatformInfo.PLATFORM_CONFIGS.get(PlatformInfo.Platform.FACEBOOK)
                .isConfigured()) {
            // 启动第三方SDK之前，先检测是否已经被引入，并进行必要参数的配置
            String facebookAppId = SdkInfo.getInstance().getDataMap().getStringData("FACEBOOK_APP_ID");
            LogHelper.i(LOG_TAG, "requestAuthFacebookApi facebookAppId=" + facebookAppId);
            if (StringUtils.isNotEmpty(facebookAppId)) {
                PlatformInfo.configFacebook(facebookAppId);
                startAuthFlow(activity, PlatformInfo.Platform.FACEBOOK, type, loginParam,
                        authListener);
            } else {
                // With a missing app id, nothing is configured or started and the listener is not
                // called.
                LogHelper.w(LOG_TAG, "requestAuthFacebookApi facebookAppId is empty!!!!");
            }
        } else {
            startAuthFlow(activity, PlatformInfo.Platform.FACEBOOK, type, loginParam, authListener);
        }
    }

    /**
     * 直接在第三方渠道上获取授权并登录
     * 
     * @param activity
     * @param platform Platform GOOGLEPLAY, FACEBOOK, LINE, NAVER, TWITTER,;
     * @param type
     * @param authListener 第三方授权成功回调回来的数据
     */
    private void startPlatformAuth(Activity activity, PlatformInfo.Platform platform, int type,
            final AuthCallback<Bundle> authListener) {
        // Passes a fresh empty Bundle, since these platforms take no extra login parameters.
        startAuthFlow(activity, platform, type, new Bundle(), authListener);
    }

    /**
     * 启动用于登录校验授权
     *
     * @param activity
     * @param platform
     * @param type
     * @param loginParam
     * @param authListener
     */
    private void startAuthFlow(Activity activity, PlatformInfo.Platform platform, int type,
            Bundle loginParam, final AuthCallback<Bundle> authListener) {
        // Maps the platform back to its UserType so that AuthCallbackAdapter receives the channel
        // along with authListener.
        final UserType userType = UserType.toUserType(platform);
        // Creates a new AuthAction for every attempt and overwrites the field. Only this newest
        // flow receives later activity results and release calls.
        authFlow = new AuthAction();
        authFlow.setPlatform(platform)
                .setCallback(new AuthCallbackAdapter(userType, authListener)) // 登陆接口回调
                .start(activity, type, loginParam);
    }

    protected void login(Activity activity, UserType userType,
            RequestResultCallback<Map<String, String>> callback) {
        // Starts a fresh login with hasLoggedIn false and an empty parameter Bundle.
        loginByType(activity, userType, false, new Bundle(), callback);
    }

    protected void loginWithExtras(Activity activity, UserType userType, Bundle loginParam,
            RequestResultCallback<Map<String, String>> callback) {
        // Same as login, but forwards loginParam, which reaches the platform only on the Facebook
        // branch.
        loginByType(activity, userType, false, loginParam, callback);
    }

    /**
     * 按渠道类型登录入口
     * 
     * @param activity
     * @param userType 登陆的渠道
     * @param hasLoggedIn 是否自动登录
     * @param loginParam
     * @param callback
     */
    protected void loginByType(Activity activity, UserType userType, boolean hasLoggedIn,
            Bundle loginParam, RequestResultCallback<Map<String, String>> callback) {
        LogHelper.i(LOG_TAG, activity, userType, hasLoggedIn, loginParam, callback);
        // Each branch starts a type 0 auth whose success calls the matching on*Login hook, with
        // hasLoggedIn as the auto-login flag. A null userType throws NullPointerException here,
        // and loginParam is ignored except on the Facebook branch.
        switch (userType) {
            case FACEBOOK_TYPE:
                loginWithFacebook(activity, hasLoggedIn, loginParam, callback);
                break;

            case GOOGLE_TYPE:
                loginWithGoogleToken(activity, hasLoggedIn, callback);
                break;

            case TWITTER_TYPE:
                loginWithTwitter(activity, hasLoggedIn, callback);
                break;

            case LINE_TYPE: // Line
                loginWithLineToken(activity, hasLoggedIn, callback);

                break;
            case NAVER_TYPE: // Naver
                loginWithNaverToken(activity, hasLoggedIn, callback);
                break;

        }

    }

    /* google login invoke method start */
    /**
     * 获取Google授权的用户id、code和idToken后登录
     * 
     * @param activity
     * @param isAutoLogin
     * @param callback
     */
    private void loginWithGoogleToken(final Activity activity, final boolean isAutoLogin,
            final RequestResultCallback<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        // On success, authCode, idToken and userId are pulled from the extras and passed to
        // onGoogleLogin. Failures, errors and cancels all reach callback.onFailure, with no null
        // check on callback.
        requestGoogleAuth(activity, 0, new AuthCallback<Bundle>() {
            @Override
            public void onError(int result, String message, Map<String, String> extras) {
                this.onFailure(result, message);
            }

            @Override
            public void onFailure(int error, String message) {
                callback.onFailure(error, message);
            }

            @Override
            public void onCancel() {
                String cancelMsg = ResourceUtils.getString(context, "r1_user_cancel");
                this.onFailure(-1, cancelMsg);

            }

            @Override
            public void onSuccess(Bundle extras) {
                String code = extras.getString("authCode");
                String token = extras.getString("idToken");
                String userId = extras.getString("userId");
                onGoogleLogin(activity, userId, code, token, isAutoLogin, callback);
            }
        });
    }

    /* google login invoke method end */

    /**
     * 获取Facebook授权的accessToken和用户id后登录
     * 
     * @param activity
     * @param isAutoLogin
     * @param loginParam
     * @param callback
     */
    private void loginWithFacebook(final Activity activity, final boolean isAutoLogin,
            Bundle loginParam, final RequestResultCallback<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        // On success, accessToken and userId go to onFacebookLogin, with the literal string
        // "businessToken" as the business token argument. Failures reach callback without a null
        // check.
        requestFacebookAuth(activity, 0, loginParam, new AuthCallback<Bundle>() {
            @Override
            public void onError(int result, String message, Map<String, String> extras) {
                this.onFailure(result, message);
            }

            @Override
            public void onFailure(int error, String message) {
                callback.onFailure(error, message);
            }

            @Override
            public void onCancel() {
                String cancelMsg = ResourceUtils.getString(context, "r1_user_cancel");
                this.onFailure(-1, cancelMsg);
            }

            @Override
            public void onSuccess(Bundle extras) {
                String facebookAccessToken = extras.getString("accessToken");
                String userId = extras.getString("userId");
                onFacebookLogin(activity, userId, facebookAccessToken, "businessToken", isAutoLogin,
                        callback);
            }
        });
    }

    /**
     * 第三方登陆结果回调
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Must be called from the host activity's onActivityResult so the running platform SDK can
        // finish its flow. Before any flow has started, the result is ignored.
        if (authFlow != null) {
            authFlow.handleResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * 释放正在使用的第三方SDK占用的资源
     *
     * @param applicationContext
     */
    public void release(Context applicationContext) {
        // Clears only the most recent AuthAction. The field itself is kept, so a later
        // onActivityResult still reaches that flow.
        if (authFlow != null) {
            authFlow.clear(applicationContext);
        }
    }

    /**
     * Twitter渠道登录, twitter官方提供参数
     * 
     * @param activity
     * @param userId
     * @param userName
     * @param token
     * @param secret
     */
    protected void onTwitterLogin(Activity activity, String userId, String userName, String token,
            String secret, boolean isAutoLogin, RequestResultCallback<Map<String, String>> callback) {}

    /**
     * Facebook渠道登录
     * 
     * @param activity
     * @param facebookAccessToken Facebook的accessToken（Facebook提供）
     */
    protected void onFacebookLogin(Activity activity, String userId, String facebookAccessToken,
            String businessToken, boolean isAutoLogin, RequestResultCallback<Map<String, String>> callback) {}

    /**
     * LINE渠道登录
     * 
     * @param activity
     * @param lineAccessToken LINE的accessToken（LINE提供）
     */
    protected void onLineLogin(Activity activity, String userId, String lineAccessToken,
            boolean isAutoLogin, RequestResultCallback<Map<String, String>> callback) {}

    /**
     * NAVER渠道登录
     * 
     * @param activity
     * @param naverAccessToken
     */
    protected void onNaverLogin(Activity activity, String naverAccessToken, boolean isAutoLogin,
            RequestResultCallback<Map<String, String>> callback) {}

    /**
     * GooglePlay渠道登录
     * 
     * @param activity
     * @param authcode GPUSER用户的code
     * @param idToken token
     * @param isAutoLogin 是否自动登录
     * @param callback void
     */
    protected void onGoogleLogin(Activity activity, String gpUserId, String authcode,
            String idToken, boolean isAutoLogin, RequestResultCallback<Map<String, String>> callback) {}


}
