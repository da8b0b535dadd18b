/*
 * Connects the game-facing SDK entry points to the GM99 managers. Initialization sets up
 * configuration, user state, ads, Facebook, the float view, purchase, logging and Firebase remote
 * config in a fixed sequence. Login entry points register a wrapped callback in
 * SDKCallbackInstance, then run LoginManagerImpl, and answer through whatever is registered under
 * LOGIN. A server or role report fans out to storage, reporting, the float view, push, purchase,
 * review and popup managers. Most web and social screens require UserInformation to report a
 * logged-in user and otherwise show a toast, while lifecycle events go to the base class with push
 * and cleanup steps added.
 */
package com.lanrato.riversdk.gm99;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.Encryptor;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ThreadUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.ad.AdSdkManager;
import com.lanrato.riversdk.core.ad.AppInfoCollector;
import com.lanrato.riversdk.core.api.BaseSdkApi;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.callback.RequestResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.constant.ApiEndpoints;
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity;
import com.lanrato.riversdk.core.firebase.FirebaseHelper;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.firebase.messaging.FirebaseTokenManager;
import com.lanrato.riversdk.core.firebase.remoteconfig.ConditionEventLoader;
import com.lanrato.riversdk.core.jobservice.RiverJobScheduler;
import com.lanrato.riversdk.core.logupload.LogStrategy;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkConfigKeys;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.net.chunks.ChunkTaskManager;
import com.lanrato.riversdk.core.purchase.business.PurchaseBusiness;
import com.lanrato.riversdk.core.resupply.ui.ResupplyManager;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.SocialShareBase;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.social.facebook.FacebookShareManager;
import com.lanrato.riversdk.core.startup.ErrorDialogConfig;
import com.lanrato.riversdk.core.startup.StartupManager;
import com.lanrato.riversdk.core.startup.UpdateDialogHelper;
import com.lanrato.riversdk.core.webveiew.WebViewRegistry;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.login.LoginManagerImpl;
import com.lanrato.riversdk.gm99.account.storage.LoginDao;
import com.lanrato.riversdk.gm99.floatmanager.FloatViewManager;
import com.lanrato.riversdk.gm99.floatmanager.presenter.FloatViewPresenter;
import com.lanrato.riversdk.gm99.login.view.AccountWarnDialog;
import com.lanrato.riversdk.gm99.popup.GM99PopupManager;
import com.lanrato.riversdk.gm99.purchase.impl.GM99PurchaseBusinessImpl;
import com.lanrato.riversdk.gm99.push.GM99PushManager;
import com.lanrato.riversdk.gm99.request.BusinessCallUtil;
import com.lanrato.riversdk.gm99.request.GM99SDKManager;
import com.lanrato.riversdk.gm99.request.Gm99WebParams;
import com.lanrato.riversdk.gm99.request.WebViewLauncher;
import com.lanrato.riversdk.gm99.share.FacebookShareAction;
import com.lanrato.riversdk.gm99.webview.GM99SDKWebview;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the base API's entry points for the GM99 build; it declares no field besides TAG, so
 * shared state lives in the singleton managers it calls.
 */
public class GM99SDKApi extends BaseSdkApi {
    public static final String TAG = "GM99SDKApi";

