/*
 * Runs the GM99 in-app purchase flow on top of the base purchase business. purchase records the
 * attempt and starts an asynchronous query whose callbacks write a third-party-payment open flag
 * into purchaseDao. It then sends anonymous users without auto logon through a server bind check,
 * and sends everyone else either straight to Google Play or to a payment-choice dialog. Order id,
 * delivery and deliver-parameter work is handed to the GM99PurchaseRequestUtils held in
 * requestUtils. Results reach the caller through the base class's notifyFailure and
 * notifyInterrupt. A successful bind check calls purchase again.
 */
package com.lanrato.riversdk.gm99.purchase.impl;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.callback.RequestResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.view.UpdateDialog;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.business.BasePurchaseBusinessImpl;
import com.lanrato.riversdk.core.purchase.business.PurchaseUtil;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.listener.ThirdPaymentDialogListener;
import com.lanrato.riversdk.core.purchase.model.DeliverResult;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.gm99.purchase.view.GM99ThirdPaymentDialog;
import com.lanrato.riversdk.gm99.request.BusinessCallUtil;
import com.lanrato.riversdk.gm99.request.WebViewLauncher;

import java.util.Map;

import org.json.JSONObject;

public class GM99PurchaseBusinessImpl extends BasePurchaseBusinessImpl {

    private static final String TAG = "GM99PurchaseBusinessImp";

    /**
     * purchaseDao comes from the base class, so this relies on it being set while the superclass
     * is constructed, which happens before this body runs.
     */
    public GM99PurchaseBusinessImpl() {
        requestUtils = new GM99PurchaseRequestUtils(purchaseDao);
    }

    @Override
    public void contactCS(Activity activity) {
        LogHelper.d("GM99PurchaseBusinessImpl","contactCS activity="+activity);
        // Opens the passport page of type AUTOCHAT with no extra bundle.
        WebViewUtil.openUrl(activity, WebViewLauncher.buildPassportUrl(activity, WebViewUtil.WebType.AUTOCHAT, null));
    }

    /** 提示用户去升级账户 */
    private void showUpgradeDialog(final Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback callback) {
        // Shows an UpdateDialog whose two buttons either end or interrupt the purchase; neither
        // button continues the purchase.
        LogHelper.d("GM99PurchaseBusinessImpl","showUpgradeDialog activity="+activity+" purchaseInfo="+purchaseInfo+" callback="+callback);
        //弹出界面
        String cancelText = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_cancel_text"));
        // The strings are looked up by resource name at runtime, so these names must exist in the
        // app's string resources.
        String confirmText = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_confirm"));
        String title = activity.getString(ResourceUtils.getStringId(activity, "a1_dialog_upgrade_account"));
        String info = activity.getString(ResourceUtils.getStringId(activity, "a1_dialog_upgrade_info"));
        // Cancel reports a failure with code -1. Confirm reports an interrupt with the same -1 and
        // cancel text, then opens the UPDATE web page.
        DialogCallback upgradeDialogCallback = new DialogCallback() {
            @Override
            public void onCancel() {
                notifyFailure(purchaseInfo, -1, cancelText, callback);
            }

            @Override
            public void onConfirm() {
                notifyInterrupt(purchaseInfo, -1, cancelText, callback);
                WebViewLauncher.startWebPage(activity, WebViewUtil.WebType.UPDATE, null);
            }
        };
        UpdateDialog.Builder builder = new UpdateDialog.Builder();
        builder.setCancelText(cancelText).setComfirmText(confirmText)
                .setContent(info)
                .setOnBtnClickListener(upgradeDialogCallback)
                .build(activity).show();
    }

