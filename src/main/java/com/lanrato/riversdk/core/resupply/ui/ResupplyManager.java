/*
 * Tracks each purchase flow through PurchaseListener callbacks and replays undelivered purchases
 * to the payment server. The order is saved when its SDK order id arrives, and inAppPurchaseStart
 * remembers it so a failed store purchase can drop it. A paid purchase is saved; a successful
 * delivery removes both rows, while a failed one marks the purchase. resupply runs one pass on a
 * worker thread over every kept purchase, guarded by an atomic flag, then switches to the UI
 * thread to consume and notify. The DAO is shared state and stays null until init runs.
 */
package com.lanrato.riversdk.core.resupply.ui;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ThreadUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.business.PurchaseBusiness;
import com.lanrato.riversdk.core.purchase.business.PurchaseUtil;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.callback.ResupplyErrorCallback;
import com.lanrato.riversdk.core.resupply.dao.ResupplyDaoUtils;
import com.lanrato.riversdk.core.resupply.database.ResupplyDao;
import com.lanrato.riversdk.core.resupply.model.ResupplyInfo;
import com.lanrato.riversdk.core.resupply.model.ResupplyResult;
import com.lanrato.riversdk.core.resupply.task.RetryResupplyTask;
import com.lanrato.riversdk.functions.googleplay.handler.GooglePlayPurchaseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;


/**
 * Resupply: as a purchase runs, its order and its paid store purchase are kept, and dropped once
 * delivered. A resupply run delivers each purchase still kept (three tries each), drops the
 * delivered ones, consumes them when the purchase had not, and tells the player: delivered, or
 * refused by the payment server (with a way to customer service). Purchases the server could not
 * be reached for wait for the next run.
 */
public class ResupplyManager implements PurchaseListener {

    private static final String TAG = "ResupplyManager";
    /**
     * The instance is created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ResupplyManager INSTANCE = new ResupplyManager();

    private Context context;
    private ResupplyDao resupplyDao;
    private final AtomicBoolean running = new AtomicBoolean();
    /** The order whose store purchase flow is running. */
    private volatile OrderInfo purchasingOrder;

    public static ResupplyManager getInstance() {
        return INSTANCE;
    }

    /** Opens the store of orders and purchases for the application (again when it changed). */
    public synchronized void init(Context context) {
        // Application contexts are compared by identity; a repeat call with the same application
        // keeps the open DAO.
        if (resupplyDao == null || this.context != context.getApplicationContext()) {
            this.context = context.getApplicationContext();
            resupplyDao = new ResupplyDao(this.context);
        }
    }

    public void addOrder(OrderInfo orderInfo) {
        ResupplyDaoUtils.saveOrderInfo(resupplyDao, orderInfo);
    }

    @Override
    public void getOrderIdEnd(int code, String msg, OrderInfo orderInfo) {
        // Code 1 is the success code in each callback here; only an order that received its SDK
        // order id is kept.
        if (code == 1) {
            addOrder(orderInfo);
        }
    }

    @Override
    public void inAppPurchaseStart(OrderInfo orderInfo) {
        // The order is remembered so inAppPurchaseEnd can find the transaction id of an unpaid
        // flow; inAppPurchaseEnd clears it either way.
        purchasingOrder = orderInfo;
    }

    /** A paid purchase is kept until delivered; the order of a flow that ended unpaid is dropped. */
    @Override
    public void inAppPurchaseEnd(int code, String msg, StorePurchaseData purchase) {
        if (code == 1) {
            ResupplyDaoUtils.savePurchaseData(resupplyDao, purchase);
        } else if (purchasingOrder != null) {
            ResupplyDaoUtils.deleteByTransId(resupplyDao, purchasingOrder.getTransId());
        }
        purchasingOrder = null;
    }

    @Override
    public void deliverEnd(int code, String msg, StorePurchaseData purchase) {
        // Without purchase data there is no store order id to key on, so nothing changes.
        if (purchase == null) {
            return;
        }
        if (code == 1) {
            remove(purchase);
        } else {
            // The purchase row stays, so the next resupply run tries to deliver it again.
            ResupplyDaoUtils.updateStatusByGpOrderId(resupplyDao, purchase.getOrderId(), ResupplyDao.STATUS_DELIVER_FAILED);
        }
    }

    @Override
    public void consumeEnd(int code, String msg, StorePurchaseData purchase) {
        if (code == 1 && purchase != null && resupplyDao != null) {
            // Marking the row consumed makes consume skip this purchase if a later resupply run
            // delivers it.
            resupplyDao.updateConsumeStatus(purchase.getOrderId(), 1);
        }
    }

    private void remove(StorePurchaseData purchase) {
        // The order is found through the SDK order id the purchase carries as its payload. With no
        // DAO yet, there is nothing to look up.
        OrderInfo orderInfo = resupplyDao == null ? null : resupplyDao.findOrderInfoByOrderId(purchase.getDeveloperPayload());
        ResupplyDaoUtils.removeByGoogleOrderId(resupplyDao, purchase.getOrderId());
        if (orderInfo != null) {
            ResupplyDaoUtils.deleteByTransId(resupplyDao, orderInfo.getTransId());
        }
    }

