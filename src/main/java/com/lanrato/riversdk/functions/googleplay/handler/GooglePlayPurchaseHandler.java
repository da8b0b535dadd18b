/*
 * Connects the SDK's purchase interface to Google Play Billing. init must run first because it
 * creates the client every other call uses. Product details are queried and cached by product id,
 * and launching a purchase needs that cached entry. The store reports a purchase later through
 * onPurchasesUpdated, which answers the single stored purchase callback. Paid purchases can then
 * be listed and consumed one at a time or as a batch, and release ends the connection.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The store on Google Play Billing. The purchase flow carries the SDK order id as the obfuscated
 * account id; only a purchased (paid) purchase counts as success.
 */
public class GooglePlayPurchaseHandler implements PurchaseHandler, PurchasesUpdatedListener {

    private static final String TAG = "GooglePlayPurchaseHandler";
    /**
     * Shortened success code, also the value init passes to onSuccess.
     */
    private static final int OK = BillingClient.BillingResponseCode.OK;

    private BillingClient client;
    /**
     * Filled by queryDetails under the id the caller asked for, and read by launch. A new query of
     * the same id replaces its entry.
     */
    private final Map<String, ProductDetails> productDetails = new ConcurrentHashMap<>();
    /**
     * Callback of the purchase flow in progress. Only one is kept, so a later launch replaces an
     * earlier one's callback.
     */
    private PurchaseCallback<StorePurchaseData> purchaseCallback;

