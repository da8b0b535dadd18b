/*
 * Builds and sends the SDK's reporting and query requests. Each static method reads configuration
 * from SdkInfo's data map and the signed-in user from UserInformation, packs the fields into a
 * Bundle wrapped by RequestEntity.obtain, and hands it to HttpRequestManager together with an
 * anonymous JsonCallback. Each callbackError becomes onError with code 10001 on the caller's
 * RequestResultCallback. Each callbackSuccess reads the JSON body's result, msg and data fields to
 * choose which of onSuccess, onFailure or onError to call. Three methods add a timeStamp and a
 * sign made by Encryptor.encrypt over concatenated fields, so the signed values and the sent
 * fields must come from the same variables. The class keeps no mutable state; what the methods
 * share is read from the SdkInfo and UserInformation singletons at call time.
 */
package com.lanrato.riversdk.gm99.request;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Encryptor;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.PackageUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.RequestResultCallback;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.push.NotificationUtils;
import com.lanrato.riversdk.gm99.constant.GM99Endpoints;

import org.json.JSONObject;

/**
 *    业务请求接口类
 *    主要是与上报相关的业务网络请求
 */
public class BusinessCallUtil {

    /**
     * Log tag used by every log call in this class, so filtering on it shows all requests made
     * here.
     */
    public static final String BUSINESS_CALL_TAG = "BusinessCallUtil";

    // 获取sdk参数的请求类型
    public static final String ACTION_GET_SDK_PARAM = "get_sdk_param";
    // 清除红点
    public static final String ACTION_CLEAR_RED_POINT = "clear_red_point";
    // FB分享奖励
    public static final String ACTION_FB_SHARE = "fb_share";

    /**
     *	进入游戏上报（包含角色和Server）
     * @param activity   上下文对象
     * @param newServerID  区服ID
     * @param roleId  角色ID
     * @param newRoleName  角色Name
     * @param callback  回调接口
     */
    public static void reportRoleInfo(Activity activity, String newServerID, String roleId,
                                           String newRoleName, final RequestResultCallback<JSONObject> callback) {
        // Only server ID, role ID and role name are given to RoleData here; the level, VIP,
        // diamond and castle values that reportServerCodeAndRoleInfo also sends are whatever
        // RoleData holds for them after this constructor.
        reportServerCodeAndRoleInfo(activity, new RoleData(newServerID, roleId, newRoleName), callback);
    }

    /**
     * 	Token上传
     * @param context
     * @param token
     * @param callback
     */
    public static void uploadFirebaseToken(final Context context, String token, final RequestResultCallback<String> callback) {
        // Registers the push token with the events service: product ID, account, user ID, token
        // and sender ID are posted without a timestamp or sign, and the reply's result decides
        // between onSuccess(1, msg) and onError(0, msg).
        LogHelper.i(BUSINESS_CALL_TAG, "uploadTokenToServer");
        String productId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");
        String secretKey = SdkInfo.getInstance().getDataMap().getStringData("SECRETKEY");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String userId = UserInformation.getInstance().getUserId();
        // The string resource is looked up by the name gcm_defaultSenderId through ResourceUtils
        // at runtime, and its value is sent as firebaseProjectId.
        String firebaseProjectId = context.getString(ResourceUtils.getStringId(context, "gcm_defaultSenderId"));

        // 设置请求参数
        Bundle data = new Bundle();
        data.putString("gameId", productId);
        data.putString("loginAccount", loginAccount);
        data.putString("devicePlate", "android");
        data.putString("firebaseToken", token);
        data.putString("userId", userId);
        data.putString("firebaseProjectId", firebaseProjectId);
        // Sends the current notification permission as a string flag: enabled gives "1", disabled
        // gives "0".
        data.putString("isPushSettingOpened", NotificationUtils.isNotificationEnabled(context.getApplicationContext())?"1":"0");

        RequestEntity requestEntity = RequestEntity.obtain(data);
        JsonCallback jsonCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackError(String errorMsg) {
                //请求接口失败回调方法
                LogHelper.e(BUSINESS_CALL_TAG, "uploadFirebaseTokenToServer error :" + errorMsg);
                // Forwarded with the fixed code 10001 and the raw message, which lets callers tell
                // it from the server-side rejection below, which uses code 0.
                callback.onError(10001, errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject response) {
                //请求接口成功回调方法     接口访问成功, 取数据进行操作
                LogHelper.w(BUSINESS_CALL_TAG,"uploadFirebaseTokenToServer callbackSuccess result:" + StringUtils.toJsonString(response));
                // With a null response neither callback method is invoked.
                if (response != null) {
                    // optInt yields 0 when result is missing or not numeric, so a body without
                    // result takes the rejection branch.
                    int result = response.optInt("result");
                    String msg = response.optString("msg");
                    JSONObject data = response.optJSONObject("data");
                    if (result == 1) {
                        callback.onSuccess(1, msg);
                    } else {
                        // A server-side rejection here goes to onError with code 0, not to
                        // onFailure as in the role and ZA requests, so callers must check the code
                        // to tell it from a request error.
                        callback.onError(0, msg);
                    }
                }
            }
        };

        // Posted to a fixed events-service URL with the boolean flag false, while the signed
        // requests go to the passport host.
        HttpRequestManager.getInstance().doPostRequest(context, "https://events.platform.example/game_message/collect_token", requestEntity, false, jsonCallback);
        
    }

