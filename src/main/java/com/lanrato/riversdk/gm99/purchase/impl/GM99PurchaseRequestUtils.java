/*
 * Builds and sends the signed HTTP requests behind the GM99 purchase flow: the third-party payment
 * status check, order id submission and server delivery. Each request reads SECRETKEY, PRODUCTID
 * and GAMECODE from SdkInfo's data map. It joins secret, fields and a fresh timestamp in a fixed
 * order and passes the result through Encryptor.encrypt to get "sign". It then wraps the fields in
 * a RequestEntity. JSON replies map onto RequestResultCallback: result 1 gives onSuccess with code
 * 1, any other result gives onFailure with 0 and msg, and transport errors give onError with
 * 10001. Delivery parameters carry the callback URL under "url", which requestServerDeliver takes
 * out and posts to.
 */
package com.lanrato.riversdk.gm99.purchase.impl;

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
import com.lanrato.riversdk.core.purchase.business.BasePurchaseRequestUtils;
import com.lanrato.riversdk.core.purchase.business.PurchaseUtil;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GM99PurchaseRequestUtils extends BasePurchaseRequestUtils {

    private static final String TAG = "GM99PurchaseReqUtils";

    public GM99PurchaseRequestUtils(PurchaseDao dao) {
        // The dao is only handed to the base request utilities.
        super(dao);
    }

    /**
     * 组装谷歌支付的订单信息
     *
     * @param purchaseInfo   购买信息
     * @param purchase       谷歌支付的订单信息
     */
    @Override
    public Map getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchase,
                               Bundle extras) {
        LogHelper.d("GM99PurchaseRequestUtils","getDeliverParams purchaseInfo="+purchaseInfo
                    +" purchase="+purchase+" ext="+extras);
        // Returns the RequestEntity from buildDeliverRequest through a raw Map, so callers see the
        // same key set, including "url".
        return buildDeliverRequest(purchaseInfo,purchase, extras);
    }

    /**
     * 组装服务端发货请求参数
     */
    public RequestEntity buildDeliverRequest(final PurchaseInfo purchaseInfo, final StorePurchaseData purchase,
                         final Bundle extras){
        LogHelper.d("GM99PurchaseRequestUtils","getDeliverParams purchaseInfo="+purchaseInfo
                +" purchase="+purchase+" ext="+extras);
        // Checked through the base class before any field is read; the null test further down
        // still guards the per-user fields.
        checkPurchaseInfo(purchaseInfo);
        // The platform argument does not change the result, since getDeliverURL returns one fixed
        // address.
        String url = getDeliverURL(PlatformInfo.Platform.GOOGLEPLAY);
        String timeStamp = ActivityUtils.getTimestamp();
        String secretKey = SdkInfo.getInstance().getDataMap().getStringData("SECRETKEY");
        String gameId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");
        String gameCode = SdkInfo.getInstance().getDataMap().getStringData("GAMECODE");
        // Signed in this order: secret, original purchase data, signature, developer payload,
        // timestamp. Reordering or adding a part changes the sign value.
        String signMsg = secretKey + purchase.getOriginPurchaseData() + purchase.getSignature()
                + purchase.getDeveloperPayload() + timeStamp;
        String sign = Encryptor.encrypt(signMsg);
        Bundle deliverData = new Bundle();
        deliverData.putString("gameId", gameId);
        deliverData.putString("productId", purchase.getProductId());
        deliverData.putString("timeStamp", timeStamp);
        deliverData.putString("sign", sign);
        deliverData.putString("purchaseData", purchase.getOriginPurchaseData());
        deliverData.putString("dataSignature", purchase.getSignature());
        // The store's developer payload is sent under "orderId".
        deliverData.putString("orderId", purchase.getDeveloperPayload());
        deliverData.putString("gameCode", gameCode);
        //服务端发货接口
        deliverData.putString("url", url);
        // Account, reward, user, server and role fields are added only when purchaseInfo is
        // present.
        if(purchaseInfo != null){
            deliverData.putString("loginAccount", purchaseInfo.getLoginAccount());
            deliverData.putString("isReward", purchaseInfo.isReward());
            deliverData.putString("userId", purchaseInfo.getUserId());
            deliverData.putString("serverId",purchaseInfo.getServerId());
            deliverData.putString("roleName",purchaseInfo.getRoleName());
            deliverData.putString("roleId",purchaseInfo.getRoleId());
        }

        // putAll runs last, so a key in extras replaces the value set above; for example, an
        // extras "timeStamp" would replace the signed timestamp.
        if (extras != null && extras.size() > 0) {
            deliverData.putAll(extras);
        }
        return RequestEntity.obtain(deliverData);

    }

    @Override
    public void getThirdPaymentStatus(final Activity activity, final PurchaseInfo purchaseInfo, final RequestResultCallback<JSONObject> callback) {
        LogHelper.d("GM99PurchaseRequestUtils","getThirdPaymentStatus activity="+activity
                    +" purchaseInfo="+purchaseInfo+" callback="+callback);

        // purchaseInfo is dereferenced without a null test below, so this check is what stands
        // before those reads.
        checkPurchaseInfo(purchaseInfo);
        String timeStamp = ActivityUtils.getTimestamp();
        String gameCode = SdkInfo.getInstance().getDataMap().getStringData("GAMECODE");
        String productId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");
        String secretKey = SdkInfo.getInstance().getDataMap().getStringData("SECRETKEY");
        String deviceId = SdkInfo.getInstance().getDevicePlate();
        String userName = purchaseInfo.getLoginAccount();
        Bundle extras = new Bundle();
        extras.putString("gameId", productId);
        extras.putString("gameCode", gameCode);
        extras.putString("timeStamp", timeStamp);
        extras.putString("roleLevel", purchaseInfo.getRoleLevel());
        extras.putString("roleId", purchaseInfo.getRoleId());
        extras.putString("roleName", purchaseInfo.getRoleName());
        extras.putString("serverId", purchaseInfo.getServerId());
        extras.putString("productId", purchaseInfo.getProductId());
        extras.putString("loginAccount", userName);
        extras.putString("tagCurrency", purchaseInfo.getTagCurrency());
        extras.putString("tagMoney", purchaseInfo.getTagMoney());
        extras.putString("productDesc", purchaseInfo.getProductDesc());
        extras.putString("cpOrderId", purchaseInfo.getCpOrderId());
        extras.putString("cpProductId", purchaseInfo.getCpProductId());
        // The sign covers the device plate and network type, although neither is sent as a field
        // of its own.
        String needPayInfo = secretKey + productId + purchaseInfo.getServerId()
                + purchaseInfo.getRoleLevel() + deviceId + SdkInfo.getInstance().getNetType()
                + purchaseInfo.getProductId() + timeStamp;
        String sign = Encryptor.encrypt(needPayInfo);
        extras.putString("sign", sign);
        RequestEntity entity = RequestEntity.obtain(extras);
        // Turns the JSON reply into one callback; if the reply body is null, no callback method is
        // called at all.
        JsonCallback jsonCallback = new JsonCallback<JSONObject>(){

            @Override
            public void callbackError(String info) {
                LogHelper.e(TAG, "doGetThirdPaymentStatus error :" + info);
                callback.onError(10001, info);
            }


            @Override
            public void callbackSuccess(JSONObject obj) {
                LogHelper.w(TAG, "doGetThirdPaymentStatus callbackSuccess result:"+ StringUtils.toJsonString(obj));
                if(obj != null){
                    int code = obj.optInt("result");
                    String msg = obj.optString("msg");
                    JSONObject dataJSONObj = obj.optJSONObject("data");
                    // On result 1 the "data" object is passed on, and it is null when the reply
                    // has no such object.
                    if(code == 1){//是否开启第三方支付
                        callback.onSuccess(1, dataJSONObj);
                    }else{
                        callback.onFailure(0, msg);
                    }
                }
            }

        };

        //获取第三方支付接口
        HttpRequestManager.getInstance().doPostRequest(activity, "https://pay.example/isMobileOpen2", entity, false, jsonCallback);

    }


    @Override
    public void getSDKOrderId(final Activity activity, final PurchaseInfo purchaseInfo, PurchaseProductDetails purchaseProductDetails,
                                     Bundle extras, final RequestResultCallback<String> callback) {
        LogHelper.d("GM99PurchaseRequestUtils","getSDKOrderId activity="+activity+" purchaseInfo="+purchaseInfo
                        +" purchaseProductDetails="+purchaseProductDetails+" ext="+extras
                        +" callback="+callback);
        checkPurchaseInfo(purchaseInfo);

        // Local currency and price in micros come from the store's product details, so
        // purchaseProductDetails has to be non-null.
        String localPriceCurrencyCode = purchaseProductDetails.getCurrencyCode();
        String localPrice = purchaseProductDetails.getPriceMicros();

        String timeStamp = ActivityUtils.getTimestamp();
        String userId = purchaseInfo.getUserId();

        String secretKey = SdkInfo.getInstance().getDataMap().getStringData("SECRETKEY");
        String userName = purchaseInfo.getLoginAccount();
        String productId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");
        String gameCode = SdkInfo.getInstance().getDataMap().getStringData("GAMECODE");
        // Signed in this order: secret, product id from the data map, server id, login account,
        // purchase product id, cp order id, local price, currency, timestamp.
        String needPayInfo = secretKey + productId + purchaseInfo.getServerId()
                + userName + purchaseInfo.getProductId() + purchaseInfo.getCpOrderId()
                + localPrice + localPriceCurrencyCode + timeStamp;
        String sign = Encryptor.encrypt(needPayInfo);
        Bundle extras2 = new Bundle();
        extras2.putString("productId", purchaseInfo.getProductId());
        extras2.putString("serverId", purchaseInfo.getServerId());
        extras2.putString("roleId", purchaseInfo.getRoleId());
        extras2.putString("roleName", purchaseInfo.getRoleName());
        extras2.putString("roleLevel", purchaseInfo.getRoleLevel());
        extras2.putString("cpOrderId", purchaseInfo.getCpOrderId());
        extras2.putString("remark", purchaseInfo.getRemark());
        // Carries "thirdPage" when the purchase came through the payment-choice dialog's Google
        // option.
        extras2.putString("channelSource", purchaseInfo.getChannelSource());
        extras2.putString("loginAccount", userName);

        extras2.putString("userId", userId);
        extras2.putString("localMoney", localPrice);
        extras2.putString("localCurrency", localPriceCurrencyCode);
        extras2.putString("sign", sign);
        extras2.putString("timeStamp", timeStamp);
        // The data map's PRODUCTID is sent as "gameId", while "productId" holds the purchase's own
        // product id.
        extras2.putString("gameId", productId);
        extras2.putString("gameCode", gameCode);
        extras2.putString("serverId", purchaseInfo.getServerId());

        RequestEntity entity = RequestEntity.obtain(extras2);

        if (extras != null && extras.size() > 0) {
            extras2.putAll(extras);
        }

        // As with delivery, the platform argument does not change the fixed submit address.
        String submitUrl = getSubmitURL(PlatformInfo.Platform.GOOGLEPLAY);
        HttpRequestManager.getInstance().doPostRequest(activity, submitUrl, entity, false, new JsonCallback<JSONObject>(){

            @Override
            public void callbackError(String s) {
                callback.onError(10001, s);
            }


            @Override
            public void callbackSuccess(JSONObject obj) {
                if(obj != null){
                    int code = obj.optInt("result");
                    String msg = obj.optString("msg");
                    // On result 1 the order id is read from data.orderId; optString gives an empty
                    // string when the key is missing.
                    if(code == 1){
                        JSONObject dataObj = obj.optJSONObject("data");
                        String orderId = dataObj.optString("orderId");
                        callback.onSuccess(1, orderId);
                    }else{
                        callback.onFailure(0,msg);
                    }

                }
            }

        });

    }


    @Override
    public void requestServerDeliver(final Activity activity, final PurchaseInfo purchaseInfo, final StorePurchaseData purchaseData,
        final Bundle extras, final RequestResultCallback<StorePurchaseData> callback) {
        LogHelper.d("GM99PurchaseRequestUtils","requestServerDeliver activity="+activity
                +" purchaseInfo="+purchaseInfo+" purchaseData="+purchaseData
                +" ext="+extras+" callback="+callback);
        //提交到服务端
         HashMap map = buildDeliverRequest(purchaseInfo,purchaseData,extras);
        // Marks the request as not a retry before it is sent.
        map.put("retry","0");
        // The URL is removed so it is not posted as a body field and serves as the request target
        // instead.
        String url = (String) map.remove("url");
        HttpRequestManager.getInstance().doPostRequest(activity, url, map, false, new JsonCallback<JSONObject>(){
            @Override
            public void callbackSuccess(JSONObject obj) {
                if(obj != null) {
                    int resultCode = obj.optInt("result");
                    String msg = obj.optString("msg");
                    // The caller gets the original purchase data first, then the reply's data
                    // object goes to PurchaseUtil.handleDeliverResult.
                    if (resultCode == 1) {
                        callback.onSuccess(1, purchaseData);
                        PurchaseUtil.handleDeliverResult(obj.optJSONObject("data"));
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                if (callback != null) {
                    callback.onError(10001, msg);
                }
            }
        });
    }

    /**
     * 返回谷歌支付的服务端发货回调URL
     *
     * @param platform
     *            平台
     * @return 谷歌支付的服务端发货回调URL
     */
    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d("GM99PurchaseRequestUtils","getDeliverURL platform="+platform);
        // The same address is returned for every platform value.
        return "https://pay.example/google_play/callback";
    }

    /**
     * 返回谷歌支付的服务端提交拟定订单的URL
     *
     * @param platform
     *            平台
     * @return 谷歌支付的服务端提交拟定订单的URL
     */
    @Override
    public String getSubmitURL(PlatformInfo.Platform platform){
        LogHelper.d("GM99PurchaseRequestUtils","getSubmitURL platform="+platform);
        // The same address is returned for every platform value; getSDKOrderId posts the order
        // submission here.
        return  "https://pay.example/google_play/submit";
    }

}