    /** Starts a resupply run on a background thread, unless one is running. */
    public void resupply(final Activity activity, final PurchaseBusiness business) {
        init(activity);
        // Only the caller that flips the flag from false to true starts a run; any other caller
        // returns at once while a run is in progress.
        if (!running.compareAndSet(false, true)) {
            return;
        }
        ThreadUtils.getInstance().execute(() -> {
            try {
                run(activity, business);
            } catch (Exception e) {
                LogHelper.exception(TAG, e);
            } finally {
                // The flag is cleared in finally, so an exception during a run doesn't block every
                // later run.
                running.set(false);
            }
        });
    }

    private void run(final Activity activity, final PurchaseBusiness business) {
        final List<StorePurchaseData> delivered = new ArrayList<>();
        int refused = 0;
        for (StorePurchaseData purchase : resupplyDao.findPurchases()) {
            // The order is matched first by the SDK order id in the payload. If nothing matches,
            // the latest order of the same product made no later than the purchase time is used
            // instead.
            OrderInfo orderInfo = resupplyDao.findOrderInfoByOrderId(purchase.getDeveloperPayload());
            if (orderInfo == null) {
                orderInfo = ResupplyDaoUtils.findOrderInfo(resupplyDao, purchase.getProductId(),
                        String.valueOf(purchase.getPurchaseTime()));
            }
            // orderInfo may still be null here, and it is passed into ResupplyInfo as is.
            ResupplyResult result = new RetryResupplyTask(purchase.getOrderId(),
                    new ResupplyInfo(orderInfo, purchase)).execute(business);
            LogHelper.i(TAG, "resupply " + purchase.getOrderId() + " code=" + result.getCode() + " msg=" + result.getMessage());
            // No result means the server couldn't be reached; the purchase stays stored with its
            // state unchanged.
            if (!result.hasResult()) {
                continue;
            }
            // A result of 1 means delivered; any other answer counts as refused.
            if (result.getResult().optInt("result") == 1) {
                remove(purchase);
                PurchaseUtil.handleDeliverResult(result.getResult().optJSONObject("data"));
                delivered.add(purchase);
            } else {
                refused++;
                // The purchase is marked refused but kept in the table, so findPurchases returns
                // it on the next run too.
                ResupplyDaoUtils.updateStatusByGpOrderId(resupplyDao, purchase.getOrderId(), ResupplyDao.STATUS_REFUSED);
            }
        }
        // The count is copied into a final local so the UI lambda can read it.
        final int refusedCount = refused;
        // The purchases delivered and the refusal count collected on the worker thread are handed
        // to the UI thread after the loop, where consumption and the notices run.
        ThreadUtils.getInstance().runOnUiThread(() -> {
            consume(delivered);
            if (!delivered.isEmpty()) {
                ResupplyDialogs.showPurchaseResupplyAsync(activity, new NoticeCallback());
            }
            if (refusedCount > 0) {
                ResupplyDialogs.showContactServiceAsync(activity, new NoticeCallback() {
                    @Override
                    public void onConfirm() {
                        business.contactCS(activity);
                    }
                });
            }
        });
    }

    /** Consumes the delivered purchases the purchase flow had not consumed. */
    private void consume(List<StorePurchaseData> delivered) {
        final List<StorePurchaseData> purchases = new ArrayList<>();
        for (StorePurchaseData purchase : delivered) {
            // consumeStatus here is the value read from the row at the start of the run.
            if (purchase.getConsumeStatus() != 1) {
                purchases.add(purchase);
            }
        }
        if (purchases.isEmpty()) {
            return;
        }
        // This handler is separate from the purchase screen's. It is initialised here and released
        // after consumption succeeds, or in Result on failure, error or cancel.
        final PurchaseHandler handler = new GooglePlayPurchaseHandler();
        handler.init(context, PlatformInfo.getPlatform().get(PlatformInfo.Platform.GOOGLEPLAY), new Result<Integer>(handler) {
            @Override
            public void onSuccess(Integer code) {
                handler.consumePurchases(context, purchases, new Result<Map<String, Object>>(handler) {
                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        LogHelper.i(TAG, "resupply consumed " + result.get(PurchaseHandler.CONSUME_SUCCESS_LIST));
                        handler.release();
                    }
                });
            }
        });
    }

    /** A store answer of the consumption; anything but success is logged and the store let go. */
    private abstract static class Result<T> implements PurchaseCallback<T> {
        private final PurchaseHandler handler;

        Result(PurchaseHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            LogHelper.w(TAG, "resupply consume failed code=" + errorCode + " msg=" + errorMsg);
            handler.release();
        }

        @Override
        public void onError(int errorCode, String errorMsg, Map<String, Object> extParams) {
            onFailure(errorCode, errorMsg);
        }

        @Override
        public void onCancel() {
            // A cancellation is logged as code -1 and then handled like any other failure.
            onFailure(-1, "CANCEL");
        }
    }

    /**
     * Used for notices that need no action; the refused notice overrides onConfirm to open
     * customer service.
     */
    private static class NoticeCallback extends ResupplyErrorCallback {
        @Override
        public void onConfirm() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(Exception e) {
            LogHelper.exception(TAG, e);
        }
    }
}
