/*
 * Runs GM99 login, registration and logout on top of the core LoginManager, as a holder-idiom
 * singleton. Account login, anonymous login, Facebook login and registration each build a signed
 * Bundle from SdkInfo settings and post it through HttpRequestManager, wrapped in a
 * LoginCallbackWrapper. Server replies go to handleCallbackSuccess; transport errors go to
 * handleLoginFailure. A result of 1 saves the profile and credentials in the GM99 LoginDao,
 * records first play on the device, and hands a flattened map to the caller. Any other result goes
 * through ban handling, then either reopens the login view or reports to the caller. autoLogin
 * replays the user type and credentials stored by an earlier success.
 */
package com.lanrato.riversdk.gm99.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Encryptor;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.NetworkUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.account.LoginCallbackWrapper;
import com.lanrato.riversdk.core.login.manager.LoginManager;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.RequestResultCallback;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.view.WelcomeDialog;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.gm99.account.storage.LoginDao;
import com.lanrato.riversdk.gm99.constant.GM99Endpoints;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录模块管理类，具体实现
 */

public class LoginManagerImpl extends LoginManager {
    public static final String LOG_TAG = "GM99LoginManagerImpl";

    public static LoginManagerImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class loads on the first getInstance call, so class initialization creates the
     * instance lazily and thread-safely.
     */
    private static final class InstanceHolder {
        private static final LoginManagerImpl INSTANCE = new LoginManagerImpl();
    }

    /**
     * ERROR_CODE value that makes handleLoginError log out of Facebook and retry the login.
     */
    public static final String FACEBOOK_ERROR_CODE = "190";

    /**
     * Code given to onFailure when the server reports a banned account and no login view is shown.
     */
    public static final int ACCOUNT_BAN_ERROR_CODE = -50002;

    /**
     * Success passes null username and password, so saveLoginCredentials stores no credentials for
     * Facebook, only the user type and the auto-logon flag.
     */
    @Override
    protected void onFacebookLogin(final Activity activity, String fbUserId, String accessToken, String businessToken, final boolean isShowLoginView, final RequestResultCallback<Map<String, String>> callback) {
        //设置用户第三方平台类型
        UserInformation.getInstance()
                       .setThirdPlatform("fb");

        String timestamp = ActivityUtils.getTimeStamp();
        String appId = SdkInfo.getInstance()
                              .getDataMap()
                              .getStringData("FACEBOOK_APP_ID");
        String gameCode = SdkInfo.getInstance()
                                 .getDataMap()
                                 .getStringData("GAMECODE");
        String gameId = SdkInfo.getInstance()
                               .getDataMap()
                               .getStringData("PRODUCTID");
        String secretKey = SdkInfo.getInstance()
                                  .getDataMap()
                                  .getStringData("SECRETKEY");
        // The sign concatenates app id, access token, business token, timestamp and secret key in
        // that order. The secret key itself is not put in the body. Changing the order or the
        // fields changes the sign.
        String message = appId + accessToken + businessToken + timestamp + secretKey;
        String sign = Encryptor.encrypt(message);

        Bundle body = new Bundle();
        body.putString("timeStamp", timestamp);
        body.putString("appId", appId);
        body.putString("businessToken", businessToken);
        body.putString("accessToken", accessToken);
        body.putString("gameCode", gameCode);
        body.putString("gameId", gameId);
        body.putString("sign", sign);

        RequestEntity requestParams = RequestEntity.obtain(body);
        JsonCallback<JSONObject> jsonCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                handleLoginFailure(activity, isShowLoginView, msg, callback);
            }

