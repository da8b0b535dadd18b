/*
 * Runs the purchase flow as a chain of actions and keeps per-purchase state in two static maps
 * keyed by purchaseInfo: the order from GetOrderIdAction and the store purchase from the in-app or
 * subscription purchase step. When the purchase query finds existing purchases, a
 * ConsumeListAction is inserted so they are handled before the flow continues. Errors and failures
 * from the query, consume and (errors only) deliver steps, and a cancel of the consume list,
 * continue with the previous action's params instead of ending the flow. Success, error, failure
 * and cancel all remove this purchase's cached entries. Success and error also report product id,
 * SDK transaction id, SDK order id and store order id.
 */
package com.lanrato.riversdk.core.purchase.chain;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.action.Action;
import com.lanrato.riversdk.core.purchase.action.ConsumeListAction;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 购买流程-ActionChain
 */
public class PurchaseActionChain extends ActionChain {
    private final static String TAG = "PurchaseActionChain";

    //------------临时对象集合------------
    protected final static Map<PurchaseInfo, OrderInfo> pendingPurchaseInfos = new ConcurrentHashMap<>();
    /**
     * Both maps are static, so they are shared by every chain instance. Entries live from the
     * caching step until handleSuccess, notifyError, notifyFailure or notifyCancel removes them.
     * ConcurrentHashMap rejects null keys and values, so a null purchaseInfo or null step data
     * makes put throw NullPointerException.
     */
    protected final static Map<PurchaseInfo, StorePurchaseData> pendingStorePurchases = new ConcurrentHashMap<>();
    //------------临时对象集合------------

    public PurchaseActionChain(Context context, List<Action> actions, int stepIndex,
                               PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        super(context, actions, stepIndex, purchaseHandler, purchaseAction);
    }

    public PurchaseActionChain(Context context, List<Action> actions, int stepIndex, PurchaseHandler purchaseHandler, PurchaseAction purchaseAction, String action) {
        super(context, actions, stepIndex, purchaseHandler, purchaseAction, action);
    }

    @Override
    protected ActionChain createChain(Context context, List<Action> actions, int stepIndex,
                                      PurchaseHandler purchaseHandler, PurchaseAction action,
                                      String origin) {
        // Creates chains of this subclass, taking the context from contextRef rather than from the
        // context parameter.
        return new PurchaseActionChain(contextRef.get(), actions, stepIndex, purchaseHandler, action, origin);
    }

    @Override
    public void notifyCancel() {
        // Removes the cached entries before delegating, so a cancelled purchase leaves nothing
        // behind in the shared static maps.
        pendingPurchaseInfos.remove(purchaseInfo);
        pendingStorePurchases.remove(purchaseInfo);
        super.notifyCancel();
    }

    @Override
    protected void handleCallbackError(String action, int code, String msg,
                                       Map<String, Object> preFailureParams) {
        LogHelper.d(TAG, "handleCallbackError step=" + action + " errorCode=" + code + " errorMsg=" + msg + " ext=" + preFailureParams);
        // These four steps are treated as non-fatal on error: the flow goes on with the input the
        // previous action held.
        switch (action) {
            case "QueryPurchasesAction":
            case "ConsumeAction":
            case "ConsumeListAction":
            case "DeliverAction": {
                try {
                    // This assumes index is at least 1. Only ClassCastException is caught
                    // here.
                    Action preAction = actions.get(index - 1);
                    Object paramsFromPreAction = preAction.getParams();
                    LogHelper.d(TAG, "handleCallbackError continue next step. params:" + StringUtils.stringify(paramsFromPreAction));
                    proceed(paramsFromPreAction);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    super.handleCallbackError(action, code, msg, preFailureParams);
                }
                break;
            }
            default:
                super.handleCallbackError(action, code, msg, preFailureParams);
                break;
        }
    }

    @Override
    protected void handleCallbackFailed(String action, int code, String msg, Map<String, Object> preFailureParams) {
        // Failures are skipped for the query and consume steps only. A DeliverAction failure falls
        // through to the base handler, unlike a DeliverAction error.
        switch (action) {
            case "QueryPurchasesAction":
            case "ConsumeAction":
            case "ConsumeListAction": {
                try {
                    // As in handleCallbackError, this reads the action at index - 1, so it needs
                    // the current index to be at least 1.
                    Action preAction = actions.get(index - 1);
                    Object paramsFromPreAction = preAction.getParams();
                    LogHelper.d(TAG, "handleCallbackFailed continue next step. params:" + StringUtils.stringify(paramsFromPreAction));
                    proceed(paramsFromPreAction);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    super.handleCallbackFailed(action, code, msg, preFailureParams);
                }
                break;
            }
            default:
                super.handleCallbackFailed(action, code, msg, preFailureParams);
                break;
        }
    }

