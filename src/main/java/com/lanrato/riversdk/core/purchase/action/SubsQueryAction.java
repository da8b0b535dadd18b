/*
 * Resolves the product details for the chain's subscription product and passes them to the next
 * action through proceed. It checks the in-memory cache first, then queries the purchase handler,
 * retrying once after the first error or failure. If the retry also fails, it falls back to
 * details kept in storage and only ends the chain when none are found. Fresh results from the
 * handler are saved to the cache before proceeding, and every path reports a queryProductEnd to
 * the listener when one is set.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.utils.ProductDetailsCache;

import java.util.Map;

/**
 * 处理查询subs产品但标准流程
 * 成功，失败时返回
 */
public class SubsQueryAction extends Action<Object, PurchaseResult<PurchaseProductDetails>> {

    public static final String ACTION_NAME = "SubsQueryAction";

    /**
     * Counts failed queries for this instance; 0 allows one more query, and after the first
     * failure it is 1, which also shows up in logged and returned messages.
     */
    protected int retryTimes;

    public SubsQueryAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(Chain chain, Object object) {
        LogHelper.i(ACTION_NAME, "querySubsInventory params:" + StringUtils.toLogString(object));
        ActionChain realChain = (ActionChain) chain;
        PurchaseListener listener = realChain.listener;
        if (listener != null) {
            listener.queryProductStart(realChain.purchaseInfo.getProductId());
        }
        // 先读内存中的商品详情
        PurchaseProductDetails productDetails = ProductDetailsCache.getFromMemory(realChain.purchaseInfo.getProductId());
        if (productDetails != null) {
            if (listener != null) {
                listener.queryProductEnd(1, "SUCCESS", productDetails);
            }
            LogHelper.i(ACTION_NAME, "querySuccess get form memory productDetails=" + productDetails.toString());

            realChain.proceed(productDetails);
            return;
        }
        queryInventory(realChain);
    }

    /**
     * Called from run and again from onQueryFailure for the single retry; any exception thrown
     * while starting the query ends the chain through exceptionCallback with code 20011.
     */
    private void queryInventory(ActionChain realChain) {
        try {
            // 查询商品详情
            realChain.purchaseHandler.querySubsProductDetails(realChain.contextRef.get(), realChain.purchaseInfo.getProductId(), new PurchaseCallback<PurchaseProductDetails>() {
                @Override
                public void onCancel() {
                    LogHelper.w(ACTION_NAME, "subsQuery onCancel!!");
                    PurchaseListener listener = realChain.listener;
                    if (listener != null) {
                        listener.queryProductEnd(20011, "CANCEL", null);
                    }
                    // Cancel ends the chain with status -1 and does not retry or fall back to
                    // storage.
                    realChain.finished(ACTION_NAME, -1, -1, "CANCEL", null);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> params) {
                    String msg = new StringBuilder().append(errorMsg).append(" retryTimes=").append(retryTimes).toString();
                    LogHelper.w(ACTION_NAME, "querySubsInventory onError[" + realChain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + msg);
                    // Errors and failures share one path; the params map from onError is not
                    // passed on.
                    onQueryFailure(realChain, statusCode, errorMsg);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    String msg = new StringBuilder().append(errorMsg).append(" retryTimes=").append(retryTimes).toString();
                    LogHelper.w(ACTION_NAME, "querySubsInventory onFailure[" + realChain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + msg);
                    onQueryFailure(realChain, statusCode, errorMsg);
                }

                @Override
                public void onSuccess(PurchaseProductDetails productDetails) {
                    LogHelper.w(ACTION_NAME, "subsQuery onSuccess!!productDetails=" + StringUtils.toLogString(productDetails));
                    onQuerySuccess(realChain, productDetails);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            PurchaseListener listener = realChain.listener;
            if (listener != null) {
                listener.queryProductEnd(20011, e.toString(), null);
            }
            exceptionCallback(realChain.contextRef.get(), realChain, ACTION_NAME, 20011, e);
        }
    }

    /**
     * Trace: the first failure finds retryTimes 0, raises it to 1 and queries again; a second
     * failure finds 1 and goes on to the storage fallback below.
     */
    protected void onQueryFailure(ActionChain realChain, int statusCode, String errorMsg) {
        // 首次失败时重试一次
        if (retryTimes == 0) {
            ++retryTimes;
            LogHelper.i(ACTION_NAME, "subsQueryFailure retry again!!");
            queryInventory(realChain);
            return;
        }
        // After the retry fails, details stored earlier for the same product id are used in place
        // of a fresh query result.
        PurchaseProductDetails productDetails = ProductDetailsCache.getFromStorage(realChain.contextRef.get().getApplicationContext(),
                realChain.purchaseInfo.getProductId());
        PurchaseListener listener = realChain.listener;
        if (productDetails == null) {
            String msg = new StringBuilder().append("[ code = ").append(statusCode).append(" ] ").append(errorMsg).toString();
            LogHelper.w(ACTION_NAME, "querySubsInventory onError msg = " + msg);
            if (listener != null) {
                listener.queryProductEnd(20011, errorMsg, null);
            }
            // Ends with status 0 and the handler's status code; an errorMsg of "timeout" after one
            // retry becomes "timeout(1)".
            realChain.finished(ACTION_NAME, 0, statusCode,
                    new StringBuilder().append(errorMsg).append("(").append(retryTimes).append(")").toString(), null);
            return;
        }
        LogHelper.i(ACTION_NAME, "subsQueryFailure use cache productDetails=" + productDetails.toString());

        if (listener != null) {
            listener.queryProductEnd(1, "SUCCESS", productDetails);
        }
        // Stored details are reported as SUCCESS and passed on just like a fresh result.
        realChain.proceed(productDetails);
    }

    private void onQuerySuccess(ActionChain realChain, final PurchaseProductDetails productDetails) {
        PurchaseListener listener = realChain.listener;
        // A success callback carrying null is not retried and does not use the storage fallback;
        // it ends the chain with code 20011.
        if (productDetails == null) {
            String errorMsg = "query subs inventory error! productDetails is null";
            if (listener != null) {
                listener.queryProductEnd(20011, errorMsg, null);
            }
            LogHelper.w(ACTION_NAME, errorMsg);
            realChain.finished(ACTION_NAME, 0, 20011,
                    new StringBuilder().append(errorMsg).append("(").append(retryTimes).append(")").toString(), null);
            return;
        }

        if (listener != null) {
            listener.queryProductEnd(1, "SUCCESS", productDetails);
        }
        LogHelper.i(ACTION_NAME, "subsQuerySuccess retryTimes=" + retryTimes + " productDetails=" + productDetails.toString());
        // Saved under the same product id that the memory and storage lookups use, before the
        // details are handed to the next action.
        ProductDetailsCache.save(realChain.contextRef.get().getApplicationContext(), realChain.purchaseInfo.getProductId(), productDetails);
        realChain.proceed(productDetails);
    }

}