    /**
     * Runs the startup sequence. Where values are read, order matters: SdkInfo loads the
     * configuration before its DataMap and DataBundle are read, and UserInformation is initialized
     * before its session state is cleared, so every launch starts without a logged-in session. The
     * remote config result arrives later through a callback, while the other steps run one after
     * another.
     */
    @Override
    public void sqSDKInit(final Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInit activity=" + activity + " callback=" + callback);
        // Most managers below receive this application context; only the update dialog and the
        // remote config setup are handed the activity itself.
        final Context context = activity.getApplicationContext();

        // Both event endpoints are static fields, assigned here ahead of every step below that
        // could send events.
        ApiEndpoints.baseUrl = "https://eventsapi.publisher.example/";
        ApiEndpoints.extraPath = "https://events.publisher.example/";
        // 初始化LogManager
        initLogParams(context, "RiverSDK_GM99");
        // 初始化SdkInfo, 主要是读取配置
        SdkInfo.getInstance().init(context, "com.lanrato.riversdk.core.config.SDKConfig");
        // 初始化用户信息管理类
        UserInformation.getInstance().init(context);
        // 每次初始化清空用户登录状态
        UserInformation.getInstance().clearSessionState(context);
        // 初始化SDK语言相关
        initSDKLocale(context);

        // Read after SdkInfo.init so the map reflects the loaded configuration; it feeds the
        // signing step in initAdSdk.
        DataMap dataMap = SdkInfo.getInstance().getDataMap();
        // 初始化广告SDK相关参数
        initAdSdk(context, dataMap);
        // 初始化Facebook
        facebookInit(context);
        // 更新弹窗
        UpdateDialogHelper.showUpdateDialog(activity,
                "https://mabpassportsdk.publisher.example/startup_login_cv",
                ResourceUtils.getString(context, "a1_sdk_update_dialog_text"),
                ResourceUtils.getString(context, "a1_sdk_update_message"),
                ResourceUtils.getString(context, "a1_sdk_update_btn_text"));
        // 初始化SDK浮层管理类
        FloatViewManager.getInstance().init(context);
        // 启动管理类
        StartupManager.getInstance().init(context);
        // 补单初始化
        ResupplyManager.getInstance().init(context);
        // Za数据处理
        GM99SDKManager.checkZaState(context);
        // 初始化支付管理类
        getPurchaseBusiness().init(activity.getApplicationContext());
        // 主动关闭错误弹窗编排功能
        ErrorDialogConfig.setHideErrorDialog(SdkInfo.getInstance().getDataBundle().getBoolData(SdkConfigKeys.HIDE_ERROR_DIALOG, false));
        // 续传模块初始化
        ChunkTaskManager.init(context);
        // 初始化日志上报策略
        LogStrategy.initAutoUpload();
        // Monitor SDK初始化
        RiverDataMonitor.getInstance().trackSDKInit();
        // SDK初始化事件统计
        handleInit(context, SdkInfo.getInstance().getDataBundle(), callback);
        // 获取remote config
        FirebaseWrapper.getInstance().initAndUpdateRemoteConfigCallback(activity, new FirebaseWrapper.RemoteConfigCallback() {
            // Runs once the remote config is available and stores two remote strings through
            // ConditionEventLoader with the application context captured above.
            @Override
            public void onComplete(FirebaseRemoteConfig remoteConfig) {
                // The key for the condition events is computed from the context by
                // ConditionEventLoader, whereas the prediction events are read under a fixed key.
                String key = ConditionEventLoader.getConditionKey(context);
                String conditionEvents = remoteConfig.getString(key);
                String predictionEvents = remoteConfig.getString("predictionEvents");
                // Prediction events are saved before condition events, each stored as fetched.
                ConditionEventLoader.getInstance().savePredictionEvents(context, predictionEvents);
                ConditionEventLoader.getInstance().saveConditionEvents(context, conditionEvents);
            }
        });
        // 收集一些APP相关的信息
        AppInfoCollector.getInstance().start(context);
        // 上报Instance Id
        reportInstanceId(context);
        // 上报存在事件
        WebOperationTrackManager.getInstance().reportExistedOperations();
        // 调用上传服务
        RiverJobScheduler.getInstance().schedule(context);
    }

    /**
     * Shows the account warning dialog only when the login result marks the account as banned ("1"
     * under accountBan) and supplies a non-empty banStartDate. For example, accountBan "1" with no
     * banStartDate shows nothing, and any other accountBan value shows nothing. The map must be
     * non-null because get is called on it directly.
     */
    private void checkAccountBan(Activity activity, Map<String, String> params) {
        LogHelper.d(TAG, "checkAccountBan activity=" + activity + " params=" + params);
        String banStartDate = params.get("banStartDate");
        boolean isAccountBan = "1".equals(params.get("accountBan"));

        if (isAccountBan && !TextUtils.isEmpty(banStartDate)) {
            new AccountWarnDialog(activity, banStartDate).show();
        }
    }

