/*
 * Adapts the purchase chain to a flow where the order id comes back from an async step. It routes
 * steps by action name: the purchase step gets a cached OrderInfo, the consume step runs only if
 * an earlier step did well, and the deliver step gets the cached order. A failed or broken
 * delivery still goes on to consume. After consume, the result of the step started before it, when
 * present, is reported in place of consume's own outcome. OrderInfo is cached in
 * pendingPurchaseInfos, keyed by PurchaseInfo. A static aborted flag, reset at index 0 and set by
 * every final notification, drops order-id results that arrive after the purchase has ended.
 */
package com.lanrato.riversdk.core.purchase.chain;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.action.Action;
import com.lanrato.riversdk.core.purchase.action.ConsumeAction;
import com.lanrato.riversdk.core.purchase.action.async.DeliverAsyncAction;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

public class AsyncPurchaseActionChain extends PurchaseActionChain {

    private static final String TAG = "AsyncPurchaseActionChain";
    /**
     * Static, so one flag is shared by every instance; it is cleared when any chain proceeds with
     * index 0 and set by any final notification.
     */
    private static boolean aborted = false;

    public AsyncPurchaseActionChain(Context context, List<Action> actions, int index,
                                    PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        super(context, actions, index, purchaseHandler, purchaseAction);
    }

    public AsyncPurchaseActionChain(Context context, List<Action> actions, int index,
                                    PurchaseHandler purchaseHandler, PurchaseAction purchaseAction,
                                    String actionFlow) {
        super(context, actions, index, purchaseHandler, purchaseAction, actionFlow);
    }

    /**
     * Keeps this subtype for every following chain, so the overrides below apply to each step's
     * report.
     */
    @Override
    protected ActionChain createChain(Context context, List<Action> actions, int index,
                                      PurchaseHandler purchaseHandler, PurchaseAction purchaseAction,
                                      String actionFlow) {
        return new AsyncPurchaseActionChain(contextRef.get(), actions, index, purchaseHandler, purchaseAction, actionFlow);
    }

    @Override
    public void proceed(Object params, int index) {
        // Index 0 marks the start of a purchase, so the shared flag is cleared here before
        // anything runs.
        if (index == 0) {
            // initialize when the first step of the purchase process is executed
            LogHelper.d(TAG, "proceed purchase start!!");
            aborted = false;
        }

        // Negative and past-the-end indices are left to the parent: it throws for negative ones
        // and reports the final result at the end.
        if (index < 0 || index >= actions.size()) {
            super.proceed(params, index);
            return;
        }

        final Action action = actions.get(index);
        // Routing matches exact action names, and the casts below assume the action with each name
        // is of that class.
        switch (action.actionName) {
            case "InAppPurchaseAction":
                handleOrderStart(params, index);
                break;
            case "ConsumeAction":
                handleConsumeStart((ConsumeAction)action, params, index);
                break;
            case "DeliverAsyncAction":
                ((DeliverAsyncAction)action).setOrderInfo(findCachedOrder(purchaseInfo));
                super.proceed(params, index);
                break;
            default:
                super.proceed(params, index);
        }
    }

    // 重写父类的方法
    /**
     * deliver 失败时跳到消耗步骤继续；消耗失败时按之前步骤的结果回调
     */
    @Override
    protected void handleCallbackFailed(String step, int errorCode, String errorMsg,Map<String, Object> extParams) {
        // step names the action that just reported; index is one past it.
        switch (step) {
            case "DeliverAsyncAction":
                // 取上一个action（DeliverAsyncAction）的参数，跳到消耗步骤
                int preIdx = index - 1;
                DeliverAsyncAction currentAction = (DeliverAsyncAction)actions.get(preIdx);
                try {
                    Object params = currentAction.getParams();
                    // Jumps by name instead of going to index+1, so any actions between delivery
                    // and consume are skipped; the jump passes through proceed, so
                    // handleConsumeStart checks the consume step first.
                    int idx = indexOfAction("ConsumeAction");
                    proceed(params, idx);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    notifyFailure(currentAction.getPurchaseResult().getErrorCode(), currentAction.getPurchaseResult().getErrorMsg());
                }
                break;
            case "ConsumeAction":
                handleErrorFallback(errorCode, errorMsg, extParams);
                break;
            default:
                super.handleCallbackFailed(step, errorCode, errorMsg, extParams);
        }
    }

