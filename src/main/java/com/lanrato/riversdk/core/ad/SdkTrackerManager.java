/*
 * Reports app activation to a server and retries failed reports. initTracker removes the report
 * URL from the params, either records the install time for a first run or computes active days,
 * and then schedules attempt 1. Each attempt hands the shared RequestTask to ThreadUtils.schedule;
 * the task fills in a missing gpid and posts a message to a main-looper handler, which calls
 * sendRequest. The POST callback either sets FirstRunFlag on result 1 or schedules the next
 * attempt, up to attempt 3. Context, URL, handler and task are static, so all calls share this
 * state.
 */
package com.lanrato.riversdk.core.ad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ThreadUtils;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 玩家激活信息上报管理类
 */
public class SdkTrackerManager {
    public static final String TAG="SDKTrackerManager";
    /**
     * The only what value MainHandler acts on; arg1 carries the attempt count and obj carries the
     * params Bundle.
     */
    public static final int MSG_REQUEST_DATA = 10000; //请求数据的Message标识

    /**
     * Created on the first schedule and then reused, so later calls keep the first context and
     * params even if they pass different ones.
     */
    private static RequestTask requestTask;
    private static Context appContext;
    /**
     * Bound to the main looper, so sendRequest always starts on the main thread, whichever thread
     * RequestTask ran on.
     */
    private static MainHandler handler = new MainHandler(Looper.getMainLooper());

    /**
     * Set by initTracker; sendRequest posts to whatever value it holds, so initTracker has to run
     * first.
     */
    private static String requestUrl; //请求的URL地址

    /**
     * 向服务器发送报活请求
     * @param requestCount 请求次数(报活失败重新发送数据使用)
     */
    private static void sendRequest(final Context context, final Bundle requestParams, final int requestCount){
        // Built from the params Bundle, which by now no longer holds the url entry.
        RequestEntity entity = RequestEntity.obtain(requestParams);
        HttpRequestManager.getInstance().doPostRequest(context, requestUrl, entity, false, new JsonCallback<JSONObject>(){
            @Override
            public void callbackSuccess(JSONObject result) {
                // optInt returns 0 when result is missing or not numeric, so such replies count as
                // failures and are retried.
                int errorCode = result.optInt("result");
                if(errorCode == 1){
                    // 服务器数据处理成功
                    PreferenceUtils.putBoolean(context, "FirstRunFlag", true);
                } else {
                    // 服务器处理失败时, 重新调度请求任务
                    scheduleRequest(context, requestParams, requestCount+1);
                }
            }

            @Override
            public void callbackError(String error) {
                // 请求失败时，重新调度请求任务
                scheduleRequest(context, requestParams, requestCount+1);
            }

        });
    }

    /**
     * 重新调度上报数据
     * @param requestCount 当前请求次数
     */
    private static void scheduleRequest(Context context, Bundle requestParams, int requestCount){
        if(requestTask == null){
            requestTask = new RequestTask(context, requestParams);
        }
        // Trace: initTracker passes 1, failures then pass 2 and 3, and the failure after attempt 3
        // passes 4, which is dropped, so at most three requests are sent.
        if(requestCount <= 3){ //最多发送3次请求
            // The shared task's count is overwritten before each schedule, so the message carries
            // the current attempt number.
            requestTask.setRequestCount(requestCount);
            ThreadUtils.getInstance().schedule(requestTask);
        }
    }

    /**
     * 处理请求handler
     */
    private static class MainHandler extends Handler {

        public MainHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_REQUEST_DATA){
                int requestCount = msg.arg1;
                Bundle requestParams = (Bundle) msg.obj;
                // Uses the static appContext, which is the same application context that
                // initTracker gave the task.
                sendRequest(appContext, requestParams, requestCount);
            }
        }
    }


    /**
     * 请求数据推送任务类
     */
    private static class RequestTask implements Runnable{
        private Context context;
        private Bundle requestBundle;
        private int requestCount;

        public RequestTask(Context context, Bundle requestBundle){
            this.context = context;
            this.requestBundle = requestBundle;
        }

        @Override
        public void run() {
            //gpid 为空时重新获取并保存
            if(StringUtils.isEmpty(SdkInfo.getInstance().getGpid())){
                String gpid= ActivityUtils.getGpid(context);
                SdkInfo.getInstance().setGpid(context, gpid);
            }

            // The bundle is put on the message by reference, so the handler sends the same Bundle
            // object that initTracker passed in.
            Message msg = Message.obtain();
            msg.what = MSG_REQUEST_DATA;
            msg.arg1 = requestCount;
            msg.obj = requestBundle;
            handler.sendMessage(msg);
        }

        public void setRequestCount(int count){
            this.requestCount = count;
        }
    }


    /**
     * 初始化活跃信息上报
     * @param params 上报参数, 其中 "url" 为上报地址
     */
    public static void initTracker(Context context, Bundle params){
        // Kept as the application context because it lives in a static field that later attempts
        // use.
        appContext = context.getApplicationContext();
        // Removing url keeps it out of the request parameters, and this changes the caller's
        // Bundle.
        requestUrl = params.getString("url");
        params.remove("url");
        //FirstRun信息配置
        if(!PreferenceUtils.getBoolean(appContext, "FirstRunFlag", false)){
            UserInformation.getInstance().setFirstRunFlag(1);
            Long installTime = System.currentTimeMillis();
            PreferenceUtils.putLong(appContext, "ADPlugin", "install_time", installTime);
        } else {
            UserInformation.getInstance().setFirstRunFlag(0);

            // Falls back to 0 if no install time was stored.
            Long installTime = PreferenceUtils.getLong(appContext, "ADPlugin", "install_time", 0l);
            int activeDays = 0;
            try{
                activeDays = ActivityUtils.calculateActiveDays(installTime);
                LogHelper.i(TAG, "activeDays:"+activeDays);
                RiverDataMonitor.getInstance().trackUserActiveDays(activeDays);
            }catch (Exception e){
                e.printStackTrace();
                Map<String, Object> eventParams = new HashMap<>();
                eventParams.put("install_time", installTime);
                eventParams.put("current_time", System.currentTimeMillis());
                eventParams.put("activeDays", activeDays);
                eventParams.put("errorMsg", e.toString());
                RiverDataMonitor.getInstance().trackEvent("reportActiveError", eventParams);
            }
        }
        // Schedules attempt 1 on every call, even after an earlier report succeeded.
        scheduleRequest(appContext, params, 1); //发送活跃请求
    }

}
