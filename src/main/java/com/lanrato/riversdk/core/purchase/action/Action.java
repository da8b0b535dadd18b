/*
 * Base class for one step of a purchase flow that a chain runs in turn. The chain calls start,
 * which stores the input and then calls the subclass's run. Each run in these files ends an
 * outcome through the Chain's proceed or finished, either directly or through the shared helpers
 * here. Those helpers turn network errors, unknown failures and caught exceptions into finished
 * calls with a status constant and a message. A static table maps step names to error codes, and
 * any name not in the table falls back to 10000.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.chain.ActionChain;

import java.util.HashMap;
import java.util.Map;

/**
 * 购买处理流程的处理接口
 * 由行为链依次执行各Action
 */
public abstract class Action<IN, OUT extends PurchaseResult> {

    /**
     * Status values passed as the status argument of Chain.finished. STATUS_ERROR is used by the
     * network and exception helpers, and STATUS_FAILURE by the unknown-error helper.
     */
    public static final int STATUS_CANCELED = -1;

    public static final int STATUS_FAILURE = 0;

    public static final int STATUS_SUCCESS = 1;

    public static final int STATUS_ERROR = 2;

    /**
     * Defaults to true. DeliverAction switches it off in its constructor, and isCancelable reads
     * it.
     */
    public boolean cancelable = true;

    /**
     * Set only by start just before run, so getParams returns null until start has been called.
     */
    private IN params;
    /**
     * Stays null until a subclass calls setPurchaseResult, which in the shown steps happens only
     * on some outcomes.
     */
    private OUT purchaseResult;

    /*
     * key: Action的ACTION_NAME(类名)
     * value: 该Action对应的研发错误码
     */
    private static final Map<String, Integer> ERROR_CODES = new HashMap<>();

    static{

        // Several step names share one code, so a code cannot tell those steps apart. For example,
        // both check names and both query-purchases names all map to 20009.
        int checkPurchasesErrorCode = 20009;
        ERROR_CODES.put("CheckPurchasesAction", checkPurchasesErrorCode);
        ERROR_CODES.put("CheckSpectificPurchaseAction", checkPurchasesErrorCode);


        ERROR_CODES.put("ConsumeAction", 20040);
        ERROR_CODES.put("ConsumeListAction", 20041);
        ERROR_CODES.put("ReConsumeAction", 20041);


        int deliverErrorCode = 20051;
        // Keys mix ACTION_NAME constants and literal strings. A lookup must use exactly one of
        // these spellings to get its code.
        ERROR_CODES.put(DeliverAction.ACTION_NAME, deliverErrorCode);
        ERROR_CODES.put("DeliverAsyncAction", deliverErrorCode);

        int getOderIdErrorCode = 20021;
        ERROR_CODES.put(GetOrderIdAction.ACTION_NAME, getOderIdErrorCode);
        ERROR_CODES.put("GetOrderIdAsyncAction", getOderIdErrorCode);

        ERROR_CODES.put(InAppPurchaseAction.ACTION_NAME, 20030);
        ERROR_CODES.put(InitAction.ACTION_NAME, 20000);

        ERROR_CODES.put("QueryAction", 20010);
        ERROR_CODES.put("QueryProductListAction", 20010);
        ERROR_CODES.put("QueryPurchases2Action", checkPurchasesErrorCode);
        ERROR_CODES.put("QueryPurchasesAction", checkPurchasesErrorCode);

        ERROR_CODES.put("SubsInitAction", 20000);
        ERROR_CODES.put("SubsPurchaseAction", 20031);
        ERROR_CODES.put("SubsQueryAction", 20011);
    }

    /**
     * Set at construction and used by the exception helper as its log tag. Subclasses pass either
     * this or their ACTION_NAME as the step argument of finished.
     */
    public final String actionName;

    public Action(String actionName) {
        this.actionName = actionName;
    }

