/*
 * Extends the base chain for a purchase check. When QueryPurchasesAction succeeds, its list of
 * purchases becomes the input of the next action. If that list is empty or cannot be read, it
 * reports a failure with code 0 instead. All other steps use the base behaviour, and createChain
 * keeps this subtype for every following chain.
 */
package com.lanrato.riversdk.core.purchase.chain;

import android.content.Context;

import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.action.Action;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;

import java.util.List;

public class CheckPurchaseActionChain extends ActionChain {
    private static final String TAG = "CheckPurchaseActionChain";

    public CheckPurchaseActionChain(Context context, List<Action> actions, int index,
                                    PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        super(context, actions, index, purchaseHandler, purchaseAction);
    }

    public CheckPurchaseActionChain(Context context, List<Action> actions, int index,
                                    PurchaseHandler purchaseHandler, PurchaseAction purchaseAction,
                                    String actionFlow) {
        super(context, actions, index, purchaseHandler, purchaseAction, actionFlow);
    }

    @Override
    protected ActionChain createChain(Context context, List<Action> actions, int index,
                                      PurchaseHandler purchaseHandler, PurchaseAction purchaseAction,
                                      String actionFlow) {
        return new CheckPurchaseActionChain(contextRef.get(), actions, index, purchaseHandler, purchaseAction, actionFlow);
    }


    @Override
    protected void onStepResult(String step, PurchaseResult purchaseResult, Object params) {
        switch (step) {
            case "QueryPurchasesAction":
                handleQueryPurchases(step, purchaseResult, params);
                break;
            default:
                super.onStepResult(step, purchaseResult, params);
        }
    }

    private void handleQueryPurchases(String step, PurchaseResult purchaseResult, Object params) {
        List purchases = null;
        try {
            // The data must be a List; if the cast fails, purchases stays null and counts as
            // owning nothing.
            purchases = (List)purchaseResult.getData();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // An empty or absent list goes through the base failure handler with no ext map, which
        // ends in notifyFailure with code 0.
        if (purchases == null || purchases.size() == 0) {
            // no purchases: report as failed
            super.handleCallbackFailed(step, 0,
                    "you don't own any product.",null);
        } else {
            try {
                // The next action after the query receives the purchase list as its params.
                proceed(purchases);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

}