    /**
     * 设置服务器和角色相关信息
     *
     * @param activity 用来去渠道相关参数的Activity对象
     * @param roleData       roleData角色信息
     * @param callback       callback接口回调
     */
    public static void reportServerCodeAndRoleInfo(Activity activity,
                                                   RoleData roleData, final RequestResultCallback<JSONObject> callback) {
        // roleData must not be null: the log expression checks for null, but the getters below
        // call it directly.
        LogHelper.i(BUSINESS_CALL_TAG, "reportServerCodeAndRoleInfo roleData="+(roleData == null ? "NULL" : roleData.toString()));
        String account = UserInformation.getInstance().getLoginAccount();
        // The timestamp is read once and used both inside the sign and as the timeStamp field, so
        // the two always match.
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = SdkInfo.getInstance().getDataMap().getStringData("GAMECODE");
        String gameId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");
        // The signed string is account, game code and timestamp joined with no separator; for
        // example "u1", "gc" and "1700" give "u1gc1700". A null part is joined as the text "null".
        // Unlike the bind and ZA requests, no secret key is appended here.
        String sign = Encryptor.encrypt(account + gameCode + timeStamp);

        // 设置请求参数
        Bundle data = new Bundle();
        data.putString("gameId", gameId);//产品ID
        data.putString("gameCode", gameCode);//产品code
        data.putString("timeStamp", timeStamp);// 时间戳
        data.putString("sign", sign);// 签名

        // Role fields are copied as strings from roleData; loginName repeats the same account that
        // went into the sign.
        data.putString("gameServerId", roleData.getServerId());
        data.putString("loginName", account);
        data.putString("roleId", roleData.getRoleId());
        data.putString("roleName", roleData.getRoleName());
        data.putString("roleLevel", roleData.getRoleLevel());
        data.putString("vipLevel", roleData.getVipLevel());
        data.putString("diamonds", roleData.getDiamonds());
        data.putString("castleLevel", roleData.getCastleLevel());
        RequestEntity requestEntity = RequestEntity.obtain(data);
        // The host already ends with a slash, so a path constant that starts with one would give a
        // doubled "//".
        String reportUrl = "https://passport.platform.example/" + GM99Endpoints.ADD_SERVER_PATH;

        JsonCallback jsonCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackError(String errorMsg) {
                //请求接口失败回调方法
                LogHelper.e(BUSINESS_CALL_TAG, "reportServerCodeAndRoleInfo error :" + errorMsg);
                // Request errors use onError(10001, ...), while server rejections below use
                // onFailure(0, msg).
                callback.onError(10001, errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject response) {
                //请求接口成功回调方法     接口访问成功, 取数据进行操作
                LogHelper.w(BUSINESS_CALL_TAG,"reportServerCodeAndRoleInfo callbackSuccess result:" + StringUtils.toJsonString(response));
                if (response != null) {
                    int result = response.optInt("result");
                    String msg = response.optString("msg");
                    // On result == 1 only the data object is passed on (null if the body has none)
                    // and msg is dropped; any other result, including a missing one, goes to
                    // onFailure with code 0 and the message.
                    if (result == 1) {
                        LogHelper.i(BUSINESS_CALL_TAG, "reportServerCodeAndRoleInfo Enter Server Success!");
                        JSONObject data = response.optJSONObject("data");
                        callback.onSuccess(1, data);
                    } else {
                        LogHelper.i(BUSINESS_CALL_TAG, "reportServerCodeAndRoleInfo fail msg = " + msg);
                        callback.onFailure(0, msg);
                    }
                }
            }
        };
        // Uses the overload without the boolean flag, unlike the token, bind and notification
        // requests.
        HttpRequestManager.getInstance().doPostRequest(activity, reportUrl, requestEntity, jsonCallback);
    }

