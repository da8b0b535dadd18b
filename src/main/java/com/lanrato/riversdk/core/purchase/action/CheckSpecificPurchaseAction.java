/*
 * Queries the store for purchases of the chain's product and reports whether one with that exact
 * product id exists; it finishes the chain instead of proceeding. run saves the product id into a
 * field, then calls purchaseHandler.queryPurchases. Cancel, error and failure finish the chain
 * directly with no listener calls. On success deliverQueryResult scans the list, and
 * finishWithBundle stores the resulting Bundle in a successful PurchaseResult. A synchronous
 * exception from the handler goes to exceptionCallback with code 20009.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

@Deprecated
public class CheckSpecificPurchaseAction extends Action<Object, PurchaseResult<Bundle>> {
    /**
     * Set at the start of each run and read later by deliverQueryResult from the async callback,
     * so it holds the id from the most recent run.
     */
    private String productId;

    /**
     * Used as the log tag and as the action name passed to finished.
     */
    public static final String CHECK_SPECIFIC_PURCHASE_ACTION = "CheckSpectificPurchaseAction";

    public CheckSpecificPurchaseAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(final Chain chain, final Object params) {
        LogHelper.i(CHECK_SPECIFIC_PURCHASE_ACTION, "querySpectificPurchase object=" + StringUtils.stringify(params));
        final ActionChain actionChain = (ActionChain)chain;
        productId = actionChain.purchaseInfo.getProductId();
        try {
            actionChain.purchaseHandler.queryPurchases(actionChain.contextRef.get(), actionChain.purchaseInfo.getProductId(), new PurchaseCallback<List<StorePurchaseData>>() {
                @Override
                public void onCancel() {
                    LogHelper.w(CHECK_SPECIFIC_PURCHASE_ACTION, "querySpectificPurchase onCancel!!!");
                    // The second argument of finished separates outcomes: -1 for cancel, 2 for an
                    // error carrying the handler's extra params, 0 for failure.
                    actionChain.finished(CHECK_SPECIFIC_PURCHASE_ACTION, -1, -1, "CANCEL", null);
                }

                @Override
                public void onError(int rCode,final String errorMsg, final Map<String, Object> extraParams){
                    LogHelper.e(CHECK_SPECIFIC_PURCHASE_ACTION, "querySpectificPurchase error = " + errorMsg);
                    actionChain.finished(CHECK_SPECIFIC_PURCHASE_ACTION, 2, rCode, errorMsg, extraParams);
                }

                @Override
                public void onFailure(int rCode,final String errorMsg) {
                    LogHelper.e(CHECK_SPECIFIC_PURCHASE_ACTION, "querySpectificPurchase error = " + errorMsg);
                    actionChain.finished(CHECK_SPECIFIC_PURCHASE_ACTION, 0, rCode, errorMsg, null);
                }

                @Override
                public void onSuccess(final List<StorePurchaseData> storePurchaseDataList) {
                    LogHelper.i(CHECK_SPECIFIC_PURCHASE_ACTION, "querySpectificPurchase onSuccess!!! storePurchaseDataList=" + StringUtils.stringify((Object) storePurchaseDataList));
                    deliverQueryResult(actionChain, storePurchaseDataList, params);
                }
            });
        }catch (final Exception e){
            e.printStackTrace();
            exceptionCallback(actionChain.contextRef.get(), actionChain,
                    CHECK_SPECIFIC_PURCHASE_ACTION, 20009, e);

        }
    }

    private void deliverQueryResult(final ActionChain realChain,
                                    final List<StorePurchaseData> storePurchaseDatas,
                                    final Object params){
        LogHelper.i(CHECK_SPECIFIC_PURCHASE_ACTION, "querySpectificPurchase success!!!storePurchaseDatas=" + StringUtils.stringify((Object) storePurchaseDatas));

        String resultMsg = "you have not purchased the product. id=" + productId;
        Bundle resultBundle = new Bundle();

        // The Bundle is created empty in both branches; only a matching purchase puts data under
        // the STORE_PURCHASE_DATA key.
        if (storePurchaseDatas != null && storePurchaseDatas.size() != 0) {
            //查找指定productId的购买数据
            for (StorePurchaseData storePurchaseData : storePurchaseDatas) {
                // Every element is checked. If several purchases share the product id, the last
                // one overwrites earlier ones in the Bundle. No match leaves the Bundle empty, and
                // the action still finishes normally.
                if (storePurchaseData.getProductId().equals(productId)) {
                    resultBundle.putSerializable("STORE_PURCHASE_DATA", storePurchaseData);
                }
            }

            finishWithBundle(realChain,"SUCCESS",resultBundle);
        }else{
            LogHelper.w(CHECK_SPECIFIC_PURCHASE_ACTION, resultMsg);
            finishWithBundle(realChain,resultMsg,resultBundle);
        }
    }

    /**
     * Found and not-found both end here with status 1 and the message SUCCESS. Callers tell them
     * apart only by whether the Bundle contains STORE_PURCHASE_DATA.
     */
    private void finishWithBundle(final ActionChain realChain, final String resultMsg, final Bundle resultBundle){
        PurchaseResult<Bundle> purchaseResult = new PurchaseResult<Bundle>(
                1, 1,
                "SUCCESS",
                true, resultBundle);
        setPurchaseResult(purchaseResult);

        realChain.finished(CHECK_SPECIFIC_PURCHASE_ACTION, 1, 1,
                "SUCCESS", null);
    }
}
