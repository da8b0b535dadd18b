/*
 * Consumes a list of store purchases in one handler call and stores a PurchaseResult wrapping the
 * input list. run notifies consumeStart and stops early on a null or empty list; otherwise it
 * calls consumePurchases. That call's success payload is a map holding a list of consumed
 * purchases and a map from each failed purchase to its PurchaseResult. On success markConsumed
 * marks each consumed entry, reportConsumeFailures logs each failed one, and the listener receives
 * both collections before the chain is finished. Cancel, error, failure and a synchronous
 * exception report code 20041 to the listener.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConsumeListAction extends Action<List<StorePurchaseData>, PurchaseResult<List<StorePurchaseData>>> {
    public static final String CONSUME_LIST_ACTION = "ConsumeListAction";

    public ConsumeListAction(String actionName) {
        // Unlike ConsumeAction, the constructor does not call setActionCancelable, so the base
        // class's setting stands.
        super(actionName);
    }

    @Override
    public void run(Chain chain, final List<StorePurchaseData> purchases) {

        LogHelper.i(actionName, "comsumeLisyAsyn purchaseList=" + StringUtils.stringify((Object) purchases));
        final ActionChain actionChain = (ActionChain)chain;

        PurchaseListener listener = actionChain.listener;
        //消耗开始的回调
        if(listener != null){
            // consumeStart fires before the emptiness check, so an empty list still produces both
            // a start and an end notification.
            listener.consumeStart(purchases);
        }
        //如果要消耗的purchases是空的，不再进入消耗逻辑
        if(purchases == null || purchases.size() ==0){
            LogHelper.w(actionName,"comsumeLisyAsyn error! the purchases is empty!");
            //消耗失败的回调
            if(listener != null){
                listener.consumeEnd(20041,"comsumeLisyAsyn error! the purchases is empty!",null,null);
            }
            actionChain.finished(actionName,0,20040,"comsumeLisyAsyn error! the purchases is empty!",null);
            return;
        }

        try {
            // The success payload is a Map rather than a list; only its CONSUME_SUCCESS_LIST and
            // CONSUME_FAIL_MAP entries are read below.
            actionChain.purchaseHandler.consumePurchases(actionChain.contextRef.get(), purchases, new PurchaseCallback<Map<String, Object>>() {
                @Override
                public void onCancel() {
                    LogHelper.w(actionName,"comsumeLisyAsyn cancel!");
                    //消耗失败的回调
                    PurchaseListener listener = actionChain.listener;
                    if(listener != null){
                        listener.consumeEnd(20041,"CANCEL",null,null);
                    }
                    // -1 marks cancel, 2 an error with the handler's extras, and 0 a plain
                    // failure; the listener gets 20041 and two nulls in each case.
                    actionChain.finished(actionName,-1,-1,"CANCEL",null);
                }

                @Override
                public void onError(int rCode,final String errorMsg, final Map<String, Object> extraParams) {
                    LogHelper.w(actionName,"comsumeLisyAsyn error! code=" + rCode + " errorMsg=" + errorMsg);
                    //消耗失败的回调
                    PurchaseListener listener = actionChain.listener;
                    if(listener != null){
                        listener.consumeEnd(20041,errorMsg,null,null);
                    }
                    actionChain.finished(actionName,2,rCode,errorMsg,extraParams);
                }

                @Override
                public void onFailure(int rCode,final String errorMsg) {
                    LogHelper.w(actionName,"comsumeLisyAsyn error! code=" + rCode + " errorMsg=" + errorMsg);
                    //消耗失败的回调
                    PurchaseListener listener = actionChain.listener;
                    if(listener != null){
                        listener.consumeEnd(20041,errorMsg,null,null);
                    }
                    actionChain.finished(actionName,0,rCode,errorMsg,null);
                }

                @Override
                public void onSuccess(Map<String, Object> resultMap) {
                    LogHelper.i(actionName,"comsumeLisyAsyn success!!");
                    LogHelper.i(actionName,resultMap);
                    if(resultMap != null){
                        //消耗成功的商品列表
                        List<StorePurchaseData> succList = (List<StorePurchaseData>) resultMap.get("CONSUME_SUCCESS_LIST");
                        //消耗失败的商品及结果
                        Map<StorePurchaseData, PurchaseResult> failMap = (Map<StorePurchaseData, PurchaseResult>) resultMap.get("CONSUME_FAIL_MAP");

                        //更新消耗状态
                        markConsumed(succList);

                        reportConsumeFailures(failMap);

                        //消耗成功的回调
                        PurchaseListener listener = actionChain.listener;
                        if(listener != null){
                            listener.consumeEnd(1,"SUCCESS",succList,failMap);
                        }
                    }

                    // The stored result wraps the original input list, not succList, so it
                    // includes purchases that failed to consume.
                    PurchaseResult<List<StorePurchaseData>> purchaseResult = new PurchaseResult<List<StorePurchaseData>>(
                            1,1,
                            "SUCCESS",
                            true,purchases);
                    setPurchaseResult(purchaseResult);
                    actionChain.finished(CONSUME_LIST_ACTION,1,1,"SUCCESS",null);
                }
            });
        }catch (Exception e){
            e.printStackTrace();

            //消耗失败的回调
            listener = actionChain.listener;
            if(listener != null){
                listener.consumeEnd(20041,e.toString(),null,null);
            }
            exceptionCallback(actionChain.contextRef.get(), actionChain,
                    actionName, 20040, e);
        }
    }

    /**
     * A null or empty list changes nothing; otherwise each listed purchase gets consume status 1
     * in place.
     */
    private void markConsumed(List<StorePurchaseData> succList) {
        LogHelper.i(CONSUME_LIST_ACTION, "consumeSucc succList:" + StringUtils.stringify((Object) succList));

        if(succList != null && succList.size() !=0){
            for(StorePurchaseData bsData : succList){
                bsData.setConsumeStatus(1);
            }
        }

    }


    /**
     * Only logs. Each failed purchase and its PurchaseResult are written as a warning pair between
     * start and end markers, and a null or empty map logs just the summary line.
     */
    private void reportConsumeFailures(Map<StorePurchaseData, PurchaseResult> failMap) {
        LogHelper.i(CONSUME_LIST_ACTION, "consumeFailed failMap:" + StringUtils.stringify(failMap));

        if(failMap != null && failMap.size() >0){
            // The iterator is raw, so each entry is cast back to the typed Map.Entry.
            Iterator i = failMap.entrySet().iterator();
            LogHelper.w(CONSUME_LIST_ACTION, actionName + " consume Faild data start!");
            while(i.hasNext()){
                Map.Entry<StorePurchaseData, PurchaseResult> element = (Map.Entry<StorePurchaseData, PurchaseResult>)i.next();
                StorePurchaseData key = element.getKey();
                PurchaseResult value = element.getValue();
                LogHelper.w(CONSUME_LIST_ACTION, "----------");
                LogHelper.w(CONSUME_LIST_ACTION, "StorePurchaseData = " + StringUtils.stringify(key));
                LogHelper.w(CONSUME_LIST_ACTION, "purchaseResult = " + StringUtils.stringify(value));
            }
            LogHelper.w(CONSUME_LIST_ACTION, actionName + " consume Faild data end!");
        }
    }

}