    @Override
    public void init(Context context, PlatformInfo.PlatformConfig config, final PurchaseCallback<Integer> callback) {
        // A ready client reports success at once. An existing client that is not ready is replaced
        // by a new one.
        if (client != null && client.isReady()) {
            callback.onSuccess(OK);
            return;
        }
        // setListener(this) sends every purchase update of this client to onPurchasesUpdated.
        client = BillingClient.newBuilder(context.getApplicationContext()).setListener(this)
                .enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == OK) {
                    callback.onSuccess(OK);
                } else {
                    callback.onFailure(result.getResponseCode(), result.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection is only logged: nothing reconnects and no callback is
                // called.
                LogHelper.w(TAG, "billing service disconnected");
            }
        });
    }

    @Override
    public void queryProductDetails(Context context, String productId, PurchaseCallback<PurchaseProductDetails> callback) {
        queryDetails(productId, BillingClient.ProductType.INAPP, callback);
    }

    @Override
    public void querySubsProductDetails(Context context, String productId, PurchaseCallback<PurchaseProductDetails> callback) {
        queryDetails(productId, BillingClient.ProductType.SUBS, callback);
    }

    private void queryDetails(final String productId, String type, final PurchaseCallback<PurchaseProductDetails> callback) {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId).setProductType(type).build();
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product)).build(), (result, list) -> {
            // A store error goes to onError. A successful query with no product goes to onFailure
            // with ITEM_UNAVAILABLE.
            if (result.getResponseCode() != OK) {
                callback.onError(result.getResponseCode(), result.getDebugMessage(), null);
            } else if (list == null || list.isEmpty()) {
                callback.onFailure(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "no product " + productId);
            } else {
                // Only the first returned details are used and cached.
                ProductDetails details = list.get(0);
                productDetails.put(productId, details);
                callback.onSuccess(toProductDetails(details));
            }
        });
    }

    private static PurchaseProductDetails toProductDetails(ProductDetails details) {
        long micros;
        String currency;
        // The one-time offer price is used when there is one; otherwise the first pricing phase of
        // the first subscription offer. Prices are in micros, so 0.99 becomes "990000".
        if (details.getOneTimePurchaseOfferDetails() != null) {
            micros = details.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
            currency = details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        } else {
            ProductDetails.PricingPhase phase = details.getSubscriptionOfferDetails().get(0)
                    .getPricingPhases().getPricingPhaseList().get(0);
            micros = phase.getPriceAmountMicros();
            currency = phase.getPriceCurrencyCode();
        }
        return new PurchaseProductDetails(details.getProductId(), String.valueOf(micros), currency);
    }

    @Override
    public void launchPurchase(Activity activity, OrderInfo orderInfo, PurchaseCallback<StorePurchaseData> callback) {
        launch(activity, orderInfo, false, callback);
    }

    @Override
    public void launchSubsPurchaseFlow(Activity activity, OrderInfo orderInfo, PurchaseCallback<StorePurchaseData> callback) {
        launch(activity, orderInfo, true, callback);
    }

    private void launch(Activity activity, OrderInfo orderInfo, boolean subs, PurchaseCallback<StorePurchaseData> callback) {
        ProductDetails details = productDetails.get(orderInfo.getProductId());
        // The store is not contacted when the product has not been queried before.
        if (details == null) {
            callback.onFailure(BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                    "product details of " + orderInfo.getProductId() + " not queried");
            return;
        }
        BillingFlowParams.ProductDetailsParams.Builder product = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details);
        if (subs) {
            // Subscriptions need an offer token; the first offer's token is used.
            product.setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(product.build()))
                .setObfuscatedAccountId(orderInfo.getOrderId())
                .build();
        // The result arrives later in onPurchasesUpdated, so the callback is stored first. If the
        // launch fails at once, it is cleared and answered here, so it never gets a second answer.
        purchaseCallback = callback;
        BillingResult result = client.launchBillingFlow(activity, params);
        if (result.getResponseCode() != OK) {
            purchaseCallback = null;
            callback.onFailure(result.getResponseCode(), result.getDebugMessage());
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // The callback is taken and cleared before anything else, so each flow is answered at most
        // once. Updates with no waiting flow are only logged.
        PurchaseCallback<StorePurchaseData> callback = purchaseCallback;
        purchaseCallback = null;
        if (callback == null) {
            LogHelper.w(TAG, "purchase update without a purchase flow, code=" + result.getResponseCode());
            return;
        }
        int code = result.getResponseCode();
        // The checks run in this order: cancel, store error, empty list, then a first purchase
        // that is not PURCHASED, such as a pending one. Only the first purchase is examined.
        if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            callback.onCancel();
        } else if (code != OK) {
            callback.onFailure(code, result.getDebugMessage());
        } else if (purchases == null || purchases.isEmpty()) {
            callback.onFailure(BillingClient.BillingResponseCode.ERROR, "no purchase");
        } else if (purchases.get(0).getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            callback.onFailure(BillingClient.BillingResponseCode.ERROR, "purchase not paid");
        } else {
            try {
                callback.onSuccess(toStorePurchase(purchases.get(0)));
            } catch (Exception e) {
                // A failure while building the purchase data is reported as an error, not as a
                // failure.
                callback.onError(BillingClient.BillingResponseCode.ERROR, e.toString(), null);
            }
        }
    }

    private static StorePurchaseData toStorePurchase(Purchase purchase) throws Exception {
        // Keeps the purchase's raw JSON and signature, tagged as a Google Play purchase.
        return new StorePurchaseData(PlatformInfo.Platform.GOOGLEPLAY, purchase.getOriginalJson(), purchase.getSignature());
    }

    @Override
    public void queryPurchases(Context context, String productId, final PurchaseCallback<List<StorePurchaseData>> callback) {
        // Lists in-app purchases only.
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build(), (result, purchases) -> {
            if (result.getResponseCode() != OK) {
                callback.onError(result.getResponseCode(), result.getDebugMessage(), null);
                return;
            }
            List<StorePurchaseData> list = new ArrayList<>();
            try {
                for (Purchase purchase : purchases) {
                    // Purchases that are not PURCHASED are dropped. One conversion failure aborts
                    // the whole list with onError.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        list.add(toStorePurchase(purchase));
                    }
                }
            } catch (Exception e) {
                callback.onError(BillingClient.BillingResponseCode.ERROR, e.toString(), null);
                return;
            }
            callback.onSuccess(list);
        });
    }

    @Override
    public void consumePurchase(Context context, final StorePurchaseData purchase, final PurchaseCallback<StorePurchaseData> callback) {
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                (result, token) -> {
                    if (result.getResponseCode() == OK) {
                        // Success hands back the same purchase object the caller passed in.
                        callback.onSuccess(purchase);
                    } else {
                        callback.onFailure(result.getResponseCode(), result.getDebugMessage());
                    }
                });
    }

    @Override
    public void consumePurchases(Context context, final List<StorePurchaseData> purchases,
                                 final PurchaseCallback<Map<String, Object>> callback) {
        // Consume answers may come back in any order; these collect them until all have answered.
        final List<StorePurchaseData> consumed = new ArrayList<>();
        final Map<StorePurchaseData, PurchaseResult> failed = new HashMap<>();
        for (final StorePurchaseData purchase : purchases) {
            consumePurchase(context, purchase, new PurchaseCallback<StorePurchaseData>() {
                @Override
                public void onSuccess(StorePurchaseData data) {
                    consumed.add(purchase);
                    done();
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    failed.put(purchase, new PurchaseResult<>(0, errorCode, errorMsg, false, purchase));
                    done();
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> extParams) {
                    // Errors and cancels are counted as failures, so each purchase lands in
                    // exactly one collection.
                    onFailure(errorCode, errorMsg);
                }

                @Override
                public void onCancel() {
                    onFailure(BillingClient.BillingResponseCode.USER_CANCELED, "CANCEL");
                }

                private void done() {
                    // Reports once every purchase has answered. For example, 2 consumed plus 1
                    // failed out of 3 gives 3 == 3. The batch goes to onSuccess even if all of
                    // them failed.
                    if (consumed.size() + failed.size() == purchases.size()) {
                        Map<String, Object> result = new HashMap<>();
                        result.put(CONSUME_SUCCESS_LIST, consumed);
                        result.put(CONSUME_FAIL_MAP, failed);
                        callback.onSuccess(result);
                    }
                }
            });
        }
    }

    @Override
    public void release() {
        // client is null if init never ran.
        if (client != null) {
            client.endConnection();
        }
    }
}