    // 重写父类的方法
    /**
     * deliver 出错时仍继续下一步；消耗出错时按之前步骤的结果回调
     */
    @Override
    protected void handleCallbackError(String step, int errorCode, String errorMsg,Map<String, Object> extParams) {
        switch (step) {
            case "DeliverAsyncAction":
                // deliver 出错时仍继续下一步
                int currentIndex = index;
                try {
                    Object params = actions.get(currentIndex - 1).getParams();
                    LogHelper.d(TAG, "handleCallbackError continue next step. params:" + StringUtils.toLogString(params));
                    proceed(params);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    super.handleCallbackError(step, errorCode, errorMsg, extParams);
                }
                break;
            case "ConsumeAction":
                handleErrorFallback(errorCode, errorMsg, extParams);
                break;
            default:
                super.handleCallbackError(step, errorCode, errorMsg, extParams);
                break;
        }
    }

    @Override
    protected void onStepResult(String step, PurchaseResult purchaseResult, Object params) {
        switch (step) {
            case "GetOrderIdAsyncAction":
                // No proceed here, so no further action starts from this chain after the order-id
                // step.
                handleGetOrderIdSuccess(purchaseResult);
                break;
            case "ConsumeAction":
                handleStorePurchase(purchaseResult);
                break;
            case "DeliverAsyncAction":
                try {
                    // notify  consume
                    int consumeIndex = indexOfAction("ConsumeAction");
                    proceed(params, consumeIndex);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    // If the jump hits a ClassCastException, success is reported with the delivery
                    // data.
                    handleSuccess(purchaseResult.getData());
                }
                break;
            default:
                super.onStepResult(step, purchaseResult, params);
        }
    }

    /**
     * 如果异步订单获取成功，将订单号缓存起来提供给后面的步骤使用
     */
    private void handleGetOrderIdSuccess(PurchaseResult currPurchaseResult) {
        // A result that arrives after any chain has ended the purchase is dropped.
        if (aborted) {
            LogHelper.d(TAG, "handleGetOrderIdSucc purchase was abort!!");
            return;
        }

        if (currPurchaseResult != null) {
            Object data = currPurchaseResult.getData();
            if (data instanceof OrderInfo) {
                OrderInfo orderInfo = (OrderInfo)data;
                OrderInfo cachedOrderInfo = findCachedOrder(purchaseInfo);
                // The first result is stored as is. Later results update only a non-empty order id
                // on the cached object, so other fields and the object already handed to earlier
                // steps stay the same.
                if (cachedOrderInfo == null) {
                    pendingPurchaseInfos.put(purchaseInfo, orderInfo);
                } else {
                    if (StringUtils.isNotEmpty(orderInfo.getOrderId())) {
                        cachedOrderInfo.setOrderId(orderInfo.getOrderId());
                    }
                }
            }
        }
    }

    /**
     * 找到缓存的订单信息
     */
    private OrderInfo findCachedOrder(PurchaseInfo purchaseInfo) {
        return pendingPurchaseInfos.get(purchaseInfo);
    }

    /**
     * 购买开始前，取出或创建缓存的订单信息，并作为参数传给购买步骤
     */
    private void handleOrderStart(Object params, int index) {
        // Finds the cached order for the same PurchaseInfo key, so a repeated purchase step reuses
        // one OrderInfo.
        OrderInfo info = findCachedOrder(purchaseInfo);
        // params count as product details only when they are a PurchaseProductDetails; otherwise
        // null is used.
        PurchaseProductDetails productDetails = (params instanceof PurchaseProductDetails)
                ? (PurchaseProductDetails)params : null;
        if (info == null) {
            info = PurchaseResult.createOrderInfo("", purchaseInfo, productDetails);
            pendingPurchaseInfos.put(purchaseInfo, info);
        }

        // Cached details are replaced only when missing or when isVaild returns false.
        if (info.getProductDetails() == null || !info.getProductDetails().isVaild()) {
            info.setProductDetails(productDetails);
        }
        // The purchase step receives the OrderInfo in place of the original params.
        super.proceed(info, index);
    }

