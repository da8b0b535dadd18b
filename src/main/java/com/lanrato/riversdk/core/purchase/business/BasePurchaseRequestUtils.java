/*
 * Base for a platform's payment-server requests. Subclasses supply the delivery and submit URLs,
 * the delivery params, the SDK order id, the third-payment status and the server delivery, each
 * answering through a RequestResultCallback, and purchaseDao gives them the stored purchase state.
 * The class itself does two things. checkPurchaseInfo warns in the log about missing fields
 * without stopping anything. reportServerInfo builds a signed form from SdkInfo's data map, posts
 * it and turns the JSON reply into callback codes.
 */
package com.lanrato.riversdk.core.purchase.business;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Encryptor;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.RequestResultCallback;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

import org.json.JSONObject;

/**
 * The requests a platform's purchase makes to its payment server.
 */
public abstract class BasePurchaseRequestUtils {

    private static final String TAG = "BasePurchaseRequestUtils";
    public static final String REPORT_SERVER_URL = "https://pay.example/report_server";

    /**
     * Set once by the constructor and kept for subclasses; none of the methods in this class read
     * it.
     */
    protected final PurchaseDao purchaseDao;

    public BasePurchaseRequestUtils(PurchaseDao dao) {
        this.purchaseDao = dao;
    }

    /** Logs the fields a payment request needs and the purchase lacks. */
    protected void checkPurchaseInfo(PurchaseInfo purchaseInfo) {
        if (purchaseInfo == null) {
            LogHelper.w(TAG, "no purchase info");
            return;
        }
        // Name and value pairs let one loop check all four fields. Each empty value logs its own
        // warning, so a purchase lacking userId and roleId logs two lines, and nothing is returned
        // or thrown either way.
        String[][] fields = {{"userId", purchaseInfo.getUserId()}, {"serverId", purchaseInfo.getServerId()},
                {"roleId", purchaseInfo.getRoleId()}, {"productId", purchaseInfo.getProductId()}};
        for (String[] field : fields) {
            if (StringUtils.isEmpty(field[1])) {
                LogHelper.w(TAG, "purchase info has no " + field[0] + ": " + purchaseInfo);
            }
        }
    }

    /** The delivery request's fields, with its URL under "url". */
    public abstract Map getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchase, Bundle extras);

    public abstract void getThirdPaymentStatus(Activity activity, PurchaseInfo purchaseInfo,
                                               RequestResultCallback<JSONObject> callback);

    public abstract void getSDKOrderId(Activity activity, PurchaseInfo purchaseInfo,
                                       PurchaseProductDetails productDetails, Bundle extras,
                                       RequestResultCallback<String> callback);

    public abstract void requestServerDeliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData purchase,
                                              Bundle extras, RequestResultCallback<StorePurchaseData> callback);

    public abstract String getDeliverURL(PlatformInfo.Platform platform);

    public abstract String getSubmitURL(PlatformInfo.Platform platform);

    /**
     * Tells the payment server which server and role the account plays, signed over secret key,
     * game id, server id, role id and timestamp.
     */
    public void reportServerInfo(Activity activity, String serverId, String roleId, String roleName,
                                 final RequestResultCallback<JSONObject> callback) {
        // Read once so the same timestamp goes into both the timeStamp field and the sign.
        String timeStamp = ActivityUtils.getTimestamp();
        String gameId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");
        String secretKey = SdkInfo.getInstance().getDataMap().getStringData("SECRETKEY");
        Bundle data = new Bundle();
        data.putString("gameId", gameId);
        data.putString("gameCode", SdkInfo.getInstance().getDataMap().getStringData("GAMECODE"));
        data.putString("serverId", serverId);
        data.putString("roleId", roleId);
        data.putString("roleName", roleName);
        data.putString("timeStamp", timeStamp);
        // The sign is Encryptor.encrypt over the five values joined with no separator: secret key
        // k, game id g1, server s2, role r3 and time 100 give kg1s2r3100. gameCode and roleName
        // are sent but not signed, and the secret key is never sent as a field.
        data.putString("sign", Encryptor.encrypt(secretKey + gameId + serverId + roleId + timeStamp));
        HttpRequestManager.getInstance().doPostRequest(activity, REPORT_SERVER_URL, RequestEntity.obtain(data), false,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject obj) {
                        // Only a reply whose result is 1 counts as success. It is passed on with
                        // code 1 and its data object, which optJSONObject gives as null when
                        // absent.
                        if (obj != null && obj.optInt("result") == 1) {
                            callback.onSuccess(1, obj.optJSONObject("data"));
                        } else {
                            // Any other reply fails with code 0 and the server's msg; a null reply
                            // gives an empty message.
                            callback.onFailure(0, obj == null ? "" : obj.optString("msg"));
                        }
                    }

                    @Override
                    public void callbackError(String errorMsg) {
                        // Transport errors reach callback.onError with the fixed code 10001.
                        callback.onError(10001, errorMsg);
                    }
                });
    }
}