    /**
     * Fans one server and role report out to every manager that depends on the selected role. The
     * same RoleData object goes to the report request and the float view. The role is stored
     * through LoginDao with only server, id, name and level, without the VIP, jewel or city
     * fields. ResupplyManager is initialized again here with the activity, in addition to the
     * application-context init in sqSDKInit.
     */
    private void handleReportServerApi(final Activity activity, final String serverId, final String roleId,
                                       String roleName, String roleLevel, String vipLevel, String jewelsNum, String cityLevel) {
        LogHelper.d(TAG, "handleReportServerApi activity=" + activity + " serverCode=" + serverId + " roleId="
                + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " vipLevel=" + vipLevel +
                " diamonds=" + jewelsNum + " castleLevel=" + cityLevel);

        // 保存游戏角色信息
        RoleData roleData = new RoleData(serverId, roleId, roleName, roleLevel, vipLevel, jewelsNum, cityLevel);
        // 保存用户信息
        LoginDao.getInstance().saveRole(activity, serverId, roleId, roleName, roleLevel);
        // 上报 ServerId & roleId
        reportServerCodeAndRoleInfo(activity, roleData);
        // 处理浮层
        FloatViewManager.getInstance().setRoleData(roleData);
        FloatViewManager.getInstance().showFloatView(activity);
        FloatViewManager.getInstance().loadFunctionList(activity);
        // 补单处理
        ResupplyManager.getInstance().init(activity);
        // 初始化SDK推送管理类
        GM99PushManager.getInstance().initNotification(activity);
        // 上报选服信息给支付
        getPurchaseBusiness().reportServerInfo(activity, serverId, roleId, roleName, createPurchaseBusiness("1"));
        // 获取评价配置
        GameReviewManager.getInstance().getSDKReviewConfig(activity);
        // 设置评价弹窗监听
        GameReviewManager.getInstance().setReviewDialogListener(new GameReviewManager.ReviewDialogListener() {
            // Each server report installs a new listener that captures that report's roleId, so
            // review pages opened through it carry the roleId captured here.
            @Override
            public void openBrowserWithSession(Activity reviewActivity, String url) {
                Bundle param = new Bundle();
                param.putString("url", url);
                param.putString("roleId", roleId);
                // Builds a CUSTOM passport page around the review url with url and roleId as
                // parameters, then opens it with the activity passed to the listener rather than
                // the reporting one.
                String reviewUrl = WebViewLauncher.buildPassportUrl(reviewActivity, WebViewUtil.WebType.CUSTOM, param);
                WebViewUtil.startWebView(reviewActivity, reviewUrl);

            }
        });
        // 弹窗处理
        GM99PopupManager.getInstance().fetchPopupConfig(activity);
    }

    /**
     * Sends the role report and only acts on failures: onError is tracked with code 10001 and
     * onFailure with code 10002, so the monitor can tell the two failure paths apart; success is
     * only logged.
     */
    private void reportServerCodeAndRoleInfo(Activity activity, final RoleData roleData) {
        LogHelper.d(TAG, "reportServerCodeAndRoleInfo activity=" + activity + " roleData=" + roleData);
        BusinessCallUtil.reportServerCodeAndRoleInfo(activity, roleData, new RequestResultCallback<JSONObject>() {
            @Override
            public void onError(int statusCode, String msg) {
                RiverDataMonitor.getInstance().trackAddServerFailed(roleData, 10001, msg);
                LogHelper.e(TAG, "sqSDKReportServerCode onError errorMsg = " + msg);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                RiverDataMonitor.getInstance().trackAddServerFailed(roleData, 10002, errorMsg);
                LogHelper.e(TAG, "sqSDKReportServerCode onFailure statusCode = " + statusCode + "errorMsg = " + errorMsg);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject params) {
                LogHelper.e(TAG, "sqSDKReportServerCode onSuccess");
            }
        });
    }

