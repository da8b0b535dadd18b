/*
 * Turns the ZA-state reply into the stored privacy flag. checkZaState calls
 * BusinessCallUtil.getZAState and sets LoginDao's show-privacy flag to true only when the reply's
 * token_z decodes to the integer 1. It sets the flag to false on request errors, on server
 * rejections and on any other value.
 */
package com.lanrato.riversdk.gm99.request;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.Base64Decoder;
import com.lanrato.riversdk.common.encrypt.Base64DecoderException;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.RequestResultCallback;
import com.lanrato.riversdk.gm99.account.storage.LoginDao;

import org.json.JSONObject;

public class GM99SDKManager {

    /**
     * Log tag for this class.
     */
    public static final String MANAGER_TAG = "GM99SDKManager";

    /**
     * 	获取用户ZA地区信息
     * @param context     上下文对象
     */
    public static void checkZaState(Context context) {
        // The application context is captured once and used both for the request and for every
        // LoginDao write in the callbacks.
        final Context appContext = context.getApplicationContext();
        BusinessCallUtil.getZAState(appContext, new RequestResultCallback<JSONObject>() {
            @Override
            public void onError(int code, String errorMsg) {
                LogHelper.e(MANAGER_TAG, "getZAState onError code=" + code + "errorMsg=" + errorMsg);
                LoginDao.getInstance().setShowPrivacy(appContext, false);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                LogHelper.w(MANAGER_TAG, "getZAState onFailure code=" + code + "errorMsg=" + errorMsg);
                LoginDao.getInstance().setShowPrivacy(appContext, false);

            }

            @Override
            public void onSuccess(int code, JSONObject data) {
                // A success with no data object leaves the stored flag unchanged.
                if (data != null) {
                    // zaState starts at 0, so a token_z that fails Base64 decoding or does not
                    // parse as an integer falls into the false branch. For example, a token
                    // decoding to "1" gives true, while one decoding to "2" or " 1" gives false.
                    int zaState = 0;
                    String tokenZ = data.optString("token_z");
                    try {
                        zaState = Integer.parseInt(Base64Decoder.decode(tokenZ));
                        LogHelper.d(MANAGER_TAG, "getZAState zaState=" + zaState);
                    } catch (Base64DecoderException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (zaState == 1) {
                        LoginDao.getInstance().setShowPrivacy(appContext, true);
                    } else {
                        LoginDao.getInstance().setShowPrivacy(appContext, false);
                    }
                }

            }
        });
    }
}