    /**
     * 处理匿名用户升级/重新绑定问题
     */
    private void handleUserUpgrade(final Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback callback){
        // Asks the server for the anonymous user's bind status and either resumes the purchase,
        // shows the upgrade dialog, or reports failure.
        LogHelper.d("GM99PurchaseBusinessImpl","handleUserUpgrade activity="+activity+" purchaseInfo="+purchaseInfo+" callback="+callback);
        //匿名用户每次购买前都需要判断后台用户绑定的用户是否过期，如果过期则弹出对话框提醒用户重新绑定账户
        BusinessCallUtil.getUserBindStatus(activity, new RequestResultCallback<JSONObject>(){

            @Override
            public void onSuccess(int code, JSONObject result) {
                LogHelper.i(TAG, "sqSDKInAppPurchase bind success!");
                //用户未过期，获取user可以免密登录,首先保存最新的绑定用户信息
                UserInformation.getInstance().setAutoLogon(true);
                // optString yields an empty string when BINDING_USER is absent, so the stored
                // binding user may be empty.
                String bindUserId = result.optString("BINDING_USER");
                UserInformation.getInstance().setBindingUser(bindUserId);
                // Re-entry works because isAutoLogon is now true, so the anonymous check in
                // purchase is skipped on the second pass; record and the status query run again.
                purchase(activity, purchaseInfo, callback);
            }


            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "sqSDKInAppPurchase bind failed!");
                //用户的绑定用户过期
                if (code == 90001) {
                    //用户的绑定过期
                    UserInformation.getInstance().setAutoLogon(false);
                    // Only this code leads to the dialog; any other failure code reports failure
                    // with code 0 and the server message.
                    showUpgradeDialog(activity,purchaseInfo,callback);
                } else {
                    //其他情况
                    notifyFailure(purchaseInfo, 0,msg, callback);
                }
            }


            @Override
            public void onError(int code, String msg) {
                LogHelper.e(TAG, "sqSDKInAppPurchase request user bind info fail! net error="+msg);
                // A network error message such as "timeout" is passed on as "[10001]timeout".
                String promptMsg = "[10001]"+msg;
                notifyFailure(purchaseInfo, 0,promptMsg, callback);
            }
        });
    }


    @Override
    public void purchase(final Activity activity, final PurchaseInfo purchaseInfo, SDKCallback callback){
        LogHelper.d("GM99PurchaseBusinessImpl","purchase activity="+activity+" purchaseInfo="+purchaseInfo+" callback="+callback);

        record(activity, purchaseInfo);

        // Returns at once; the result arrives later, and its callbacks only update the open flag
        // held by purchaseDao.
        getThirdPaymentStatus(activity, purchaseInfo);

        // Only anonymous users without auto logon take this branch; a non-anonymous user, or an
        // anonymous user with auto logon, goes on to channel selection.
        if(UserInformation.getInstance().getUserType() == UserType.ANYNOMOUS_TYPE && !UserInformation.getInstance().isAutoLogon()){
            LogHelper.i(TAG,"sqSDKInAppPurchase userType:"+UserInformation.getInstance().getUserType()
                        +" isBind:"+UserInformation.getInstance().isAutoLogon());
            // The upgrade-required flag is stored before the bind check, so it stays set whichever
            // way the check ends.
            purchaseDao.setUpgradeRequired(activity,true);
            //匿名用户先处理匿名用户升级账户
            handleUserUpgrade(activity, purchaseInfo, callback);
            return;
        }

        //读取渠道包配置
        String googlePlay = SdkInfo.getInstance().getDataBundle().getStringData("RiverSDK.PublishPlatform", "googlePlay");
        boolean isOpenPay = purchaseDao.isThirdPaymentOpen(activity);
        // Google Play is used directly only when the platform is "googlePlay" and third-party
        // payment is closed; any other platform value, or an open third-party payment, shows the
        // choice dialog.
        if("googlePlay".equals(googlePlay) && !isOpenPay){
            googlePlayPurchase(activity, purchaseInfo);
        }else{
            LogHelper.i(TAG,"sqSDKInAppPurchase googlePlay:"+googlePlay);

            //弹出提示支付方式对话框
            showChooseRechargeModeDialog(activity, purchaseInfo, callback);
        }

    }

    @Override
    public void getThirdPaymentStatus(final Activity activity, final PurchaseInfo purchaseInfo) {
        LogHelper.d("GM99PurchaseBusinessImpl","getThirdPaymentStatus activity="+activity+" purchaseInfo="+purchaseInfo);
        // Success stores open=true; a failure or a network error stores false, and an error is
        // also passed to PurchaseUtil.handleError.
        requestUtils.getThirdPaymentStatus(activity, purchaseInfo, new RequestResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                purchaseDao.setThirdPaymentOpen(activity, true);
            }


            @Override
            public void onFailure(int code, String msg) {
                purchaseDao.setThirdPaymentOpen(activity, false);
            }


            @Override
            public void onError(int code, String msg) {
                purchaseDao.setThirdPaymentOpen(activity, false);
                PurchaseUtil.handleError(purchaseInfo, code, msg);
            }
        });
    }

    @Override
    public void showChooseRechargeModeDialog(final Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback callback) {
        LogHelper.d("GM99PurchaseBusinessImpl","showChooseRechargeModeDialog activity="+activity+" purchaseInfo="+purchaseInfo+" callback="+callback);

        // Each of the three dialog choices ends the flow in its own way: Google Play billing,
        // failure with -1, or an interrupt followed by the recharge web page.
        GM99ThirdPaymentDialog popViewDialog = new GM99ThirdPaymentDialog(activity, new ThirdPaymentDialogListener() {

            @Override
            public void onGooglePlayPayment() {
                RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "google");
                // This value is later sent as channelSource when the order id is requested,
                // marking Google purchases chosen from this dialog.
                purchaseInfo.setChannelSource("thirdPage");
                googlePlayPurchase(activity,purchaseInfo);
            }

            @Override
            public void onCancel() {
                String cancelInfo = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_cancel_text"));
                notifyFailure(purchaseInfo,-1,cancelInfo,callback);
            }

            @Override
            public void onThridPayment() {
                String cancelInfo = activity.getString(ResourceUtils.getStringId(activity, "r1_thrid_payment_close"));
                // The caller is told the purchase was interrupted with code 20070 before the
                // recharge page opens, so the outcome is reported here rather than after the web
                // payment.
                notifyInterrupt(purchaseInfo, 20070,cancelInfo,callback);
                RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "third_part");

                Bundle bundle = new Bundle();
                // purchaseInfo travels to the RECHARGE URL builder as a Serializable under
                // "purchase_info".
                bundle.putSerializable("purchase_info", purchaseInfo);
                String url = WebViewLauncher.buildPassportUrl(activity, WebViewUtil.WebType.RECHARGE, bundle);
                WebViewLauncher.openWebView(activity,url);


            }
        });

        popViewDialog.show();
    }


    @Override
    public void getSDKOrderId(final Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails purchaseProductDetails, Bundle extras, final PurchaseCallback<OrderInfo> callback) {
        LogHelper.d("GM99PurchaseBusinessImpl","getSDKOrderId activity="+activity+" purchaseInfo="+purchaseInfo
                +" productDetails="+purchaseProductDetails
                +" ext="+extras+" listener="+callback);

        // OrderIdCallback wraps the caller's callback together with purchaseInfo and the product
        // details, so the base class handles the order id response.
        requestUtils.getSDKOrderId(activity, purchaseInfo, purchaseProductDetails, extras, new BasePurchaseBusinessImpl.OrderIdCallback(purchaseInfo, purchaseProductDetails, callback));
    }

    @Override
    public void deliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData purchase, Bundle extras,
                                     PurchaseCallback<DeliverResult> callback) {
        LogHelper.d("GM99PurchaseBusinessImpl","deliver activity="+activity+" purchaseInfo="+purchaseInfo+" storePurchaseData="+purchase
                    +" ext="+extras+" listener="+callback);

        // DeliverCallback adapts the StorePurchaseData result from requestUtils to the caller's
        // DeliverResult callback.
        requestUtils.requestServerDeliver(activity, purchaseInfo, purchase, extras, new BasePurchaseBusinessImpl.DeliverCallback(callback));

    }


    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchase, Bundle extras) {
        LogHelper.d("GM99PurchaseBusinessImpl","getDeliverParams purchaseInfo="+purchaseInfo+" storePurchaseData="+purchase
                +" ext="+extras);
        return requestUtils.getDeliverParams(purchaseInfo, purchase, extras);
    }

    @Override
    public Map<String, String> getDeliverParamsWithoutURL(OrderInfo orderInfo, StorePurchaseData purchase) {
        LogHelper.d("GM99PurchaseBusinessImpl","getDeliverParamsWithoutURL orderInfo="+orderInfo+" storePurchaseData="+purchase);
        // Rebuilds purchaseInfo from the order through the base class and passes no extras, then
        // drops "url" so only the request fields remain.
        Map<String, String> params = getDeliverParams(getPurchaseInfo(orderInfo), purchase, null);
        params.remove("url");
        return params;
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d("GM99PurchaseBusinessImpl","getDeliverURL platform="+platform);
        return requestUtils.getDeliverURL(platform);
    }

    @Override
    public String getPurchaseViewClassPath(){
        LogHelper.d("GM99PurchaseBusinessImpl","getPurchaseViewClassPath");
        // Returned as a fully qualified class name, so it has to stay in step with
        // GM99PurchaseView if that class is renamed or moved.
        return "com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView";
    }

}