    /**
     * Signs the install-info request for AppInfoCollector. The sign is Encryptor.generateSign over
     * gameId, gameCode, timestamp and secret key joined in that order. For example, PRODUCTID
     * "12", GAMECODE "ab" and timestamp "345" give "12ab345" followed by the secret key. The
     * secret key only enters the signed string and is not put into the bundle.
     */
    private void initAdSdk(Context context, DataMap sdkConfigMap) {
        LogHelper.d(TAG, "initAdSdk context=" + context + " sdkConfigMap=" + sdkConfigMap);
        // The timestamp is taken once and used both in the signed string and in the bundle, so the
        // sign and the sent timestamp match.
        String timeStamp = ActivityUtils.getTimeStamp();
        String secretKey = sdkConfigMap.getStringData("SECRETKEY");
        String gameId = sdkConfigMap.getStringData("PRODUCTID");
        String gameCode = sdkConfigMap.getStringData("GAMECODE");
        String key = gameId + gameCode + timeStamp + secretKey;
        String sign = Encryptor.generateSign(key);

        Bundle param = new Bundle();

        param.putString("gameId", gameId);
        param.putString("timeStamp", timeStamp);
        param.putString("gameCode", gameCode);
        param.putString("sign", sign);
        param.putString("url", "https://mabpassportsdk.publisher.example/installInfo");
        AppInfoCollector.getInstance().collect(context, sdkConfigMap, param);
    }