    /**
     * 	查询账号绑定状态
     * @param activity
     * @param callback
     */
    public static void getUserBindStatus(Activity activity, final RequestResultCallback<JSONObject> callback) {
        // Asks the passport service whether the logged-in account is bound; the branch below is
        // decided by data.IS_BINDING alone, independent of result.
        LogHelper.i(BUSINESS_CALL_TAG, "getUserBindStatus");
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = SdkInfo.getInstance().getDataMap().getStringData("GAMECODE");
        String gameId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");
        String secretKey = SdkInfo.getInstance().getDataMap().getStringData("SECRETKEY");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        // This sign appends the secret key: loginAccount + gameCode + timeStamp + secretKey. The
        // key only enters the signed string and is not itself put in the request.
        String sign = Encryptor.encrypt(loginAccount + gameCode + timeStamp + secretKey);

        // 设置请求参数
        Bundle data = new Bundle();
        data.putString("gameId", gameId);
        data.putString("gameCode", gameCode);
        data.putString("timeStamp", timeStamp);
        data.putString("sign", sign);
        data.putString("loginName", loginAccount);
        RequestEntity requestEntity = RequestEntity.obtain(data);

        JsonCallback jsonCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackError(String errorMsg) {
                //请求接口失败回调方法
                LogHelper.e(BUSINESS_CALL_TAG, "getUserBindStatus error :" + errorMsg);
                callback.onError(10001, errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject response) {
                //请求接口成功回调方法     接口访问成功, 取数据进行操作
                LogHelper.w(BUSINESS_CALL_TAG,"getUserBindStatus callbackSuccess result:" + StringUtils.toJsonString(response));
                if (response != null) {
                    int result = response.optInt("result");
                    String msg = response.optString("msg");
                    JSONObject data = response.optJSONObject("data");
                    // Without a data object the call ends in onFailure(0, msg). With one,
                    // IS_BINDING (0 when absent, via optInt) picks the branch: data
                    // {"IS_BINDING":1} gives onSuccess(90000, data), and data {} gives
                    // onFailure(90001, msg).
                    if (data != null) {
                        int bindStatus = data.optInt("IS_BINDING");
                        LogHelper.i(BUSINESS_CALL_TAG, "upgradeAccount bindStatus:" + bindStatus);
                        // IS_BINDING为0表示账号未绑定
                        if (bindStatus == 0) {
                            callback.onFailure(90001, msg);
                        } else {
                            callback.onSuccess(90000, data);
                        }
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }
        };
        // Posted with the boolean flag set to true, while the token and notification-click posts
        // pass false.
        HttpRequestManager.getInstance().doPostRequest(activity, "https://passport.platform.example/check_bind", requestEntity, true, jsonCallback);
    }

    /**
     * 	获取用户ZA地区信息
     * @param context
     * @param callback
     */
    public static void getZAState(Context context, final RequestResultCallback<JSONObject> callback) {
        // Fetches the ZA state for this game build. The request carries the package name and
        // version name plus a sign, and on result == 1 the reply's data object goes to the caller
        // unparsed; GM99SDKManager reads token_z from it.
        LogHelper.i(BUSINESS_CALL_TAG,"getZAState");
        // The application context is used for the package lookups, while doPostRequest still
        // receives the caller's context.
        Context appContext = context.getApplicationContext();
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = SdkInfo.getInstance().getDataMap().getStringData("GAMECODE");
        String gameId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");
        String secretKey = SdkInfo.getInstance().getDataMap().getStringData("SECRETKEY");
        // This sign starts with gameId where the other signed requests use the login account, so
        // no user data enters it: gameId + gameCode + timeStamp + secretKey.
        String sign = Encryptor.encrypt(gameId + gameCode + timeStamp + secretKey);
        String packageName = appContext.getPackageName();
        String packageVersion = PackageUtils.getVersionName(appContext);

        // 设置请求参数
        Bundle data = new Bundle();
        data.putString("gameId", gameId);
        data.putString("gameCode", gameCode);
        data.putString("timeStamp", timeStamp);
        data.putString("packageName", packageName);
        data.putString("packageVersion", packageVersion);
        data.putString("sign", sign);
        RequestEntity requestEntity = RequestEntity.obtain(data);

        JsonCallback jsonCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackError(String errorMsg) {
                //请求接口失败回调方法
                LogHelper.e(BUSINESS_CALL_TAG, "getZAState error :" + errorMsg);
                callback.onError(10001, errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject response) {
                //请求接口成功回调方法     接口访问成功, 取数据进行操作
                LogHelper.w(BUSINESS_CALL_TAG,"getZAState callbackSuccess result:" + StringUtils.toJsonString(response));
                if (response != null) {
                    int result = response.optInt("result");
                    String msg = response.optString("msg");
                    if (result == 1) {
                        LogHelper.i(BUSINESS_CALL_TAG, "getZAState Success!");
                        JSONObject data = response.optJSONObject("data");
                        callback.onSuccess(1, data);
                    } else {
                        LogHelper.i(BUSINESS_CALL_TAG, "getZAState fail msg = " + msg);
                        callback.onFailure(0, msg);
                    }
                }
            }
        };
        HttpRequestManager.getInstance().doPostRequest(context, "https://passport.platform.example/startup_login_ci", requestEntity, jsonCallback);
    }

   
    /**
     * 	FB分享获取奖励
     * @param context
     * @param roleData
     * @param callback
     */
    public static void getShareReward(Context context, RoleData roleData, final RequestResultCallback<JSONObject> callback) {
    	// Requests the share reward from the events service's shared execute endpoint. The action
    	// field selects the operation, and the role details travel as one JSON string in the
    	// params field. A null roleData is accepted, and each role field is then sent as an empty
    	// string.
    	String gameId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");
        // 设置请求参数
        Bundle data = new Bundle();
        data.putString("game_id", gameId);

        // If a put throws, the exception is printed and the fields added so far are still
        // serialized and sent.
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("device", SdkInfo.getInstance().getDevicePlate());//设备标识
            paramsJson.put("user", UserInformation.getInstance().getLoginAccount());//登录账号
            paramsJson.put("role_name", roleData == null ? "" : roleData.getRoleName());//角色名称
            paramsJson.put("role_id", roleData==null?"":roleData.getRoleId());//角色ID
            paramsJson.put("role_level", roleData == null ? "" : roleData.getRoleLevel());//玩家等级
            paramsJson.put("sid", roleData==null?"":roleData.getServerId());//区服编码
        } catch (Exception e) {
            e.printStackTrace();
        }
        data.putString("params", paramsJson.toString());
        data.putString("action", ACTION_FB_SHARE);

        JsonCallback jsonCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(BUSINESS_CALL_TAG, "getShareReward callbackError! msg = " + errorMsg);
                callback.onError(10001, errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(BUSINESS_CALL_TAG, "doRequest[url = get_sdk_param] result = " + StringUtils.toJsonString(response));
                if (response != null) {
                    //请求接口成功回调方法     接口访问成功, 取数据进行操作
                    int result = response.optInt("result");
                    String msg = response.optString("msg");
                    // code is read from the body and passed to onFailure, so rejections here carry
                    // the server's code instead of a fixed 0; a missing code becomes 0.
                    int code = response.optInt("code");
                    if (result == 1) {
                        LogHelper.i(BUSINESS_CALL_TAG, "getShareReward callbackSuccess!");
                        JSONObject data = response.optJSONObject("data");
                        callback.onSuccess(1, data);
                    } else {
                        LogHelper.i(BUSINESS_CALL_TAG, "getShareReward fail! msg = " + msg);
                        callback.onFailure(code, msg);
                    }
                }
            }
        };

        RequestEntity requestEntity = RequestEntity.obtain(data);
        // Sent with doGetRequest, unlike the posts above, and with the application context instead
        // of the passed one.
        HttpRequestManager.getInstance().doGetRequest(context.getApplicationContext(),
                "https://events.platform.example/sdk_api/execute", requestEntity, jsonCallback);
    }
    
   
    /**
     * 	统计通知点击
     * @param context
     * @param sendId
     * @param callback
     */
    public static void statisticNotificationClick(Context context, String sendId, final RequestResultCallback<String> callback) {
        // Reports that the notification with the given SEND_ID was opened. Only that one field is
        // sent, with no game ID, account or sign. The result is handled as in uploadFirebaseToken:
        // result == 1 gives onSuccess(1, msg), and anything else gives onError(0, msg).
        LogHelper.i(BUSINESS_CALL_TAG, "statisticNotificationClick");

        Bundle data = new Bundle();
        data.putString("SEND_ID", sendId);
        RequestEntity requestEntity = RequestEntity.obtain(data);

        JsonCallback jsonCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackError(String errorMsg) {
                //请求接口失败回调方法
                LogHelper.e(BUSINESS_CALL_TAG, "statisticNotificationClick error :" + errorMsg);
                callback.onError(10001, errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject response) {
                //请求接口成功回调方法     接口访问成功, 取数据进行操作
                LogHelper.w(BUSINESS_CALL_TAG,"statisticNotificationClick callbackSuccess result:" + StringUtils.toJsonString(response));
                if (response != null) {
                    int result = response.optInt("result");
                    String msg = response.optString("msg");
                    JSONObject data = response.optJSONObject("data");
                    if (result == 1) {
                        callback.onSuccess(1, msg);
                    } else {
                        callback.onError(0, msg);
                    }
                }
            }
        };

        // Uses the same events host and the same flag value, false, as the token upload.
        HttpRequestManager.getInstance().doPostRequest(context, "https://events.platform.example/game_message/open_times", requestEntity, false, jsonCallback);

    }
}
