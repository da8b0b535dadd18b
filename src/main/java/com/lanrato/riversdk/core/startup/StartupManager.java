package com.lanrato.riversdk.core.startup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.constant.ApiEndpoints;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInfo;

import org.json.JSONObject;

/**
 * 启动检查: 初始化时问服务器本次启动有没有要提示的错误(如停服维护),
 * 有就在当前界面弹出, 游戏可用 ErrorDialogConfig 关掉这个弹框
 */
public class StartupManager {
    public static final String TAG = "StartupManager";
    private static volatile StartupManager instance;

    private StartupManager() {
    }

    public static StartupManager getInstance() {
        if (instance == null) {
            synchronized (StartupManager.class) {
                if (instance == null) {
                    instance = new StartupManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        Bundle data = new Bundle();
        data.putString("gameId", SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID"));
        HttpRequestManager.getInstance().doPostRequest(context.getApplicationContext(),
                ApiEndpoints.getSdkInitUrl() + "startup", RequestEntity.obtain(data), new JsonCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject response) {
                        JSONObject data = response.optJSONObject("data");
                        String notice = data == null ? "" : data.optString("errorNotice");
                        LogHelper.i(TAG, "startup result=" + response.optInt("result") + " notice=" + notice);
                        if (StringUtils.isNotEmpty(notice) && !ErrorDialogConfig.isHideErrorDialog()) {
                            showErrorDialog(notice);
                        }
                    }

                    @Override
                    public void callbackError(String errorMsg) {
                        LogHelper.e(TAG, "startup error: " + errorMsg);
                    }
                });
    }

    private void showErrorDialog(String notice) {
        Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(notice).setPositiveButton(android.R.string.ok, null).show();
    }
}
