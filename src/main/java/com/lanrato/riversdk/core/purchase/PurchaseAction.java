package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.listener.PurchaseEndListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One purchase the game asked for, with what its chain needs: the publisher flow, the callback
 * of the outcome, the step listener and the screen it runs in. Pending purchases are kept by
 * transaction id until their screen takes them.
 */
public class PurchaseAction {

    /**
     * Keyed by transaction id. An entry stays until remove is called, and put with the same id
     * replaces the earlier action.
     */
    private static final Map<String, PurchaseAction> PENDING = new ConcurrentHashMap<>();

    private final PurchaseInfo purchaseInfo;
    private final PurchaseFlow purchaseFlow;
    private final PurchaseCallback callback;
    private PurchaseListener listener;
    private PurchaseEndListener purchaseView;
    private PurchaseProductDetails productDetails;
    /**
     * Volatile so a cancel on one thread is seen by chain steps running on another.
     */
    private volatile boolean cancelled;

    public PurchaseAction(PurchaseInfo purchaseInfo, PurchaseFlow purchaseFlow, PurchaseCallback callback) {
        this.purchaseInfo = purchaseInfo;
        this.purchaseFlow = purchaseFlow;
        this.callback = callback;
    }

    public static void put(PurchaseAction action) {
        // The transaction id must not be null: ConcurrentHashMap rejects null keys with
        // NullPointerException.
        PENDING.put(action.purchaseInfo.getTransId(), action);
    }

    public static PurchaseAction get(String transId) {
        // Checked because ConcurrentHashMap.get(null) throws.
        return transId == null ? null : PENDING.get(transId);
    }

    public static void remove(PurchaseAction action) {
        // Removes whatever action holds this id, even one that replaced this one.
        PENDING.remove(action.purchaseInfo.getTransId());
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public PurchaseFlow getPurchaseFlow() {
        return purchaseFlow;
    }

    public PurchaseCallback getCallback() {
        return callback;
    }

    public PurchaseListener getListener() {
        return listener;
    }

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    public PurchaseEndListener getPurchaseView() {
        return purchaseView;
    }

    public void setPurchaseView(PurchaseEndListener purchaseView) {
        this.purchaseView = purchaseView;
    }

    public PurchaseProductDetails getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(PurchaseProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    /** The user left the purchase; the chain stops before its next cancelable step. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