            @Override
            public void callbackSuccess(JSONObject data) {
                handleCallbackSuccess(activity, isShowLoginView, false, UserType.FACEBOOK_TYPE, null, null, data, callback);
            }
        };
        HttpRequestManager.getInstance()
                          .doPostRequest(activity, "https://login-api.example/facebook", requestParams, true, new LoginCallbackWrapper(UserType.FACEBOOK_TYPE, jsonCallback));
    }

    /**
     * The third-party platform is set from the configured PTCODE before the request, so
     * UserInformation reflects the account platform even if the login fails.
     */
    private void loginWithAccount(final Activity activity, final boolean isShowLoginView, final String username, final String pwd, final RequestResultCallback<Map<String, String>> callback) {
        UserInformation.getInstance()
                       .setThirdPlatform(SdkInfo.getInstance()
                                                .getDataMap()
                                                .getStringData("PTCODE"));
        String timestamp = ActivityUtils.getTimeStamp();
        String gameId = SdkInfo.getInstance()
                               .getDataMap()
                               .getStringData("PRODUCTID");
        String gameCode = SdkInfo.getInstance()
                                 .getDataMap()
                                 .getStringData("GAMECODE");
        String secretKey = SdkInfo.getInstance()
                                  .getDataMap()
                                  .getStringData("SECRETKEY");
        // The account sign order is username, password, game code, timestamp, secret key; register
        // uses the same order.
        String message = username + pwd + gameCode + timestamp + secretKey;
        String sign = Encryptor.encrypt(message);

        Bundle body = new Bundle();
        body.putString("timeStamp", timestamp);
        body.putString("gameCode", gameCode);
        body.putString("loginName", username);
        body.putString("loginPwd", pwd);
        body.putString("gameId", gameId);
        body.putString("sign", sign);

        RequestEntity requestParams = RequestEntity.obtain(body);
        JsonCallback<JSONObject> jsonCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject data) {
                // Username and password travel with the success path so saveLoginCredentials can
                // store them for the next autoLogin.
                handleCallbackSuccess(activity, isShowLoginView, false, UserType.NORMAL_TYPE, username, pwd, data, callback);
            }

            @Override
            public void callbackError(String msg) {
                handleLoginFailure(activity, isShowLoginView, msg, callback);
            }
        };

        HttpRequestManager.getInstance()
                          .doPostRequest(activity, "https://login-api.example/login", requestParams, true, new LoginCallbackWrapper(UserType.NORMAL_TYPE, jsonCallback));
    }

    /**
     * Only ERROR_CODE "190" starts a Facebook logout followed by the inherited login(activity,
     * FACEBOOK_TYPE, callback). Any other code ends in onFailure(0, msg).
     */
    protected void handleLoginError(final Activity activity, final String errorCode, String msg, final RequestResultCallback<Map<String, String>> callback) {
        if (FACEBOOK_ERROR_CODE.equals(errorCode)) {
            logout(activity, UserType.FACEBOOK_TYPE, new RequestResultCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int code, Map<String, String> result) {
                    login(activity, UserType.FACEBOOK_TYPE, callback);
                }

                @Override
                public void onError(int code, String msg) {
                    callback.onError(code, msg);
                }

                @Override
                public void onFailure(int code, String msg) {
                    callback.onFailure(code, msg);
                }
            });
        } else {
            callback.onFailure(0, msg);
        }
    }

    /**
     * 匿名登陆接口
     *
     * @param activity
     * @param callback
     */
    private void loginAnonymously(final Activity activity, final boolean isShowLoginView, final RequestResultCallback<Map<String, String>> callback) {
        // The MAC address is sent as loginId, but the sign below covers gpid, game code, timestamp
        // and secret key, not the MAC.
        UserInformation.getInstance()
                       .setThirdPlatform("mac");

        String timeStamp = ActivityUtils.getTimeStamp();
        String macAddress = SdkInfo.getInstance()
                                   .getMac();
        String gameCode = SdkInfo.getInstance()
                                 .getDataMap()
                                 .getStringData("GAMECODE");
        String gameId = SdkInfo.getInstance()
                               .getDataMap()
                               .getStringData("PRODUCTID");
        String secretKey = SdkInfo.getInstance()
                                  .getDataMap()
                                  .getStringData("SECRETKEY");
        String gpid = SdkInfo.getInstance()
                             .getGpid();
        String message = gpid + gameCode + timeStamp + secretKey;
        String sign = Encryptor.encrypt(message);

        Bundle body = new Bundle();
        body.putString("loginId", macAddress);
        body.putString("timeStamp", timeStamp);
        body.putString("gpid", gpid);
        body.putString("gameCode", gameCode);
        body.putString("gameId", gameId);
        body.putString("sign", sign);

        RequestEntity requestParams = RequestEntity.obtain(body);

        String url = "https://login-api.example/" + GM99Endpoints.DIRECT_LOGIN_ACTION;

        JsonCallback<JSONObject> jsonCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject data) {
                handleCallbackSuccess(activity, isShowLoginView, false, UserType.ANYNOMOUS_TYPE, null, null, data, callback);
            }

            @Override
            public void callbackError(String msg) {
                handleLoginFailure(activity, isShowLoginView, msg, callback);
            }
        };
        HttpRequestManager.getInstance()
                          .doPostRequest(activity, url, requestParams, true, new LoginCallbackWrapper(UserType.ANYNOMOUS_TYPE, jsonCallback));
    }

    /**
     * If the auto-logon flag is off, for example after logout, this opens the login view and never
     * calls the callback. Otherwise it restores the stored user type and passes the stored
     * username and password to login.
     */
    public void autoLogin(final Activity activity, final boolean showLoginView, final RequestResultCallback<Map<String, String>> callback) {
        LogHelper.d(LOG_TAG,
                    "doAutoLoginAction activity=" + activity + " showLoginView=" + (showLoginView ? 1 : 0) + " callback=" + callback);

        boolean canAutoLogin = canAutoLogin(activity);
        if (!canAutoLogin) {
            LogHelper.i(LOG_TAG, "doAutoLoginAction canAutoLogin=" + canAutoLogin);
            openLoginView(activity);
            return;
        }

        String userType = LoginDao.getInstance()
                                  .getUserType(activity);
        // With no stored type, NULL_TYPE reaches login's default branch, which sends no request.
        UserType currUserType = UserType.NULL_TYPE;
        if (StringUtils.isNotEmpty(userType)) {
            currUserType = UserType.toUserType(userType);
        }

        String username = LoginDao.getInstance()
                                  .getUsername(activity);
        String password = LoginDao.getInstance()
                                  .getPassword(activity);
        login(activity, showLoginView, currUserType, username, password, callback);
    }

    public void showWelcomeDialog(Activity activity) {
        WelcomeDialog welcomeDialog = new WelcomeDialog(activity,
                                                        "a1_sdk_dialog_welcome",
                                                        "tvAccount");
        String user = UserInformation.getInstance()
                                     .getLoginAccount();
        welcomeDialog.show(user);
    }

    /**
     * Checks run in order. First, a normal account missing a username or password opens the login
     * view, before any network check. Next, no network gives onError(10001) with a localized
     * message. Only then is the request dispatched by type.
     */
    public void login(Activity activity, boolean showLoginView, UserType userType, String username, String password, RequestResultCallback<Map<String, String>> callback) {
        LogHelper.i(LOG_TAG, activity, showLoginView, userType, username);

        if (UserType.NORMAL_TYPE == userType
                && (StringUtils.isEmpty(username) || StringUtils.isEmpty(password))) {
            LogHelper.i(LOG_TAG, "doLoginAction the username or pwd is empty!");
            openLoginView(activity);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            callback.onError(10001,
                             activity.getString(ResourceUtils.getStringId(activity, "a1_network_error_notice")));
            return;
        }

        switch (userType) {
            case NORMAL_TYPE:
                loginWithAccount(activity, showLoginView, username, password, callback);
                break;
            case FACEBOOK_TYPE:
                // Facebook goes through the inherited loginByType with an empty parameter Bundle.
                Bundle parames = new Bundle();
                loginByType(activity, UserType.FACEBOOK_TYPE, showLoginView, parames, callback);
                break;
            case ANYNOMOUS_TYPE:
                loginAnonymously(activity, showLoginView, callback);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the auto-logon flag: saveLoginCredentials sets it to true and logout sets it to false.
     */
    public boolean canAutoLogin(Context context) {
        return LoginDao.getInstance()
                       .isAutoLogon(context);
    }

    /**
     * Registration passes showLoginView false, so failures reach the callback rather than the
     * login view. It passes isRegister true, so a success always tracks a registration event.
     */
    public void register(final Activity activity, final String username, final String password,
                         final RequestResultCallback<Map<String, String>> callback) {
        LogHelper.i(LOG_TAG, " doRegisterAction activity = " + activity + " username = " + username);
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = SdkInfo.getInstance()
                                 .getDataMap()
                                 .getStringData("GAMECODE");
        String gameId = SdkInfo.getInstance()
                               .getDataMap()
                               .getStringData("PRODUCTID");
        String secretKey = SdkInfo.getInstance()
                                  .getDataMap()
                                  .getStringData("SECRETKEY");
        String message = username + password + gameCode + timeStamp + secretKey;
        String sign = Encryptor.encrypt(message);

        Bundle body = new Bundle();
        body.putString("gameId", gameId);
        body.putString("gameCode", gameCode);
        body.putString("timeStamp", timeStamp);
        body.putString("sign", sign);
        body.putString("loginName", username);
        body.putString("loginPwd", password);

        RequestEntity requestParams = RequestEntity.obtain(body);
        JsonCallback<JSONObject> jsonCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject data) {
                handleCallbackSuccess(activity, false, true, UserType.NORMAL_TYPE, username, password, data, callback);
            }

            @Override
            public void callbackError(String msg) {
                handleLoginFailure(activity, false, msg, callback);
            }
        };
        LoginCallbackWrapper listener = new LoginCallbackWrapper(UserType.NORMAL_TYPE, jsonCallback);
        // Of the requests here, only registration calls start() on its wrapper before posting.
        listener.start();

        HttpRequestManager.getInstance()
                          .doPostRequest(activity, "https://login-api.example/register", requestParams, true, listener);
    }

    /**
     * Funnels every server reply from account, anonymous and Facebook login and from registration;
     * the isRegister flag separates registration from login.
     */
    private void handleCallbackSuccess(Activity activity, boolean showLoginView, boolean isRegister, UserType userType, String username, String password, JSONObject data, RequestResultCallback<Map<String, String>> callback) {
        LogHelper.i(LOG_TAG,
                    " handleCallbackSuccess isShowLoginView = " + showLoginView + " userType = " + userType + " username = " + username + " result = " + StringUtils.toJsonString(data));
        if (data != null) {
            // A "result" of 1 means success. The "msg" field and the "data" object are read first,
            // so both branches can use them.
            int resultCode = data.optInt("result");
            String msg = data.optString("msg");
            JSONObject content = data.optJSONObject("data");
            if (resultCode == 1) {
                //登录或注册成功
                LoginDao.getInstance()
                        .saveUserProfile(activity, userType, content);
                // The profile is saved before the credentials; saveLoginCredentials also sets the
                // user type and auto-logon flag that autoLogin relies on.
                LoginDao.getInstance()
                        .saveLoginCredentials(activity, username, password, userType);
                String account = content.optString("LOGIN_ACCOUNT");
                // For logins, a registration event is tracked only the first time an account is
                // seen on this device. Example: "u1" not in the list gives trackSDKRegister plus
                // saveFirstPlayAccount; the next login finds "u1" and skips both.
                if (!isRegister) {
                    boolean isFirstPlayAccount = LoginDao.getInstance()
                                                         .isFirstPlayAccount(activity, account);
                    if (!isFirstPlayAccount) {
                        RiverDataMonitor.getInstance()
                                        .trackSDKRegister(userType);
                        LoginDao.getInstance()
                                .saveFirstPlayAccount(activity, account);
                    }
                }

                // Registration always tracks and records the account, so a later login of that
                // account does not track it again.
                if (isRegister) {
                    RiverDataMonitor.getInstance()
                                    .trackSDKRegister(userType);
                    LoginDao.getInstance()
                            .saveFirstPlayAccount(activity, account);
                }

                onLoginSuccess(userType, msg, content, callback);
            } else {
                // The error path receives 0 as its result code, not the server's result value.
                handleCallbackError(activity, userType, showLoginView, isRegister, 0, msg, content, callback);
            }
        }
    }

    /**
     * Flattens the server data for the game. GAME_TOKEN is exposed as "sign"; binding fields
     * become "is_upgrade" and "upgrade_name"; ban fields are passed through. fromPreRegister is
     * the string form of matchFirstLoginUid for this user id.
     */
    private void onLoginSuccess(UserType userType, String msg, JSONObject result, RequestResultCallback<Map<String, String>> callback) {
        Map<String, String> resultMap = new HashMap<>();
        resultMap.put("userType", userType.toString());
        resultMap.put("msg", msg);
        String userId = result.optString("ID");
        String token = result.optString("GAME_TOKEN");
        String timeStamp = result.optString("TIMESTAMP");
        String remark = result.optString("REMARK");
        resultMap.put("userId", userId);
        resultMap.put("sign", token);
        resultMap.put("timeStamp", timeStamp);
        resultMap.put("device", SdkInfo.getInstance()
                                       .getDevicePlate());
        resultMap.put("gameCode", SdkInfo.getInstance()
                                         .getDataMap()
                                         .getStringData("GAMECODE"));
        resultMap.put("channelId", SdkInfo.getInstance()
                                          .getDataBundle()
                                          .getStringData("RiverSDK.PublishPlatform"));
        resultMap.put("remark", remark);

        String isBan = result.optString("ACCOUNT_BAN");
        String banStartDate = result.optString("BAN_START_DATE");
        String banReason = result.optString("BAN_REASON");
        String isBinding = result.optString("IS_BINDING");
        String bindingUser = result.optString("BINDING_USER");

        resultMap.put("is_upgrade", isBinding);
        resultMap.put("upgrade_name", bindingUser);

        resultMap.put("accountBan", isBan);
        resultMap.put("banStartDate", banStartDate);
        resultMap.put("banReason", banReason);

        String fromPreRegister = String.valueOf(UserInformation.getInstance()
                                                               .matchFirstLoginUid(userId));

        resultMap.put("fromPreRegister", fromPreRegister);
        // The game always receives success code 1 here, with any ban details inside the map.
        callback.onSuccess(1, resultMap);
    }

    /**
     * The failure is tracked first, then ban handling, which ends processing when it returns true.
     * After that, a shown login view gets a toast and reopens. Otherwise, Facebook errors with
     * response data go to handleLoginError, and everything else goes straight to onFailure.
     */
    private void handleCallbackError(Activity activity, UserType userType, boolean isShowLoginView, boolean isRegister, int resultCode, String msg, JSONObject result, RequestResultCallback<Map<String, String>> callback) {
        trackLoginFailure(userType, isRegister, msg);
        boolean handleFlag = handleAccountBan(activity, isShowLoginView, msg, result, callback);
        if (handleFlag) {
            return;
        }

        if (isShowLoginView) {
            //只有登录界面调用才有提示
            ToastUtil.toastByData(activity, msg);
            openLoginView(activity);
        } else {
            if (UserType.FACEBOOK_TYPE == userType && result != null) {
                String errorCode = result.optString("ERROR_CODE");
                handleLoginError(activity, errorCode, msg, callback);
            } else {
                callback.onFailure(resultCode, msg);
            }
        }
    }

    /**
     * Returns true only when ACCOUNT_BAN is "1" and the ban JSON was built. With a login view, it
     * starts the login activity carrying that JSON; otherwise it calls
     * onFailure(ACCOUNT_BAN_ERROR_CODE, json). A JSONException returns false, so normal error
     * handling continues.
     */
    private boolean handleAccountBan(Activity activity, boolean isShowLoginView, String msg, JSONObject result, RequestResultCallback<Map<String, String>> callback) {
        if (result != null) {
            String isBan = result.optString("ACCOUNT_BAN");
            if ("1".equals(isBan)) {
                String banReason = result.optString("BAN_REASON");
                String banStartDate = result.optString("BAN_START_DATE");
                String account = result.optString("LOGIN_ACCOUNT");
                try {
                    JSONObject accoutBanInfo = new JSONObject();
                    accoutBanInfo.put("BAN_START_DATE", banStartDate);
                    accoutBanInfo.put("BAN_REASON", banReason);
                    accoutBanInfo.put("LOGIN_ACCOUNT", account);
                    accoutBanInfo.put("msg", msg);
                    if (isShowLoginView) {
                        Intent intent = new Intent(activity, SDKLoginActivity.class);
                        intent.putExtra("IVIEW_CLASS_PATH",
                                        "com.lanrato.riversdk.gm99.login.view.GM99LoginView");
                        intent.putExtra("ACCOUNT_BAN_INFO", accoutBanInfo.toString());
                        activity.startActivity(intent);
                    } else {
                        callback.onFailure(ACCOUNT_BAN_ERROR_CODE, accoutBanInfo.toString());
                    }

                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Handles request-level errors from the JsonCallback: a toast and a reopened login view when
     * it was shown, otherwise onError(10001, msg).
     */
    private void handleLoginFailure(Activity activity, boolean isShowLoginView, String msg, RequestResultCallback<Map<String, String>> callback) {
        if (isShowLoginView) {
            ToastUtil.toastByData(activity, msg);
            openLoginView(activity);
        } else {
            callback.onError(10001, msg);
        }
    }

    /**
     * Login and registration failures are both tracked with code 10002; only logins carry the user
     * type.
     */
    private void trackLoginFailure(UserType userType, boolean isRegister, String msg) {
        if (!isRegister) {
            RiverDataMonitor.getInstance()
                            .trackLoginFailed(userType,
                                              10002,
                                              msg);
        } else {
            RiverDataMonitor.getInstance()
                            .trackRegisterFailed(10002,
                                                 msg);
        }
    }

    /**
     * Uses the same view class path as the ban flow, so SDKLoginActivity shows the GM99 login
     * view.
     */
    public void openLoginView(Activity activity) {
        Intent intent = new Intent(activity, SDKLoginActivity.class);
        intent.putExtra("IVIEW_CLASS_PATH", "com.lanrato.riversdk.gm99.login.view.GM99LoginView");
        activity.startActivity(intent);
    }

    /**
     * For Facebook the context is cast to Activity, so it must be one for that type. Local login
     * data is then cleared, auto-logon disabled and the type reset to NULL_TYPE, so autoLogin
     * opens the login view. The callback then gets onSuccess(1) with an empty map.
     */
    public void logout(Context context, UserType type, RequestResultCallback<Map<String, String>> callback) {
        if (UserType.FACEBOOK_TYPE == type) {
            loginWithType((Activity) context, type, null);
        }
        UserInformation.getInstance()
                       .clearLoginInfo();
        LoginDao.getInstance()
                .clearLogin(context);
        LoginDao.getInstance()
                .setAutoLogon(context, false);
        LoginDao.getInstance()
                .setUserType(context, UserType.NULL_TYPE);
        callback.onSuccess(1, new HashMap<String, String>());
    }
}
