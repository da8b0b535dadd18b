/*
 * Runs a list of purchase steps one at a time and turns the last step's stored result into one
 * outcome. Each step starts with a new chain whose index points one past it. The step reports back
 * through finished, which sorts the report by status into cancel, error, success or failure
 * handlers. On success the chain reads the PurchaseResult stored on the step at index-1 and moves
 * on with that step's params. Once the index passes the end, that last result decides the success
 * or failure sent through a ChainCallback. Every chain made from this one shares the same actions
 * list and purchase action, and gets a copy of the actionFlow string of started indices.
 */
package com.lanrato.riversdk.core.purchase.chain;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseFlow;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.action.Action;
import com.lanrato.riversdk.core.purchase.callback.ChainCallback;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.listener.PurchaseEndListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * the bridge between PurchaseFlow and actions
 */

public class ActionChain implements Action.Chain {
    public static final String TAG = "ActionChain";
    /**
     * Generic message sent with the failures this chain builds itself, when no step result
     * supplies a message.
     */
    public  static final String ERROR_PURCHASE = "Error during purchase.";
    /**
     * Held weakly; createChain reads it again for each new chain, so a later chain may get null if
     * the context has been collected.
     */
    public WeakReference<Context> contextRef;

    /**
     * Passed by reference to every chain created from this one, so insertions through
     * prependActions, appendActions or insertAction are seen by all of them.
     */
    public List<Action> actions;
    /**
     * index of the next action to run
     */
    public final int index;

    public PurchaseHandler purchaseHandler;
    public PurchaseAction purchaseAction;
    /**
     * These references are read once from purchaseAction in the constructor; setListener later
     * replaces only this chain's listener field.
     */
    public PurchaseInfo purchaseInfo;
    public PurchaseFlow purchaseFlow;
    public PurchaseListener listener;
    public PurchaseEndListener purchaseView;
    /**
     * indices of the started actions, appended as digits.
     * help parse index
     */
    public String actionFlow;

    /**
     * actions added by prependActions / appendActions
     */
    public List<Action> prependActions = new ArrayList<>();
    public List<Action> appendActions = new ArrayList<>();

    /**
     * Wraps the callback from purchaseAction.getCallback() in a ChainCallback bound to this chain;
     * the four notify methods all report through it.
     */
    private PurchaseCallback callback;

    /**
     * Starts with an empty actionFlow, so this form suits the first chain of a purchase.
     */
    public ActionChain(Context context, List<Action> actions, int index,
                       PurchaseHandler handler, PurchaseAction purchaseAction) {
        this.contextRef = new WeakReference<>(context);
        this.actions = actions;
        this.index = index;
        this.purchaseHandler = handler;
        this.purchaseAction = purchaseAction;
        this.purchaseInfo = purchaseAction.getPurchaseInfo();
        this.purchaseFlow = purchaseAction.getPurchaseFlow();
        this.callback = createCallback(purchaseAction);
        this.listener = purchaseAction.getListener();
        this.purchaseView = purchaseAction.getPurchaseView();
        this.actionFlow = "";
    }

    /**
     * Used by createChain to carry the flow recorded so far into the next chain.
     */
    public ActionChain(Context context, List<Action> actions, int index,
                       PurchaseHandler handler, PurchaseAction purchaseAction, String actionFlow) {
        this.contextRef = new WeakReference<>(context);
        this.actions = actions;
        this.index = index;
        this.purchaseHandler = handler;
        this.purchaseAction = purchaseAction;
        this.purchaseInfo = purchaseAction.getPurchaseInfo();
        this.purchaseFlow = purchaseAction.getPurchaseFlow();
        this.callback = createCallback(purchaseAction);
        this.listener = purchaseAction.getListener();
        this.purchaseView = purchaseAction.getPurchaseView();
        this.actionFlow = actionFlow;
    }

    /**
     * A new ChainCallback is built for each chain, so each chain reports through its own wrapper.
     */
    private PurchaseCallback createCallback(PurchaseAction purchaseAction) {
        return new ChainCallback(this, purchaseAction.getCallback());
    }

    /**
     * Error reports keep their ext map and go straight to notifyError; the step name is only
     * logged.
     */
    protected void handleCallbackError(String step, int status, String message,Map<String, Object> extParams) {
        LogHelper.d(TAG, "handleCallbackError step=" + step +
                        " errorCode=" + status + " errorMsg=" + message+ " ext=" + extParams);
        notifyError(status, message,extParams);
    }

    protected void handleCallbackFailed(String step, int errorCode, String errorMsg,Map<String, Object> extParams) {
        LogHelper.d(TAG, "handleCallbackFailed step=" + step +
                        " errorCode=" + errorCode + " errorMsg=" + errorMsg + " ext=" + extParams);
        // A failure that carries ext data is reported as an error so the map is kept, because
        // notifyFailure has no parameter for it.
        if (extParams != null) {
            notifyError(errorCode, errorMsg,extParams);
        } else {
            notifyFailure(errorCode, errorMsg);
        }
    }

