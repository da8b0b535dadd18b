/*
 * Sends the floating button's requests: clearing an unread marker, fetching the function list,
 * reporting a click and claiming the share reward. Three of them go as GET requests to the events
 * execute endpoint. There an action field names the operation and a params field holds a JSON
 * string of device and account, plus extra keys for each action. The click report goes to a
 * separate collect endpoint with short field names. setUnreadState and reportClick take no caller
 * callback and only log the outcome, while getFunctionList and getShareReward pass results to a
 * RequestResultCallback.
 */
package com.lanrato.riversdk.gm99.request;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.RequestResultCallback;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;

import org.json.JSONObject;

/**
 *	悬浮按钮事件上报
 */

public class FloatViewRequestUtil {

    /**
     * Log tag for every message logged in this class.
     */
    public static final String FLOAT_VIEW_TAG = "FloatViewRequestUtil";

    // 获取sdk参数的请求类型
    public static final String ACTION_GET_SDK_PARAM = "get_sdk_param";
    // 清除红点
    public static final String ACTION_CLEAR_RED_POINT = "clear_red_point";
    // FB分享奖励
    public static final String ACTION_FB_SHARE = "fb_share";

    /**
     * 	设置未读状态
     * @param activity
     * @param configId
     */
    public static void setUnreadState(Activity activity, final String configId) {
        // Clears the unread marker for configId, which is sent inside params as config_id. The
        // outcome, including a server rejection, is only logged, so the caller gets no result
        // back. configId is final so the callbacks can include it in their logs.
        String gameId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");
        // 设置请求参数
        Bundle data = new Bundle();
        data.putString("game_id", gameId);

        // If a put throws, the exception is printed and the partly filled object is still
        // serialized and sent.
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("device", SdkInfo.getInstance().getDevicePlate());//设备标识
            paramsJson.put("user", UserInformation.getInstance().getLoginAccount());//登录账号
            paramsJson.put("config_id", configId);//悬浮窗ID
        } catch (Exception e) {
            e.printStackTrace();
        }
        data.putString("params", paramsJson.toString());
        // clear_red_point selects this operation on the shared execute endpoint; the same Bundle
        // layout with get_sdk_param or fb_share selects the other two.
        data.putString("action", ACTION_CLEAR_RED_POINT);

        JsonCallback jsonCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackError(String errorMsg) {
                LogHelper.i(FLOAT_VIEW_TAG, "setUnreadState[configId = " + configId + "] callbackError! msg = " + errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(FLOAT_VIEW_TAG, "setUnreadState[configId = " + configId + "] result = " + StringUtils.toJsonString(response));
                if (response != null) {
                    //请求接口成功回调方法     接口访问成功, 取数据进行操作
                    int result = response.optInt("result");
                    String msg = response.optString("msg");
                    // code is read only for the failure log line.
                    int code = response.optInt("code");
                    if (result == 1) {
                        LogHelper.i(FLOAT_VIEW_TAG, "setUnreadState[configId = " + configId + "] callbackSuccess!");
                    } else {
                        LogHelper.i(FLOAT_VIEW_TAG, "setUnreadState[configId = " + configId + "] fail! msg = " + msg + " code = " + code);
                    }
                }
            }
        };

