package com.lanrato.riversdk.core.startup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.common.encrypt.Encryptor;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkConfigKeys;
import com.lanrato.riversdk.core.model.SdkInfo;

import org.json.JSONObject;

/**
 * 启动时的版本检查: 服务器按包版本回答是否要更新(update=1)、是否强制(force=1)和商店链接。
 * 强制更新的弹框不能关, 点按钮只去商店。配置 RiverSDK.CloseUpdate 为 true 时不检查。
 */
public class UpdateDialogHelper {
    public static final String TAG = "UpdateDialogHelper";

    public static void showUpdateDialog(final Activity activity, String url, final String title,
                                        final String message, final String btnText) {
        if (SdkInfo.getInstance().getDataBundle().getBoolData(SdkConfigKeys.CLOSE_UPDATE, false)) {
            return;
        }
        String gameId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");
        String gameCode = SdkInfo.getInstance().getDataMap().getStringData("GAMECODE");
        String secretKey = SdkInfo.getInstance().getDataMap().getStringData("SECRETKEY");
        String timeStamp = ActivityUtils.getTimeStamp();
        Bundle data = new Bundle();
        data.putString("gameId", gameId);
        data.putString("gameCode", gameCode);
        data.putString("timeStamp", timeStamp);
        data.putString("sign", Encryptor.encrypt(gameId + gameCode + timeStamp + secretKey));
        HttpRequestManager.getInstance().doPostRequest(activity.getApplicationContext(), url, RequestEntity.obtain(data),
                new JsonCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject response) {
                        JSONObject data = response.optJSONObject("data");
                        if (response.optInt("result") != 1 || data == null || data.optInt("update") != 1) {
                            LogHelper.i(TAG, "no update: " + response.optString("msg"));
                            return;
                        }
                        if (ActivityUtils.isActivityValid(activity)) {
                            show(activity, title, message, btnText, data.optString("url"), data.optInt("force") == 1);
                        }
                    }

                    @Override
                    public void callbackError(String errorMsg) {
                        LogHelper.e(TAG, "update check error: " + errorMsg);
                    }
                });
    }

    private static void show(final Activity activity, String title, String message, String btnText,
                             final String storeUrl, boolean force) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setCancelable(!force).setPositiveButton(btnText, null);
        if (!force) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        final AlertDialog dialog = builder.show();
        // 自己处理点击, 强制更新时弹框留着
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
                } catch (Exception e) {
                    LogHelper.e(TAG, "open store failed: " + e);
                }
                if (!force) {
                    dialog.dismiss();
                }
            }
        });
    }
}