    /**
     * Guest and Facebook logins share the same flow in login and differ only in the UserType
     * passed.
     */
    @Override
    public void sqSDKGuestLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGuestLogin activity=" + activity + " callback=" + callback);
        login(activity, UserType.ANYNOMOUS_TYPE, callback);
    }

    @Override
    public void sqSDKFacebookLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKFacebookLogin activity=" + activity + " callback=" + callback);
        login(activity, UserType.FACEBOOK_TYPE, callback);
    }

    /**
     * Registers the wrapped callback under LOGIN before starting the request. When the result
     * comes back, it answers through whatever callback is registered under LOGIN, and falls back
     * to the raw game callback only if none is registered. The fallback skips the wrapper's ban
     * check and push handling.
     */
    private void login(final Activity activity, final UserType type, final SDKCallback callback) {
        LogHelper.d(TAG, "login activity=" + activity + " type=" + type + " callback=" + callback);
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, wrappLoginSDKCallback(activity, callback));
        LoginManagerImpl.getInstance().login(activity, true, type, "", "", new RequestResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> params) {
                LogHelper.i(TAG, "login success! type = " + type.name());
                // The welcome dialog is shown before the game callback runs.
                LoginManagerImpl.getInstance().showWelcomeDialog(activity);
                BaseCallback sdkCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                if (sdkCallback == null) {
                    sdkCallback = callback;
                }
                sdkCallback.onResult(statusCode, params);
                // When the login was started from the SDK's own login screen, that screen is
                // closed after the result is delivered; any other activity is left open.
                if (activity != null && activity instanceof SDKLoginActivity) {
                    activity.finish();
                }
            }

            // onError and onFailure are handled the same way apart from the log text; neither
            // shows the welcome dialog nor closes the login screen.
            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "login net error! type = " + type.name() + " errorMsg=" + errorMsg);
                BaseCallback sdkCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                if (sdkCallback == null) {
                    sdkCallback = callback;
                }
                errorCallback(statusCode, errorMsg, sdkCallback);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "login fail! type = " + type.name() + "statusCode = " + statusCode + " errorMsg=" + errorMsg);
                BaseCallback sdkCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                if (sdkCallback == null) {
                    sdkCallback = callback;
                }
                errorCallback(statusCode, errorMsg, sdkCallback);
            }
        });
    }

    /**
     * Uses the same callback routing as login, but goes through autoLogin and does not close
     * SDKLoginActivity on success.
     */
    @Override
    public void sqSDKAutoLogin(final Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKAutoLogin activity=" + activity + " callback=" + callback);
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, wrappLoginSDKCallback(activity, callback));
        LoginManagerImpl.getInstance().autoLogin(activity, true, new RequestResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> params) {
                LogHelper.i(TAG, "sqSDKAutoLogin success!");
                LoginManagerImpl.getInstance().showWelcomeDialog(activity);
                BaseCallback sdkCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                if (sdkCallback == null) {
                    sdkCallback = callback;
                }
                sdkCallback.onResult(statusCode, params);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "autologin error! statusCode = " + statusCode + " errorMsg=" + errorMsg);
                BaseCallback sdkCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                if (sdkCallback == null) {
                    sdkCallback = callback;
                }
                errorCallback(statusCode, errorMsg, sdkCallback);

            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "autologin fail! statusCode = " + statusCode + " errorMsg=" + errorMsg);
                BaseCallback sdkCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                if (sdkCallback == null) {
                    sdkCallback = callback;
                }
                errorCallback(statusCode, errorMsg, sdkCallback);
            }
        });
    }

    /**
     * Logs out the user type read before the request. Only a successful logout clears local state:
     * the float view is released, its stored function info and url are reset, and the push token
     * is emptied. Error and failure leave that state untouched. The game callback is used
     * directly, not through SDKCallbackInstance.
     */
    @Override
    public void sqSDKLogout(final Context context, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKLogout context=" + context + " callback=" + callback);
        UserType userType = UserInformation.getInstance().getUserType();
        LogHelper.i(TAG, "sqSDKLogout userType = " + userType);
        LoginManagerImpl.getInstance().logout(context, userType, new RequestResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> params) {
                LogHelper.i(TAG, "sqSDKLogout success!");
                // 退出登录时清理一些数据
                // 浮层相关
                FloatViewManager.getInstance().release();
                LoginDao.getInstance().setFloatViewFunInfo(context, null);
                // With the stored url emptied, sqSDKOpenWebFloatView opens nothing until a new url
                // is stored.
                LoginDao.getInstance().setFloatViewUrl(context, "");
                // 清理消息token
                FirebaseTokenManager.getInstance().setToken(context, "");
                // The game callback runs only after the cleanup above, so the game learns of the
                // logout once local state is reset.
                callback.onResult(statusCode, params);
            }

            @Override
            public void onError(int statusCode, String msg) {
                LogHelper.e(TAG, "sqSDKLogout net error! msg=" + msg);
                errorCallback(statusCode, msg, callback);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "sqSDKLogout fail! msg=" + errorMsg);
                errorCallback(statusCode, errorMsg, callback);
            }
        });
    }

    /**
     * 登录界面回调包装, 相比注册的回调做了一些额外的处理
     *
     * @param activity 当前界面activity
     * @param callback 初始回调
     */
    private SDKCallback wrappLoginSDKCallback(final Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "wrappLoginSDKCallback activity=" + activity + " callback=" + callback);
        // The returned callback first hands the result to the game, then checks the ban fields in
        // the same params. Only for status 1 does it run the login push steps: a login
        // notification report, a pending click report, and 1500 ms later the post-login
        // notification. For any other status, only the game callback and the ban check run.
        return new SDKCallback() {
            @Override
            public void onResult(int statusCode, Map<String, String> params) {
                callback.onResult(statusCode, params);
                checkAccountBan(activity, params);
                // 登录成功的推送处理
                if (statusCode == 1) {
                    GM99PushManager.getInstance().reportLoginNotification(activity);
                    GM99PushManager.getInstance().reportPendingClicks(activity);
                    // The delay is 1500 milliseconds through ThreadUtils, and the activity
                    // captured by the wrapper is the one passed once the delay ends.
                    ThreadUtils.getInstance().runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GM99PushManager.getInstance().showNotificationAfterLogin(activity);
                        }
                    }, 1500);
                }
            }
        };
    }

    /**
     * Builds the award info and starts the share on the main thread, keeping the action in the
     * inherited shareAction field, so a later share call replaces the stored action. The
     * socialType is handed to FacebookShareAction as given.
     */
    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String awardId, String imagePath, String serverId, String roleId, String roleName, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKShareToSocialAPP activity=" + activity + " socialType=" + socialType + " awardId=" + awardId + " imagPath=" + imagePath + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName + " callback=" + callback);
        ThreadUtils.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ShareAwardInfo shareAwardInfo = new ShareAwardInfo(serverId, roleId, roleName, awardId);
                shareAction = new FacebookShareAction(activity, socialType, callback);
                // 发起分享
                shareAction.shareImageWithAward(shareAwardInfo, imagePath);
            }
        });
    }

    /**
     * Records the event with the monitor on the calling thread, then switches to the main thread
     * for the review and popup managers. Those use whatever activity RiverSDKApplicationProxy
     * reports as current at that moment. The review check receives key and value, the popup check
     * only the key, and sceneId goes only to the monitor.
     */
    @Override
    public void sqSDKTrackGameEvent(String sceneId,
                                    String key,
                                    String value) {
        LogHelper.d(TAG, "sqSDKTrackGameEvent eventName=" + sceneId + " eventKey=" + key + " eventValue=" + value);
        LogHelper.i(TAG, "sqSDKTrackGameEvent eventName=" + sceneId + ",eventKey=" + key + ",eventValue=" + value);
        // Monitor SDK事件统计
        RiverDataMonitor.getInstance().trackGameEvent(sceneId, key, value);
        ThreadUtils.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
                // 检查是否显示评价弹窗
	            GameReviewManager.getInstance().checkShowReviewDialog(activity, key, value);
                // 弹窗事件处理
                GM99PopupManager.getInstance().tryShowPopup(activity, key);
            }
        });
    }

    /**
     * Push launch handling reads the intent that started this activity, and the web view class is
     * registered on every onCreate call.
     */
    @Override
    public void onCreate(Activity activity) {
        LogHelper.d(TAG, "onCreate activity=" + activity);
        super.onCreate(activity);
        GM99PushManager.getInstance().handleLaunchIntent(activity, activity.getIntent());
        // 注册WebView
        WebViewRegistry.getInstance().register(GM99SDKWebview.class);
    }

    /**
     * The float view and the login manager are released on destroy; the login manager gets the
     * application context.
     */
    @Override
    public void onDestroy(Activity activity) {
        LogHelper.d(TAG, "onDestroy activity=" + activity);
        super.onDestroy(activity);

        FloatViewManager.getInstance().release();
        LoginManagerImpl.getInstance().release(activity.getApplicationContext());
    }

    /**
     * onStop, onStart, onResume, onPause and onRestart only log and defer to BaseSdkApi.
     */
    @Override
    public void onStop(Activity activity) {
        LogHelper.d(TAG, "onStop activity=" + activity);
        super.onStop(activity);
    }

    @Override
    public void onStart(Activity activity) {
        LogHelper.d(TAG, "onStart activity=" + activity);
        super.onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        LogHelper.d(TAG, "onResume activity=" + activity);
        super.onResume(activity);
    }


    @Override
    public void onPause(Activity activity) {
        LogHelper.d(TAG, "onPause activity=" + activity);
        super.onPause(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        LogHelper.d(TAG, "onRestart activity=" + activity);
        super.onRestart(activity);
    }

    /**
     * Intents delivered to an already running activity also go to the push manager, matching the
     * launch intent handling in onCreate.
     */
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        LogHelper.d(TAG, "onNewIntent activity=" + activity + " intent=" + intent);
        super.onNewIntent(activity, intent);
        GM99PushManager.getInstance().handleIntent(activity, intent);
    }

    /**
     * Every activity result reaches LoginManagerImpl after the base class has handled it, whatever
     * the request code.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult activity=" + activity + " requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        super.onActivityResult(activity, requestCode, resultCode, data);
        LoginManagerImpl.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 上报instance id
     */
    private void reportInstanceId(final Context context) {
        LogHelper.d(TAG, "reportInstanceId context=" + context);
        // The upload runs on a background thread, so sqSDKInit continues without waiting for it.
        ThreadUtils.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                FirebaseHelper.uploadInstanceId(context);
            }
        });
    }

    /**
     * Ignores businessKey and returns a new GM99PurchaseBusinessImpl on each call;
     * handleReportServerApi passes "1".
     */
    @Override
    public PurchaseBusiness createPurchaseBusiness(String businessKey) {
        LogHelper.d(TAG, "createPurchaseBusiness purchaseMode=" + businessKey);
        return new GM99PurchaseBusinessImpl();
    }

    /**
     * Returns a resolved color value, not a resource id, looked up by the resource name of the
     * purchase error dialog theme color.
     */
    @Override
    protected int getPurchaseErrDialogThemeColorRes(Context activity) {
        LogHelper.d(TAG, "getPurchaseErrDialogThemeColorRes context=" + activity);
        return activity.getResources().getColor(ResourceUtils.getColorId(activity, "a1_purchase_error_dialog_theme_color"));
    }

    /**
     * Only registers the wrapped login callback and opens the login view; the result arrives later
     * through the LOGIN callback, the same path login uses.
     */
    @Override
    public void sqSDKPresentLoginView(final Activity context, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentLoginView activity=" + context + " callback=" + callback);
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, wrappLoginSDKCallback(context, callback));
        LoginManagerImpl.getInstance().openLoginView(context);
    }

    /**
     * Requires a logged-in user, and only then registers the callback under WEBVIEW and opens the
     * ACCOUNT page. When no user is logged in, a toast is shown and the callback is not
     * registered.
     */
    @Override
    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentUserCenterView activity=" + activity + " callback=" + callback);
        // 设置回调
        if (UserInformation.getInstance().isLoggedIn()) {
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
            WebViewLauncher.startWebPage(activity, WebViewUtil.WebType.ACCOUNT, null);
            return;
        }
        ToastUtil.toastByResName(activity, "a1_toast_login_info");
    }

    /**
     * Unlike the other web entry points, this does not check the login state. Callback
     * registration, url wrapping and the web view launch all run on the main thread.
     */
    @Override
    public void sqSDKOpenLink(final Activity activity, final String url, final ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKOpenLink activity=" + activity + " url=" + url + " callback=" + callback);
        // 切换到主线程执行
        ThreadUtils.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
                String authUrl = Gm99WebParams.buildAuthUrl(url);
                WebViewLauncher.openWebView(activity, authUrl);
            }
        });
    }

    /**
     * FAQ and online chat follow the same pattern: a login check, a passport url of the matching
     * WebType with no extra parameters, then WebViewUtil. No callback is registered.
     */
    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentFAQView activity=" + activity + " callback=" + callback);
        if (!UserInformation.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }
        String url = WebViewLauncher.buildPassportUrl(activity, WebViewUtil.WebType.FAQ, null);
        WebViewUtil.startWebView(activity, url);
    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        LogHelper.d(TAG, "sqSDKPresentOnlineChatView activity=" + activity);
        if (!UserInformation.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }
        String url = WebViewLauncher.buildPassportUrl(activity, WebViewUtil.WebType.AUTOCHAT, null);
        WebViewUtil.startWebView(activity, url);
    }

    /**
     * Opens the float view menu with the url stored in LoginDao; when that url is empty, as after
     * logout, nothing happens beyond the login check. The click is recorded before the page opens,
     * and the role values go into the page bundle.
     */
    @Override
    public void sqSDKOpenWebFloatView(final Activity activity, String serverCode, String roleId, String roleName) {
        LogHelper.d(TAG, "sqSDKOpenWebFloatView activity=" + activity + " serverId=" + serverCode + " roleId=" + roleId + " roleName=" + roleName);
        if (!UserInformation.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }

        String url = LoginDao.getInstance().getFloatViewUrl(activity);
        LogHelper.i(TAG, "sqSDKOpenWebFloatView url = " + url);
        if (StringUtils.isNotEmpty(url)) {
            // 事件统计
            FloatViewPresenter floatViewPresenter = new FloatViewPresenter();
            floatViewPresenter.statisticClick(activity, "1", "\u6253\u5f00\u6d6e\u5c42", "open_window");
            Bundle param = new Bundle();
            param.putString("url", url);
            param.putString("roleId", roleId);
            param.putString("serverId", serverCode);
            param.putString("roleName", roleName);

            // 统一调用WEBVIEW
            WebViewLauncher.startWebPage(activity, WebViewUtil.WebType.FLOATVIEW_MENU, param);
        }

    }

    /**
     * Reports a server without role detail: level, VIP, jewels and city level are passed as empty
     * strings.
     */
    @Override
    public void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity + " serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName);
        handleReportServerApi(activity, serverCode, roleId, roleName, "", "", "", "");
    }

    /**
     * A null bundle is logged and ignored. Missing keys default to empty strings, so a bundle with
     * only serverCode and roleId reports an empty name and empty levels. The values under diamonds
     * and castleLevel become jewelsNum and cityLevel, and the report itself is posted to the main
     * thread.
     */
    @Override
    public void sqSDKReportServerCode(final Activity activity, Bundle params) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity + " paramsBundle=" + params);
        if (params == null) {
            LogHelper.e("msg", "params is null!!!");
            return;
        }
        final String serverCode = params.getString("serverCode", "");
        final String roleId = params.getString("roleId", "");
        final String roleName = params.getString("roleName", "");
        final String roleLevel = params.getString("roleLevel", "");
        final String vipLevel = params.getString("vipLevel", "");
        final String diamonds = params.getString("diamonds", "");
        final String castleLevel = params.getString("castleLevel", "");
        ThreadUtils.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                GM99SDKApi.this.handleReportServerApi(activity, serverCode, roleId, roleName, roleLevel, vipLevel, diamonds, castleLevel);
            }
        });

    }

    /**
     * Adapts AdSdkManager's request callback to the game callback: success values pass through
     * unchanged, while error and failure both go through errorCallback.
     */
    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetAdChannelDataCallback activity=" + activity + " callback=" + callback);
        AdSdkManager.getInstance().setCallback(new RequestResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> value) {
                callback.onResult(statusCode, value);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                errorCallback(statusCode, errorMsg, callback);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                errorCallback(statusCode, errorMsg, callback);

            }
        });
    }

    /**
     * Initializes FacebookShareManager with the social host and key on every call, then shares.
     * Whatever status the share reports is returned with its message under "msg".
     */
    @Override
    public void sqSDKFacebookShare(Activity activity, String awardId, String serverId, String roleId, String gameRoleName,
                                   String imgPath, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKFacebookShare activity=" + activity + " id=" + awardId + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + gameRoleName + " path=" + imgPath + " callback=" + callback);
        Bundle params = new Bundle();
        params.putString("FBSOCIAL_APP_HOST", "https://mfbapps.publisher.example/");
        params.putString("SECRETKEY", "YOUR_FB_SOCIAL_SECRET_KEY");
        ShareAwardInfo shareAwardInfo = new ShareAwardInfo(serverId, roleId, gameRoleName, awardId);
        FacebookShareManager.getInstance().init(params);
        FacebookShareManager.getInstance().share(activity, shareAwardInfo, imgPath, new SocialShareBase.ShareResultCallback() {
            @Override
            public void onFinished(int status, String message) {
                Map<String, String> data = new HashMap<>();
                data.put("msg", message);
                callback.onResult(status, data);
            }
        });
    }

    /**
     * Requires login, then starts FacebookSocialActivity with two bundles: the role values plus
     * the configured FACEBOOK_APP_ID under PARAMS_BUNDLE, and the host and key under
     * REQUEST_BUNDLE.
     */
    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String serverId, String roleId, String roleName) {
        LogHelper.d(TAG, "sqSDKPresentFacebookSocialCenter activity=" + activity + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName);
        if (!UserInformation.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "a1_toast_login_info");
            return;
        }
        Bundle params = new Bundle();
        params.putString("serverId", serverId);
        params.putString("roleId", roleId);
        params.putString("roleName", roleName);
        params.putString("appId", SdkInfo.getInstance().getDataMap().getStringData("FACEBOOK_APP_ID"));

        Bundle requestParams = new Bundle();
        requestParams.putString("FBSOCIAL_APP_HOST", "https://mfbapps.publisher.example/");
        requestParams.putString("SECRETKEY", "YOUR_FB_SOCIAL_SECRET_KEY");
        Intent intent = new Intent(activity, FacebookSocialActivity.class);
        intent.putExtra("PARAMS_BUNDLE", params);
        intent.putExtra("REQUEST_BUNDLE", requestParams);
        activity.startActivity(intent);

    }
}