    /**
     * Runs on the chain the finished step was given, whose index is one past that step. So index-1
     * names the step that just reported, and its stored PurchaseResult, not the arguments passed
     * here, decides the next move.
     */
    protected void handleCallbackSuccess(String step, int errorCode, String errorMsg,Map<String, Object> extParams) {
        LogHelper.d(TAG, "handleCallbackSuccess step=" + step +
                        " errorCode=" + errorCode + " errorMsg=" + errorMsg + " ext=" + extParams);

        // index equal to size is allowed, because the chain handed to the last action has index ==
        // actions.size().
        if (actions == null || index < 0 || index > actions.size()) {
            notifyFailure(10000, ERROR_PURCHASE);
        } else {
            int preIndex = index - 1;
            Action curAction = actions.get(preIndex);
            // The step-derived code is used as the failure code when the step stored no result or
            // a ClassCastException occurs.
            int errorType = Action.getErrorCodeByStep(step);
            PurchaseResult purchaseResult = curAction.getPurchaseResult();
            LogHelper.d(TAG, "curr purchaseResult=" + StringUtils.toLogString(purchaseResult));
            if (purchaseResult == null) {
                notifyFailure(errorType, ERROR_PURCHASE);
            } else {
                try {
                    if (purchaseResult.isSuccess()) {
                        // Success goes through onStepResult, which by default proceeds with the
                        // step's params; subclasses override it to choose the next move by step
                        // name.
                        onStepResult(step, purchaseResult, curAction.getParams());
                    } else {
                        notifyFailure(purchaseResult.getErrorCode(), purchaseResult.getErrorMsg());
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    notifyFailure(errorType, ERROR_PURCHASE);
                }
            }
        }
    }


    /**
     * Sorts a step's report by status. Each handler is protected, so subclasses can change any
     * single outcome.
     */
    @Override
    public void finished(String step, int status,int errorCode, String errorMsg, Map<String, Object> extParams) {
        LogHelper.d(TAG, "finished step=" + step + " statusCode=" + status +
                        " errorCode=" + errorCode + " errorMsg=" + errorMsg + " ext=" + extParams);

        // -1: cancel, 1: success, 2: error, others: failed
        switch (status) {
            case -1:
                handleCallbackCancel(step,errorCode,errorMsg,extParams);
                break;
            case 2:
                handleCallbackError(step, errorCode, errorMsg, extParams);
                break;
            case 1:
                handleCallbackSuccess(step, errorCode, errorMsg, extParams);
                break;
            default:
                handleCallbackFailed(step, errorCode, errorMsg,extParams);
                break;
        }
    }


    @Override
    public void proceed(Object params) {
        // Runs the action at this chain's own index, which is the one after the action that holds
        // this chain.
        proceed(params, index);
    }

    /**
     * Factory hook: subclasses override it so every following chain keeps their type and
     * overrides. The context argument is not used; the new chain gets this chain's current
     * weak-referenced context.
     */
    protected ActionChain createChain(Context context,
                                      List<Action> actions,
                                      int index,
                                      PurchaseHandler purchaseHandler,
                                      PurchaseAction purchaseAction,
                                      String actionFlow) {
        return new ActionChain(contextRef.get(),
                actions,
                index,
                purchaseHandler,
                purchaseAction, actionFlow);
    }

    public boolean isUserCancelled() {
        // True only when a purchase action exists and reports itself cancelled.
        return purchaseAction != null && purchaseAction.isCancelled();
    }

    @Override
    public void proceed(Object params, int index) {
        LogHelper.d(TAG, "proceed index = " + index +" params=" + StringUtils.toLogString(params));

        // A negative index throws instead of reporting through the callback.
        if (index < 0) {
            throw new RuntimeException("proceed error index = " +  index);
        } else if (index >= actions.size()) {
            LogHelper.w(TAG, index + " out of bounds!!");
            int preIndex = index - 1;
            PurchaseResult purchaseResult = actions.get(preIndex).getPurchaseResult();
            LogHelper.d(TAG, "pre index=" + preIndex + " purchaseResult=" + StringUtils.toLogString(purchaseResult));
            if (purchaseResult == null) {
                LogHelper.w(TAG, "pre purchaseResult is null!!callback failed!!");
                notifyFailure(10000, ERROR_PURCHASE);
            } else if (!purchaseResult.isSuccess()) {
                LogHelper.w(TAG, "pre purchaseResult is failed!!" +
                                "code=" + purchaseResult.getErrorCode() +
                                " msg:" + purchaseResult.getErrorMsg());
                notifyFailure(purchaseResult.getErrorCode(), purchaseResult.getErrorMsg());
            } else {
                // A ClassCastException raised inside the success callback is turned into failure
                // 10000.
                try {
                    handleSuccess(purchaseResult.getData());
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    notifyFailure(10000, ERROR_PURCHASE);
                }
            }
            return;
        }

        Action currentAction = actions.get(index);
        LogHelper.d(TAG, "proceed index = " + index + " currentAction is " + currentAction.actionName);
        // Cancellation stops the chain only before an action that is cancelable; a non-cancelable
        // action still starts after the user cancelled.
        if (isUserCancelled() && currentAction.isCancelable()) {
            LogHelper.d(TAG, "user cancel! currentAction is " + currentAction.actionName);
            notifyCancel();
            return;
        }

        // Appended before the next chain is created, so that chain and any later parseFlowIndex
        // call see this action as started; flow "01" with index 2 becomes "012".
        actionFlow += index;

        // The action gets a new chain with index+1 and reports through it, not through this chain.
        currentAction.start(createChain(contextRef.get(), actions,
                index + 1, purchaseHandler, purchaseAction, actionFlow), params);
    }

    protected void handleCallbackCancel(String step, int errorCode, String errorMsg,Map<String, Object> extParams) {
        LogHelper.d(TAG, "handleCallbackCancel step=" + step +
                " errorCode=" + errorCode + " errorMsg=" + errorMsg + " ext=" + extParams);

        // If ext is not null, it needs to be notified as an error, otherwise it needs to be notified as a cancel
        if (extParams != null) {
            notifyError(errorCode,errorMsg,extParams);
        } else {
            notifyCancel();
        }
    }

    /**
     * Default move: the finished step's params become the input of the next action.
     */
    protected void onStepResult(String step, PurchaseResult purchaseResult, Object params) {
        proceed(params);
    }

    /**
     * inserts actions at the head of the chain
     * @param newActions need to be inserted before
     */
    public void prependActions(Action... newActions) {
        // The field is replaced on each call, so it holds only the latest batch. Existing actions
        // move n places toward the end, while the final index of any live chain stays the same.
        if (newActions != null && newActions.length > 0) {
            prependActions = Arrays.asList(newActions);
            actions.addAll(0, prependActions);
        }
    }

    /**
     * Appended after the existing actions, so indices held by live chains still point to the same
     * actions; the field again keeps only the latest batch.
     */
    public void appendActions(Action... newActions) {
        if (newActions != null && newActions.length > 0) {
            appendActions = Arrays.asList(newActions);
            actions.addAll(appendActions);
        }
    }

    /**
     * insert an action at the given position
     *
     * @return false if the action is null or the position is out of range
     */
    public boolean insertAction(int position, Action action) {
        if (action == null) {
            return false;
        }
        // position == size is accepted and appends at the end.
        if (position < 0 || (position > actions.size() )) {
            return false;
        }
        actions.add(position, action);
        return true;
    }

    /**
     * find action index by actionName
     * @return index of action, -1 if can't find
     */
    public int indexOfAction(String actionName) {
        if (StringUtils.isEmpty(actionName)) {
            return -1;
        }

        // With duplicate names, the first match wins.
        for (int i=0;i<actions.size();i++) {
            if (actionName.equals(actions.get(i).actionName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * set the purchase listener
     * @param listener the instance of PurchaseListener
     */
    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    /**
     * returns the index recorded in actionFlow just before the given index,
     * or the last recorded index if the given index is not in actionFlow
     * @return -1 if actionFlow is empty
     */
    protected int parseFlowIndex(int index) {
        // Each started index is stored as its decimal digits with no separator, and this reads one
        // character back; an empty flow means nothing has been recorded.
        if (StringUtils.isEmpty(actionFlow)) {
            return -1;
        }

        // indexOf returns the first place the digits occur in the flow.
        int currentIndexPos = actionFlow.indexOf(String.valueOf(index));

        int preIndex;
        if (currentIndexPos == -1) {
            // Index not started yet: fall back to the last started index; with flow "0124", index
            // 3 gives 4.
            preIndex = Integer.parseInt(actionFlow.substring(actionFlow.length() - 1));
        } else {
            // Index found: take the character just before it; with flow "0124", index 4 is at
            // position 3, so the result is 2.
            preIndex = Integer.parseInt(actionFlow.substring(currentIndexPos - 1, currentIndexPos));
        }
        
        return preIndex;
    }

    public void handleSuccess(Object object) {
        // Each of the four outcomes reaches the caller only through this callback.
        if (callback != null) {
            callback.onSuccess(object);
        }
    }

    public void notifyError(int errorCode, String errorMsg,Map<String, Object> extParams) {
        if (callback != null) {
            callback.onError(errorCode, errorMsg,extParams);
        }
    }

    public void notifyFailure(int errorCode, String errorMsg) {
        if (callback != null) {
            callback.onFailure(errorCode, errorMsg);
        }
    }

    public void notifyCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }
}