    @Override
    protected void onStepResult(String action, PurchaseResult result, Object paramsFromPreAction) {
        switch (action) {
            case "QueryPurchasesAction": {
                List<StorePurchaseData> storePurchaseDatas = (List<StorePurchaseData>) result.getData();
                // Decides whether a consume-list step must be inserted before the flow continues.
                startConsumeList(this, storePurchaseDatas, paramsFromPreAction);
            }
                break;
            case "GetOrderIdAction": {
                // Caching also advances the chain, with the OrderInfo as the next step's params.
                cachePurchaseInfo(result);
            }
                break;
            case "InAppPurchaseAction": {
                // The code passed here is only the error reported if the step's data is not a
                // StorePurchaseData: 20030 for in-app purchases, 20031 for subscriptions.
                cacheStorePurchase(result, 20030);
            }
                break;
            case "SubsPurchaseAction": {
                cacheStorePurchase(result, 20031);
            }
                break;
            case "ConsumeAction":
            case "ConsumeListAction": {
                // After consuming, the chain passes on the previous action's params instead of the
                // consume result. This keeps the purchase input flowing to later steps.
                try {
                    Action preAction = actions.get(index - 1);
                    Object preActionParams = preAction.getParams();
                    proceed(preActionParams);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
                break;
            default:
                // Reaches the overridden handleSuccess, which ignores this data and reports the
                // cached ids instead.
                handleSuccess(result.getData());
                break;
        }
    }

    private void cachePurchaseInfo(PurchaseResult result) {
        try {
            // 缓存订单信息，流程结束时随结果带回
            OrderInfo orderInfo = (OrderInfo) result.getData();
            // Stored before proceed so the order id is available when the flow ends, through
            // either handleSuccess or notifyError.
            pendingPurchaseInfos.put(purchaseInfo, orderInfo);
            proceed(orderInfo);
        } catch (ClassCastException e) {
            e.printStackTrace();
            // Error 20021 goes through notifyError, which also clears this purchase's cached
            // entries.
            notifyError(20021, "Error during purchase.", null);
        }
    }

    protected void cacheStorePurchase(PurchaseResult result, int errorCode) {
        try {
            // 缓存商店购买数据，流程结束时随结果带回
            StorePurchaseData purchaseData = (StorePurchaseData) result.getData();
            pendingStorePurchases.put(purchaseInfo, purchaseData);
            proceed(purchaseData);
        } catch (ClassCastException e) {
            e.printStackTrace();
            notifyError(errorCode, "Error during purchase.", null);
        }
    }

    protected void startConsumeList(ActionChain chain, List<StorePurchaseData> storePurchaseDatas, Object paramsFromPreAction) {
        // With no existing purchases, no consume-list step is added and the previous step's params
        // pass straight through.
        if (storePurchaseDatas == null || storePurchaseDatas.size() == 0) {
            chain.proceed(paramsFromPreAction);
            return;
        }
        // 插入消耗列表
        ConsumeListAction consumeListAction = new ConsumeListAction("ConsumeListAction");
        // Inserted at the chain's current index, so the consume-list action is positioned to run
        // from the next proceed.
        chain.insertAction(chain.index, consumeListAction);
        // The whole purchase list becomes the params for the inserted consume-list action.
        chain.proceed(storePurchaseDatas);
    }

    @Override
    protected void handleCallbackCancel(String action, int code, String msg, Map<String, Object> preFailureParams) {
        switch (action) {
            // Cancelling the consume list only skips it, and the flow continues with the previous
            // action's params. A cancel at any other step goes to the base handler.
            case "ConsumeListAction": {
                try {
                    Action preAction = actions.get(index - 1);
                    Object paramsFromPreAction = preAction.getParams();
                    LogHelper.d(TAG, "handleCallbackCancel continue next step. params:" + StringUtils.stringify(paramsFromPreAction));
                    proceed(paramsFromPreAction);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    super.handleCallbackCancel(action, code, msg, preFailureParams);
                }
                break;
            }
            default:
                super.handleCallbackCancel(action, code, msg, preFailureParams);
                break;
        }
    }

    @Override
    public void notifyError(int code, String msg, Map<String, Object> ext) {
        // remove both reads and clears the cached data, so each purchase's entries are reported at
        // most once.
        OrderInfo orderInfo = pendingPurchaseInfos.remove(purchaseInfo);
        StorePurchaseData storePurchaseData = pendingStorePurchases.remove(purchaseInfo);
        // A null ext is replaced so callers can pass null and still receive the id keys.
        if (ext == null) {
            ext = new HashMap<>();
        }
        // PRODUCT_ID takes the product id; SDK_TRANS_ID carries the transaction id.
        String productId = purchaseInfo.getProductId();
        String sdkTransId = purchaseInfo.getTransId();
        // Missing cache entries become empty strings. For example, an error before
        // GetOrderIdAction ran reports SDK_ORDER_ID and CO_ORDER_ID both as "".
        String sdkOrderId = orderInfo != null ? orderInfo.getOrderId() : "";
        String coOrderId = storePurchaseData != null ? storePurchaseData.getOrderId() : "";

        ext.put("PRODUCT_ID", productId);
        ext.put("SDK_TRANS_ID", sdkTransId);
        ext.put("SDK_ORDER_ID", sdkOrderId);
        ext.put("CO_ORDER_ID", coOrderId);
        super.notifyError(code, msg, ext);
    }

    @Override
    public void notifyFailure(int code, String msg) {
        // Failures share the error path, so they get the same ext keys and the same cache cleanup.
        notifyError(code, msg, null);
    }

    @Override
    public void handleSuccess(Object data) {
        // Success uses the same four ids and empty-string defaults as notifyError, but puts them
        // in a Bundle. The data parameter is not used.
        OrderInfo orderInfo = pendingPurchaseInfos.remove(purchaseInfo);
        StorePurchaseData storePurchaseData = pendingStorePurchases.remove(purchaseInfo);
        Bundle bundle = new Bundle();
        String productId = purchaseInfo.getProductId();
        String sdkTransId = purchaseInfo.getTransId();
        String sdkOrderId = orderInfo != null ? orderInfo.getOrderId() : "";
        String coOrderId = storePurchaseData != null ? storePurchaseData.getOrderId() : "";

        bundle.putString("PRODUCT_ID", productId);
        bundle.putString("SDK_TRANS_ID", sdkTransId);
        bundle.putString("SDK_ORDER_ID", sdkOrderId);
        bundle.putString("CO_ORDER_ID", coOrderId);
        super.handleSuccess(bundle);
    }
}
