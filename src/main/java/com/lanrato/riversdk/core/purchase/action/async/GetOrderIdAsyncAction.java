/*
 * Requests an order id for the chain's product on a background task and lets the chain move on at
 * once instead of waiting for the answer. The request goes through the chain's purchase flow;
 * errors schedule further attempts limited by a shared atomic counter, and each retry carries a
 * "retry" extra with the current count. A successful reply stamps the order with the current time,
 * reports it to the listener, stores it as this action's result and calls finished. Failure and
 * cancel replies only notify the listener.
 */
package com.lanrato.riversdk.core.purchase.action.async;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ThreadUtils;
import com.lanrato.riversdk.core.purchase.action.Action;
import com.lanrato.riversdk.core.purchase.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 请求订单id事务
 */
public class GetOrderIdAsyncAction extends Action<Object, PurchaseResult<OrderInfo>> {
    public static final String ACTION_NAME = "GetOrderIdAsyncAction";
    /**
     * Bounds the counter checked in scheduleRetry and onError.
     */
    private static final int MAX_RETRY = 3;

    /**
     * Counts scheduled requests on this instance, including the first one; it is atomic because it
     * is read and updated from the background tasks.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);

    public GetOrderIdAsyncAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(Chain chain, final Object object) {
        LogHelper.i(ACTION_NAME, "getSDKOrderId productDetails:" + StringUtils.toLogString(object));
        final ActionChain realChain = (ActionChain) chain;
        // A new PurchaseProductDetails is built from the purchase action's details and shared by
        // the request and every retry.
        final PurchaseProductDetails productDetails = new PurchaseProductDetails(realChain.purchaseAction.getProductDetails());
        PurchaseListener listener = realChain.listener;
        // 获取订单开始
        if (listener != null) {
            listener.getOrderIdStart(realChain.purchaseInfo, productDetails);
        }

        try {
            // Only schedules the request; the result arrives later on the executor's thread.
            scheduleRetry(realChain.contextRef, realChain, productDetails, null);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.exception(ACTION_NAME, e);
            listener = realChain.listener;
            if (listener != null) {
                listener.getOrderIdEnd(20021, e.toString(), null);
            }
        }
        // Proceeds right after scheduling, whatever the request later returns, including after a
        // scheduling exception.
        realChain.proceed(object);

    }

    private void startOrderIdRequest(final WeakReference<Context> contextRef, final ActionChain realChain, final PurchaseProductDetails productDetails, Bundle extData) {
        Context context = contextRef == null ? null : contextRef.get();
        Activity activity = null;
        // A context that is not an Activity, or one that has been collected, is passed on as a
        // null activity.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        realChain.purchaseFlow.getOrderId(activity, realChain.purchaseInfo, productDetails, extData, new PurchaseCallback<OrderInfo>() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(ACTION_NAME, "getOrderIdAsync onFailure[" + productDetails.toString() + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                PurchaseListener listener = realChain.listener;
                if (listener != null) {
                    listener.getOrderIdEnd(20021, errorMsg, null);
                }
            }

            @Override
            public void onCancel() {
                LogHelper.i(ACTION_NAME, "getOrderIdAsync onCancel");
                PurchaseListener listener = realChain.listener;
                if (listener != null) {
                    listener.getOrderIdEnd(20021, "CANCEL", null);
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg, Map<String, Object> extData) {
                LogHelper.w(ACTION_NAME, "getOrderIdAsync onError code=" + statusCode + " msg=" + errorMsg + " retryTime=" + String.valueOf(retryCount));
                // Trace with MAX_RETRY 3: the first request sets the count to 1, errors raise it
                // to 2 and then 3, and the error seen at 3 sends 20020 and schedules a fourth
                // request (count 4); an error at 4 schedules nothing more.
                if (retryCount.get() == MAX_RETRY) {
                    PurchaseListener listener = realChain.listener;
                    if (listener != null) {
                        listener.getOrderIdEnd(20020, errorMsg, null);
                    }
                }
                retryWithMessage(contextRef, realChain, productDetails, errorMsg);
            }

            @Override
            public void onSuccess(OrderInfo orderInfo) {
                LogHelper.i(ACTION_NAME, "getOrderIdAsync onSuccess orderInfo=" + StringUtils.toLogString(orderInfo));
                long currentTime = System.currentTimeMillis();
                // createTime is stored as the current epoch milliseconds in string form.
                orderInfo.setCreateTime(String.valueOf(currentTime));
                PurchaseListener listener = realChain.listener;
                if (listener != null) {
                    listener.getOrderIdEnd(1, "SUCCESS", orderInfo);
                }
                setPurchaseResult(new PurchaseResult<>(1, 1, "SUCCESS", true, orderInfo));
                realChain.finished(ACTION_NAME, 1, 1, "SUCCESS", null);
            }
        });
    }

    private void scheduleRetry(final WeakReference<Context> contextRef, final ActionChain realChain, final PurchaseProductDetails productDetails, final Bundle extData) {
        // Stops once the count is above MAX_RETRY, so at most four requests are started in total.
        if (retryCount.get() > MAX_RETRY) {
            return;
        }
        retryCount.getAndIncrement();
        // Each attempt runs as a separate task on the ThreadUtils executor, so callbacks arrive
        // off the caller's thread.
        ThreadUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                startOrderIdRequest(contextRef, realChain, productDetails, extData);
            }
        });
    }

    private void retryWithMessage(final WeakReference<Context> contextRef, final ActionChain realChain, final PurchaseProductDetails productDetails, String messsage) {
        Bundle extData = new Bundle();
        // 标示当前正在重试
        extData.putString("retry", String.valueOf(retryCount.get()));
        scheduleRetry(contextRef, realChain, productDetails, extData);
    }

}