    private void handleConsumeStart(ConsumeAction action, Object params, int index) {
        LogHelper.d(TAG,"handleConsumeStart indexFlow=" + actionFlow);
        // The consume index is not in the flow yet, because the parent's proceed appends it, so
        // this usually returns the last started action; with flow "012" and consume at 3, action 2
        // is checked.
        int preOrderIndex = parseFlowIndex(index);
        // With an empty flow, the action just before consume is used.
        if (preOrderIndex == -1) {
            preOrderIndex = index - 1;
        }

        Action preConsumeAction = actions.get(preOrderIndex);
        PurchaseResult purchaseResult = preConsumeAction.getPurchaseResult();
        if (preConsumeAction.getPurchaseResult() == null) {
            notifyFailure(20040, ERROR_PURCHASE);
            return;
        } else {
            // Consume starts when the earlier step succeeded or its response code is 0; otherwise
            // the chain stops with an error and no ext map.
            if (purchaseResult.isSuccess() || purchaseResult.getResponseCode() == 0) {
                super.proceed(params, index);
            } else {
                notifyError(purchaseResult.getErrorCode(), purchaseResult.getErrorMsg(),null);
            }
        }
    }

    /**
     * 消耗完成后，把之前步骤的结果返回给应用
     * @param purchase 购买信息
     */
    private void handleStorePurchase(PurchaseResult purchase) {
        // index-1 is the consume step that just succeeded, and parseFlowIndex finds the step
        // started before it; with flow "0123" and index 4, position 3 holds '3', so action 2 is
        // read.
        int preCreateOrderIndex = index - 1;
        int preIndex = parseFlowIndex(preCreateOrderIndex);
        if (preIndex == -1) {
            preIndex = preCreateOrderIndex -1;
        }

        StorePurchaseData purchaseResult = (StorePurchaseData)(actions.get(preCreateOrderIndex).getParams());

        Action consumeAction = actions.get(preIndex);
        if (consumeAction.getPurchaseResult() != null) {
            // 优先使用之前步骤的结果
            purchase = consumeAction.getPurchaseResult();
        }

        // No result from either source ends as error 20040.
        if (purchase == null) {
            notifyError(20040, ERROR_PURCHASE, null);
            return;
        }
        if (!purchase.isSuccess()) {
            notifyError(purchase.getErrorCode(), purchase.getErrorMsg(), null);
            return;
        }
        try {
            handleSuccess(purchase.getData());
        } catch (ClassCastException e) {
            e.printStackTrace();
            notifyError(20040, ERROR_PURCHASE,null);
        }
    }

    /**
     * Reports a consume error or failure as the outcome of the step started before consume, found
     * as in handleStorePurchase. That step's error is sent if it failed, and success with its data
     * if it succeeded. Consume's own error is used only when that step stored no result.
     */
    private void handleErrorFallback(int errorCode, String errorMsg, Map<String, Object> extParams) {
        int preCreateOrderIndex = index - 1;
        int preIndex = parseFlowIndex(preCreateOrderIndex);
        if (preIndex == -1) {
            preIndex = preCreateOrderIndex -1;
        }

        PurchaseResult failedPurchaseResult = actions.get(preIndex).getPurchaseResult();
        if (failedPurchaseResult == null) {
            notifyError(errorCode, errorMsg, extParams);
            return;
        }
        if (!failedPurchaseResult.isSuccess()) {
            notifyError(failedPurchaseResult.getErrorCode(), failedPurchaseResult.getErrorMsg(), null);
            return;
        }
        try {
            handleSuccess(failedPurchaseResult.getData());
        } catch (ClassCastException e) {
            e.printStackTrace();
            notifyError(errorCode, errorMsg, extParams);
        }
    }

    @Override
    public void notifyCancel() {
        // Every final notification sets the shared flag, so late order-id results are dropped.
        aborted = true;
        super.notifyCancel();
    }

    @Override
    public void notifyError(int errorCode, String errorMsg, Map<String, Object> extParams) {
        aborted = true;
        super.notifyError(errorCode, errorMsg, extParams);
    }

    @Override
    public void notifyFailure(int errorCode, String errorMsg) {
        aborted = true;
        super.notifyFailure(errorCode, errorMsg);
    }

    @Override
    public void handleSuccess(Object object) {
        // 步骤走完 打上标志位
        aborted = true;
        super.handleSuccess(object);
    }

}
