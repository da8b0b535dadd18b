/*
 * Base of a platform's purchase business that connects the game's purchase request to the purchase
 * chain and answers the game. startPurchase copies the game's bundle, adds the user, login account
 * and a fresh transaction id, builds the PurchaseInfo, stores the game's callback under it, and
 * hands off to the subclass's purchase. For Google Play, googlePlayPurchase registers a
 * PurchaseAction with this object as publisher flow and a GameCallback for the outcome, then opens
 * GooglePlayV3Activity. Every answer to the game, success or failure, removes the stored callback;
 * the PurchaseFlow methods forward to the subclass's abstract order and delivery hooks.
 */
package com.lanrato.riversdk.core.purchase.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.RequestResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.factory.OrderInfoFactory;
import com.lanrato.riversdk.core.purchase.model.DeliverResult;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.ui.ResupplyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The purchase common to the platforms: the game's callback kept per purchase, the Google Play
 * purchase screen, the answers to the game, and the publisher flow (order id, delivery) that the
 * purchase chain and resupply call.
 */
public abstract class BasePurchaseBusinessImpl implements PurchaseBusiness {

    private static final String TAG = "BasePurchaseBusiness";
    /**
     * Intent extras that give GooglePlayV3Activity the view class and the purchase's transaction
     * id.
     */
    public static final String EXTRA_VIEW_CLASS = "IVIEW_CLASS_PATH";
    public static final String EXTRA_TRANS_ID = "TRANS_ID";
    /** Status of the game's callback: paid and delivered, failed, or left for another page. */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILURE = 0;
    public static final int STATUS_INTERRUPT = 2;

    protected final PurchaseDao purchaseDao = new PurchaseDao();
    /**
     * Set by subclasses; reportServerInfo needs it non-null.
     */
    protected BasePurchaseRequestUtils requestUtils;
    /**
     * The game's callback per purchase, added in startPurchase and removed when the purchase is
     * answered.
     */
    private final Map<PurchaseInfo, SDKCallback> callbacks = new ConcurrentHashMap<>();

    @Override
    public void init(Context context) {
        // Starts the resupply manager, which reportServerInfo later asks to resupply.
        ResupplyManager.getInstance().init(context);
    }

    @Override
    public void startPurchase(Activity activity, Bundle purchaseParams, SDKCallback callback) {
        // Works on a copy, so the added keys stay out of the caller's bundle.
        Bundle bundle = new Bundle(purchaseParams);
        bundle.putString("userId", UserInformation.getInstance().getUserId());
        bundle.putString("loginAccount", UserInformation.getInstance().getLoginAccount());
        // A random UUID without dashes, 32 hex characters, identifies this purchase;
        // PurchaseAction and the purchase screen find it by this id.
        bundle.putString("transId", UUID.randomUUID().toString().replace("-", ""));
        PurchaseInfo purchaseInfo = PurchaseInfo.fromBundle(bundle);
        // ConcurrentHashMap rejects null values, so a purchase with no callback stores nothing and
        // no one gets its answer.
        if (callback != null) {
            callbacks.put(purchaseInfo, callback);
        }
        purchase(activity, purchaseInfo, callback);
    }

