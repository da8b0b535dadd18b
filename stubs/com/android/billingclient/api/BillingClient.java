// Stand-in for Google Play Billing's client (which can't be had here), over StoreStandIn. Every
// answer reaches its listener on the main thread, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String packageName;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context.getPackageName();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * This stub reports OK at once and makes isReady true before the callback. The real client
     * binds to the Play service and can answer with an error code.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = StoreStandIn.catalog.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        main.post(() -> l.onProductDetailsResponse(result(ready ? BillingResponseCode.OK : BillingResponseCode.ERROR, ""), found));
    }

    /** The flow's outcome goes to the PurchasesUpdatedListener: paid, or cancelled by the user. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored, no purchase screen is shown, only the first product counts, and
        // StoreStandIn.pay decides the outcome at once. The real client opens Google Play's
        // purchase screen over the activity.
        if (!ready || params.productDetailsParamsList == null || params.productDetailsParamsList.isEmpty()) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "client not ready or no product");
        }
        ProductDetails product = params.productDetailsParamsList.get(0).productDetails;
        try {
            final Purchase purchase = StoreStandIn.pay(packageName, product, params.obfuscatedAccountId);
            main.post(() -> {
                if (purchase == null) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "user did not pay"), null);
                } else {
                    List<Purchase> list = new ArrayList<>();
                    list.add(purchase);
                    listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), list);
                }
            });
            return result(BillingResponseCode.OK, "");
        } catch (Exception e) {
            return result(BillingResponseCode.ERROR, e.toString());
        }
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
        final List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : StoreStandIn.owned) {
            ProductDetails details = StoreStandIn.catalog.get(purchase.getProducts().get(0));
            if (details == null || details.getProductType().equals(params.productType)) {
                found.add(purchase);
            }
        }
        main.post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        Purchase match = null;
        for (Purchase purchase : StoreStandIn.owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                match = purchase;
            }
        }
        if (match != null) {
            StoreStandIn.owned.remove(match);
            StoreStandIn.consumed.add(match);
        }
        final int code = match == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK;
        main.post(() -> l.onConsumeResponse(result(code, ""), params.purchaseToken));
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This is an empty body here; the real builder's build() throws when pending purchases
         * were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