        RequestEntity requestEntity = RequestEntity.obtain(data);
        HttpRequestManager.getInstance().doGetRequest(activity, "https://events.platform.example/sdk_api/execute", requestEntity, jsonCallback);
    }
    
   
    /**
     * 	获取悬浮窗功能列表
     * @param context
     * @param callback
     */
    public static void getFunctionList(Context context, final RequestResultCallback<JSONObject> callback) {
        String gameId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");
        // Role details are read from UserInformation at call time, so they reflect whatever role
        // was last stored there. They are sent as top-level fields, outside the params JSON.
        String roleId = UserInformation.getInstance().getRoleId();
        String serverId = UserInformation.getInstance().getServerId();
        String roleLevel = UserInformation.getInstance().getRoleLevel();
        String roleName = UserInformation.getInstance().getRoleName();

        // 设置请求参数
        Bundle data = new Bundle();
        data.putString("game_id", gameId);
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("device", SdkInfo.getInstance().getDevicePlate());//设备标识
            paramsJson.put("user", UserInformation.getInstance().getLoginAccount());//登录账号
        } catch (Exception e) {
            e.printStackTrace();
        }
        data.putString("params", paramsJson.toString());
        // get_sdk_param selects the function-list operation; the role fields that follow travel
        // alongside action and params.
        data.putString("action", ACTION_GET_SDK_PARAM);
        data.putString("roleId", roleId);
        data.putString("roleLevel", roleLevel);
        data.putString("serverId", serverId);
        data.putString("roleName", roleName);

        JsonCallback jsonCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(FLOAT_VIEW_TAG, "getFunctionList[action = " + ACTION_GET_SDK_PARAM + "] callbackError! msg = " + errorMsg);
                // Request errors reach the caller as onError with the fixed code 10001.
                callback.onError(10001, errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(FLOAT_VIEW_TAG, "getFunctionList[url = " + ACTION_GET_SDK_PARAM + "] result = " + StringUtils.toJsonString(response));
                if (response != null) {
                    //请求接口成功回调方法     接口访问成功, 取数据进行操作
                    int result = response.optInt("result");
                    String msg = response.optString("msg");
                    int code = response.optInt("code");

                    // result == 1 passes data (null if absent) on with code 1; otherwise onFailure
                    // receives the server's code (0 if missing) and the message.
                    if (result == 1) {
                        LogHelper.i(FLOAT_VIEW_TAG, "getFunctionList[action = " + ACTION_GET_SDK_PARAM + "] callbackSuccess!");
                        JSONObject data = response.optJSONObject("data");
                        callback.onSuccess(1, data);
                    } else {
                        LogHelper.i(FLOAT_VIEW_TAG, "getFunctionList[action = " + ACTION_GET_SDK_PARAM + "] fail! msg = " + msg);
                        callback.onFailure(code, msg);
                    }
                }
            }
        };

        RequestEntity requestEntity = RequestEntity.obtain(data);
        HttpRequestManager.getInstance().doGetRequest(context.getApplicationContext(), "https://events.platform.example/sdk_api/execute", requestEntity, jsonCallback);

    }

    
   
    /**
     * 	悬浮按钮点击事件上报
     * @param context
     * @param ext
     * @param functionName
     * @param functionType
     */
    public static void reportClick(Context context, String ext, String functionName, String functionType) {
        // Reports a click to the collect endpoint using short keys. gid holds the product ID, la
        // the login account, id the constant "10", ext the passed value, e1 the function type and
        // e2 the function name. No callback is taken, and results are only logged.
        String gameId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");

        Bundle data = new Bundle();
        data.putString("gid", gameId);
        data.putString("la", UserInformation.getInstance().getLoginAccount());//登录账号
        data.putString("id", "10");//写死
        data.putString("ext", ext);//扩展字段
        data.putString("e1", functionType);
        data.putString("e2", functionName);
        // 悬浮按钮
        JsonCallback jsonCallback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(FLOAT_VIEW_TAG, "reportClick[url = https://collect.platform.example/ps.gif] callbackError! msg = " + errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(FLOAT_VIEW_TAG, "reportClick[url = https://collect.platform.example/ps.gif] result = " + StringUtils.toJsonString(response));
                if (response != null) {
                    //请求接口成功回调方法     接口访问成功, 取数据进行操作
                    int result = response.optInt("result");
                    String msg = response.optString("msg");
                    int code = response.optInt("code");

                    if (result == 1) {
                        LogHelper.i(FLOAT_VIEW_TAG, "reportClick[url = https://collect.platform.example/ps.gif] callbackSuccess!");
                    } else {
                        LogHelper.i(FLOAT_VIEW_TAG, "reportClick[url = https://collect.platform.example/ps.gif] fail! msg = " + msg);
                    }
                }
            }
        };
        RequestEntity requestEntity = RequestEntity.obtain(data);
        // Sent as a GET; the reply still goes through JsonCallback, and its result field only
        // decides which line is logged.
        HttpRequestManager.getInstance().doGetRequest(context.getApplicationContext(), "https://collect.platform.example/ps.gif", requestEntity, jsonCallback);

    }
   

    /**
     * 	FB分享奖励
     * @param context
     * @param roleData
     * @param callback
     */
    public static void getShareReward(Context context, RoleData roleData, final RequestResultCallback<JSONObject> callback) {
        // Builds the same request as BusinessCallUtil.getShareReward and maps its results the same
        // way. The params JSON holds device, user and the four role fields, which are empty
        // strings when roleData is null, under the fb_share action. Only the log tag differs.
        String gameId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");
        // 设置请求参数
        Bundle data = new Bundle();
        data.putString("game_id", gameId);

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
                LogHelper.e(FLOAT_VIEW_TAG, "getShareReward callbackError! msg = " + errorMsg);
                // Request errors use the fixed code 10001, and rejections below use the server's
                // code.
                callback.onError(10001, errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(FLOAT_VIEW_TAG, "doRequest[url = " + ACTION_GET_SDK_PARAM + "] result = " + StringUtils.toJsonString(response));
                if (response != null) {
                    //请求接口成功回调方法     接口访问成功, 取数据进行操作
                    int result = response.optInt("result");
                    String msg = response.optString("msg");
                    int code = response.optInt("code");
                    if (result == 1) {
                        LogHelper.i(FLOAT_VIEW_TAG, "getShareReward callbackSuccess!");
                        JSONObject data = response.optJSONObject("data");
                        callback.onSuccess(1, data);
                    } else {
                        LogHelper.i(FLOAT_VIEW_TAG, "getShareReward fail! msg = " + msg);
                        callback.onFailure(code, msg);
                    }
                }
            }
        };

        RequestEntity requestEntity = RequestEntity.obtain(data);
        HttpRequestManager.getInstance().doGetRequest(context.getApplicationContext(), "https://events.platform.example/sdk_api/execute", requestEntity, jsonCallback);
    }
    
   
}