    public abstract void purchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback);

    public abstract void getThirdPaymentStatus(Activity activity, PurchaseInfo purchaseInfo);

    public abstract void showChooseRechargeModeDialog(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback);

    public abstract void getSDKOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails,
                                       Bundle extras, PurchaseCallback<OrderInfo> callback);

    public abstract Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchase, Bundle extras);

    /**
     * Backs buildDeliverParams, the delivery fields for a stored order.
     */
    public abstract Map<String, String> getDeliverParamsWithoutURL(OrderInfo orderInfo, StorePurchaseData purchase);

    public abstract String getDeliverURL(PlatformInfo.Platform platform);

    /** Class of the purchase screen's view, made by GooglePlayV3Activity. */
    public abstract String getPurchaseViewClassPath();

    /**
     * getOrderId, buildDeliverParams and getDeliverUrl implement PurchaseFlow by forwarding to the
     * subclass's hooks; deliver is left to the subclass.
     */
    @Override
    public void getOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails,
                           Bundle extras, PurchaseCallback<OrderInfo> callback) {
        getSDKOrderId(activity, purchaseInfo, productDetails, extras, callback);
    }

    @Override
    public Map<String, String> buildDeliverParams(OrderInfo orderInfo, StorePurchaseData purchase) {
        return getDeliverParamsWithoutURL(orderInfo, purchase);
    }

    @Override
    public String getDeliverUrl(PlatformInfo.Platform platform) {
        return getDeliverURL(platform);
    }

    @Override
    public void reportServerInfo(final Activity activity, String serverId, String roleId, String roleName,
                                 final PurchaseBusiness resupplyBusiness) {
        // The report's outcome is only logged; resupply starts right after the request is issued,
        // without waiting for it.
        requestUtils.reportServerInfo(activity, serverId, roleId, roleName, new RequestResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                LogHelper.i(TAG, "report server info success");
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "report server info error: " + errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "report server info failed: " + errorMsg);
            }
        });
        // Resupply runs with resupplyBusiness, not with this object.
        ResupplyManager.getInstance().resupply(activity, resupplyBusiness);
    }

    /** Tracks that the game asked for the purchase. */
    protected void record(Activity activity, PurchaseInfo purchaseInfo) {
        LogHelper.i(TAG, "record purchase " + purchaseInfo);
        RiverDataMonitor.getInstance().trackCallPurchase(purchaseInfo);
    }

    /**
     * Runs the purchase on Google Play in GooglePlayV3Activity, whose view takes the purchase by
     * its transaction id.
     */
    protected void googlePlayPurchase(Activity activity, PurchaseInfo purchaseInfo) {
        LogHelper.i(TAG, "googlePlayPurchase " + purchaseInfo);
        // GameCallback keeps the application context, which, unlike the activity, stays valid
        // while the action waits in the static pending map.
        PurchaseAction action = new PurchaseAction(purchaseInfo, this,
                new GameCallback(activity.getApplicationContext(), purchaseInfo));
        // ResupplyManager receives the chain's step events.
        action.setListener(ResupplyManager.getInstance());
        // Registered before the screen starts, so the screen can look it up by transaction id as
        // soon as it is created.
        PurchaseAction.put(action);
        Intent intent = new Intent(activity, GooglePlayV3Activity.class);
        // The view class path lets the shared purchase screen build this platform's view.
        intent.putExtra(EXTRA_VIEW_CLASS, getPurchaseViewClassPath());
        intent.putExtra(EXTRA_TRANS_ID, purchaseInfo.getTransId());
        activity.startActivity(intent);
    }

    protected void notifyFailure(PurchaseInfo purchaseInfo, int code, String msg, SDKCallback callback) {
        // Failures are tracked as Google Play whatever the platform.
        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, PlatformInfo.Platform.GOOGLEPLAY, code, msg);
        answer(purchaseInfo, STATUS_FAILURE, code, msg, callback);
    }

    /** The purchase goes on outside the SDK (another page); the game hears it ended here. */
    protected void notifyInterrupt(PurchaseInfo purchaseInfo, int code, String msg, SDKCallback callback) {
        answer(purchaseInfo, STATUS_INTERRUPT, code, msg, callback);
    }

    private void answer(PurchaseInfo purchaseInfo, int status, int code, String msg, SDKCallback callback) {
        // Removed even when callback is null, so the map entry goes away on every answer.
        callbacks.remove(purchaseInfo);
        if (callback != null) {
            // Example: failure code 5 with msg "x" answers status 0 with errorCode "5", msg "x"
            // and the product id.
            Map<String, String> params = new HashMap<>();
            params.put("errorCode", String.valueOf(code));
            params.put("msg", msg);
            params.put("productId", purchaseInfo.getProductId());
            callback.onResult(status, params);
        }
    }

    protected PurchaseInfo getPurchaseInfo(OrderInfo orderInfo) {
        // Round-trips the order through its bundle form to rebuild the purchase info.
        return PurchaseInfo.fromBundle(orderInfo.toBundle());
    }

    /** The purchase chain's outcome, answered to the game's callback of the purchase. */
    private class GameCallback implements PurchaseCallback<Object> {
        private final Context context;
        private final PurchaseInfo purchaseInfo;

        GameCallback(Context context, PurchaseInfo purchaseInfo) {
            this.context = context;
            this.purchaseInfo = purchaseInfo;
        }

        @Override
        public void onSuccess(Object data) {
            // remove both fetches the callback and clears the entry; a purchase with no stored
            // callback gets no answer.
            SDKCallback callback = callbacks.remove(purchaseInfo);
            // Order ids come from a Bundle result under SDK_ORDER_ID and CO_ORDER_ID; any other
            // result gives null ids.
            Bundle ids = data instanceof Bundle ? (Bundle) data : new Bundle();
            Map<String, String> params = new HashMap<>();
            params.put("productId", purchaseInfo.getProductId());
            params.put("transId", purchaseInfo.getTransId());
            params.put("orderId", ids.getString("SDK_ORDER_ID"));
            params.put("storeOrderId", ids.getString("CO_ORDER_ID"));
            if (callback != null) {
                callback.onResult(STATUS_SUCCESS, params);
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // get, not remove: the answer behind notifyFailure removes the entry itself.
            notifyFailure(purchaseInfo, errorCode, errorMsg, callbacks.get(purchaseInfo));
        }

        @Override
        public void onError(int errorCode, String errorMsg, Map<String, Object> extParams) {
            // Copies extParams so the added errorCode and msg leave the chain's map unchanged;
            // null starts from an empty map.
            Map<String, Object> report = extParams == null ? new HashMap<String, Object>() : new HashMap<>(extParams);
            report.put("errorCode", String.valueOf(errorCode));
            report.put("msg", errorMsg);
            RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, PlatformInfo.Platform.GOOGLEPLAY, report);
            answer(purchaseInfo, STATUS_FAILURE, errorCode, errorMsg, callbacks.get(purchaseInfo));
        }

        @Override
        public void onCancel() {
            // A cancel is answered as failure with code -1 and the localized cancel text, not as
            // STATUS_INTERRUPT.
            notifyFailure(purchaseInfo, -1, ResourceUtils.getString(context, "a1_sdk_cancel_text"),
                    callbacks.get(purchaseInfo));
        }
    }

    /** The payment server's order id for the purchase, as the order the store is asked to charge. */
    public static class OrderIdCallback implements RequestResultCallback<String> {
        private final PurchaseInfo purchaseInfo;
        private final PurchaseProductDetails productDetails;
        private final PurchaseCallback<OrderInfo> callback;

        public OrderIdCallback(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails,
                               PurchaseCallback<OrderInfo> callback) {
            this.purchaseInfo = purchaseInfo;
            this.productDetails = productDetails;
            this.callback = callback;
        }

        @Override
        public void onSuccess(int statusCode, String orderId) {
            // An empty order id turns a successful request into onFailure with the same status
            // code.
            if (StringUtils.isEmpty(orderId)) {
                callback.onFailure(statusCode, "the server gave no order id");
            } else {
                // OrderInfoFactory combines the order id with the purchase and the store's product
                // details.
                callback.onSuccess(OrderInfoFactory.create(orderId, purchaseInfo, productDetails));
            }
        }

        @Override
        public void onError(int statusCode, String errorMsg) {
            // Server errors map to onError without extra params; failures map to onFailure.
            callback.onError(statusCode, errorMsg, null);
        }

        @Override
        public void onFailure(int statusCode, String errorMsg) {
            callback.onFailure(statusCode, errorMsg);
        }
    }

    /** The payment server's delivery of the purchase. */
    public static class DeliverCallback implements RequestResultCallback<StorePurchaseData> {
        private final PurchaseCallback<DeliverResult> callback;

        public DeliverCallback(PurchaseCallback<DeliverResult> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(int statusCode, StorePurchaseData purchase) {
            // Any success is answered as success wrapping the purchase; the status code is
            // dropped.
            callback.onSuccess(new DeliverResult(purchase));
        }

        @Override
        public void onError(int statusCode, String errorMsg) {
            // Same error mapping as OrderIdCallback.
            callback.onError(statusCode, errorMsg, null);
        }

        @Override
        public void onFailure(int statusCode, String errorMsg) {
            callback.onFailure(statusCode, errorMsg);
        }
    }
}