    public void setActionCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * @param actionName action类名
     * @return 返回该action对应的研发错误码，
     * 如果actionName没有在ERROR_CODES里定义，则返回未知的错误码10000
     */
    public static int getErrorCodeByStep(String actionName){

        // A null or empty name returns 10000 without touching the map.
        if(TextUtils.isEmpty(actionName))
            return 10000;

        // Checking containsKey first means get never returns null here, since unboxing null to int
        // would throw. Example: "DeliverAsyncAction" gives 20051, and an unlisted "FooAction"
        // gives 10000.
        if(ERROR_CODES.containsKey(actionName)){
            return ERROR_CODES.get(actionName);
        }
        else
            return 10000;
    }

    public void setPurchaseResult(OUT purchaseResult) {
        this.purchaseResult = purchaseResult;
    }

    public IN getParams() {
        return params;
    }

    public OUT getPurchaseResult(){
        return purchaseResult;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * Params are stored before run, so getParams already returns the input inside run and
     * afterwards.
     */
    public void start(Chain callback, IN t){
        this.params = t;
        run(callback, t);
    }

    /**
     * Action 实现执行方法
     * 需要结束前调用chain提供的action步骤完成或失败方法进行执行动作通知
     * @param   callback 执行行为链句柄
     * @param   t 执行行为链传递接收的参数
     */
    public abstract void run(Chain callback, IN t);

    // 网络错误：提示语前加上[10001]，提示语为空时使用默认的网络错误提示
    public void netErrorCallback(Context context, ActionChain callback, String step, int code, String msg, Map<String, Object> params) {

        // An empty message is replaced by the localized "r1_network_error" text before the prefix
        // is added. For example, "timeout" becomes "[10001]timeout". The caller's code is passed
        // through with STATUS_ERROR.
        if(TextUtils.isEmpty(msg))
            msg = ResourceUtils.getString(context, "r1_network_error");
        callback.finished(step, STATUS_ERROR, code, "[10001]" + msg, params);
    }

    // 未知错误的异常，需要对应错误提示
    public void unKnownErrorCallback(ActionChain callback, String step, int code, Map<String, Object> params) {
        // Uses a fixed English message whatever the cause.
        callback.finished(step, STATUS_FAILURE, code, "Error during purchase.", params);
    }

    // 捕获的异常信息加到params的EXT_MSG中上报
    public void exceptionCallback(Context context, ActionChain callback, String step, int code, Exception ex) {
        exceptionCallback(context, callback, step, code, ex, null);
    }

    // 捕获的异常信息加到params的EXT_MSG中上报
    public void exceptionCallback(Context context, ActionChain callback, String step, int code, Exception ex, Map<String, Object> extParams) {
        // Logs the exception first, then uses the localized purchase-error text when a context is
        // available, and otherwise the English fallback.
        LogHelper.exception(actionName, ex);

        String stepError = "Error during purchase.";
        if(context != null) {
            stepError = ResourceUtils.getString(context, "r1_gp_purchase_error");
        }

        // 上报ex.toString + 错误堆栈的第一行
        StringBuilder sb = new StringBuilder();
        // EXT_MSG holds ex.toString(), then a line separator and the top stack frame. When the
        // stack trace is empty, it holds just ex.toString().
        sb.append(ex.toString());
        StackTraceElement[] stackTrace = ex.getStackTrace();
        if(stackTrace.length >= 1) {
            String newLine = System.getProperty("line.separator");
            sb.append(newLine).append(stackTrace[0].toString());
        }

        // A null map is replaced by a new one. A map the caller passes in is changed in place,
        // because EXT_MSG is put into it.
        if(extParams == null) {
            extParams = new HashMap<>(4);
        }
        extParams.put("EXT_MSG", sb.toString());

        callback.finished(step, STATUS_ERROR, code, stepError, extParams);
    }

    /**
     * Callback handed to run. ActionChain is expected here, since the shown subclasses cast to it
     * and the helpers take it.
     */
    public interface Chain {

        void proceed(Object t);

        void proceed(Object t, int state);

        void finished(String step, int status, int code, String message, Map<String, Object> extParams);

    }
}
