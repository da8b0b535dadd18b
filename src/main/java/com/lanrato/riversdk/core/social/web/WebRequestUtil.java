/*
 * Helpers for the web API: a signed POST that fetches the server clock, signing of a param map,
 * and a check of the 'result' field in JSON replies. buildRequestEntity fills the common fields
 * (server-adjusted timestamp, login account, game code and id) and signs them.
 * requestServerTimestamp sends that entity and hands the server time to the caller's callback.
 */
package com.lanrato.riversdk.core.social.web;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Encryptor;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.RequestResultCallback;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 描述: RiverSDK Web API 请求类(获取Web端服务器的时间、生成签名)<br/>
 */

public class WebRequestUtil {
    public static final String TAG = "WebRequestUtil";

    /**
     * 获取当前服务器的时间戳，通过回调返回
     */
    public void requestServerTimestamp(final Activity activity, final String remoteURL, final String aSecretKey, final Bundle bundle, final RequestResultCallback<Long> callback) {
        RequestEntity entity = buildRequestEntity(aSecretKey, bundle);
        HttpRequestManager.getInstance().doPostRequest(activity, remoteURL, entity, true,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.i(TAG, "requestServerTimestamp callbackSuccess result=" + StringUtils.toJsonString(result));
                        // checkResult reports a rejected reply itself, so this handler only
                        // forwards the accepted case.
                        boolean pass = checkResult(result, callback);
                        JSONObject object = result.optJSONObject("data");
                        if (pass && object != null) {
                            // The seconds value as the server sent it. A missing field reads as 0.
                            long serverTimeStamp = object.optLong("timestamp");

                            callback.onSuccess(1, serverTimeStamp);
                        }
                    }

                    @Override
                    public void callbackError(String errorMsg) {
                        LogHelper.e(TAG, "requestServerTimestamp callbackError msg=" + errorMsg);
                        // Transport failures go to onError with code 10001, while replies rejected
                        // by their result field go to onFailure with code 0.
                        callback.onError(10001, errorMsg);
                    }
                });
    }

    /**
     * 获取签名
     */
    protected String buildSign(HashMap<String, String> param, String remoteSecretKey) {
        // 将参数以参数名的字典升序排序
        Map<String, String> sortParams = new TreeMap<String, String>(param);

        // 遍历排序的字典,并拼接"key=value"格式
        Set<Map.Entry<String, String>> entries = sortParams.entrySet();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Pairs are joined with no separator. For example, {b=2, a=1} gives 'a=1b=2' before
            // the key is appended. Every value must be non-null, or toString throws.
            sb.append(key).append("=").append(value.toString());
        }
        //将拼接好的字符串, 拼接上密钥
        final String signStr = sb.append(remoteSecretKey).toString();

        // 加密后返回
        return Encryptor.encrypt(signStr);
    }

    /**
     * Returns true only for result 1. A null reply returns false without any callback. Any other
     * result, including a missing one, calls onFailure(0, msg) when a callback is given.
     */
    protected boolean checkResult(JSONObject aData, RequestResultCallback aCallback) {
        if (aData == null) {
            return false;
        }
        int result = aData.optInt("result");
        if (1 == result) {
            return true;
        }

        String message = aData.optString("msg");
        LogHelper.w(TAG, "paraseJsonData message=" + message);
        if (aCallback != null) {
            aCallback.onFailure(0, message);
        }
        return false;
    }

    /**
     * 初始化Web Request入参
     */
    protected RequestEntity buildRequestEntity(String aSecretKey, Bundle bundle) {
        RequestEntity entity = RequestEntity.obtain(bundle);
        long serviceStamp = System.currentTimeMillis() / 1000;
        // Without a stored 'difference', getLong returns 0 and the plain local seconds are sent.
        serviceStamp += bundle.getLong("difference");

        entity.put("timestamp", String.valueOf(serviceStamp));
        entity.put("loginAccount", UserInformation.getInstance().getLoginAccount());
        entity.put("gameCode", SdkInfo.getInstance().getDataMap().getStringData("GAMECODE"));
        entity.put("gameId", SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID"));
        // The sign is computed after all fields are added, and 'sign' is put last so it is not
        // part of its own input.
        String sign = buildSign(entity, aSecretKey);
        entity.put("sign", sign);
        return entity;
    }

}
