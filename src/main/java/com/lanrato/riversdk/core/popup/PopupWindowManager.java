/*
 * Decides whether to show an advertising popup for a game event, shows it through subclass hooks,
 * and keeps the frequency limits in preferences under one storage name. fetchPopupConfig posts the
 * player's session data to the enterServer endpoint. On result 1 it parses the sdkPopup section,
 * clears a daily count left from another day, and tries the add_server event. tryShowPopup checks
 * the config, the stored limits and the event's active ads, then calls onShowInContext.
 * onPopupWindowFinished records the show, reports it and can schedule automatic closing.
 * popupConfig, popupConfigJson and currentEvent are instance state shared by these steps, so
 * parseConfig and tryShowPopup have to run before getDeliverableConfig or onPopupWindowFinished
 * give meaningful results.
 */
package com.lanrato.riversdk.core.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ValueUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.constant.ApiEndpoints;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹窗advertise 管理类
 */
public abstract class PopupWindowManager {
    public static final String TAG = "PopupManager";

    /**
     * Storage name used by every preference read and write in this class, covering the last popup
     * time, the daily show count and the hide days.
     */
    private static final String SP_STORAGE_NAME = "RIVERSDK_POPUP_SP_STORAGE";

    /** 关联webview的唯一key */
    public static final String TAG_POPUP_WEBVIEW = "TAG_POPUP_WBVIEW";
    /** 响应数据中弹窗配置的key */
    public static final String SDK_POPUP_KEY = "sdkPopup";
    /** 新增服务器广告弹窗*/
    public static final String EVENT_ADD_SERVER = "add_server";

    /** 弹窗相关数据的key */
    public static final String KEY_CHECKED = "checked";
    public static final String KEY_DAYS = "days";
    public static final String KEY_POPUP_IDS = "popupIds";
    public static final String KEY_POPUP_EVENT = "popupEvent";
    public static final String KEY_AD_LIST = "adList";

    /** 两个广告弹窗弹出最小间隔 */
    public static final long MIN_SHOW_INTERVAL_MS = 5000;
    /** 广告相关配置 */
    private PopupConfig popupConfig;
    /**
     * Raw sdkPopup JSON, kept next to the parsed popupConfig so getDeliverableConfig can rebuild
     * the ad list with every field the server sent.
     */
    private String popupConfigJson;

    /**
     * Event of the last popup that tryShowPopup let through. getDeliverableConfig and
     * onPopupWindowFinished filter ads by this event.
     */
    private String currentEvent;
    /**
     * Held in memory only and starts at 0 for each instance, so the first tryShowPopup on an
     * instance always passes the MIN_SHOW_INTERVAL_MS guard.
     */
    private long lastShowTime;
    /** 用于自动关闭弹窗的延时任务 */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 弹窗条件：
     * 1.同一天弹窗的总次数
     * 2.当前时间和上一次弹出时间时间差
     * 3.限制多少天不再弹出
     */
    private boolean shouldSkipPopup(Context context){
        // Before any popup has been shown this is 0, so elapsedTime is very large and the time checks
        // pass.
        long lastTime = getLastPopupTime(context);
        long elapsedTime = System.currentTimeMillis() - lastTime;
        // Integer division truncates to whole hours. For example, 5 h 59 min counts as 5 when
        // compared with getShowInterval.
        int elapsedHours = (int) (elapsedTime / (1000 * 3600));
        // The daily cap is checked first. The stored count is zeroed across days by
        // resetShowCountIfExpired, which fetchPopupConfig runs before tryShowPopup.
        if (getShowCountInDay(context) >= popupConfig.getMaxTimesInDay()) {
            LogHelper.i(TAG, "show nums has reached the limit");
            return true;
        }
        if (elapsedHours < popupConfig.getShowInterval()) {
            LogHelper.i(TAG, "last popup time is during the limit interval time.");
            return true;
        }
        //如果限制了多少天不再显示广告
        int hideDays = getHideDays(context);
        if (hideDays > 0) {
            // The long literal keeps the product in long arithmetic. For example, 3 days gives
            // 259,200,000 ms, and the popup stays suppressed until that much time has passed since
            // the last recorded popup.
            long hideTime = hideDays * 86400000L;
            //上一次弹窗时间到现在为止，期间的时间
            if (elapsedTime < hideTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * 跨天重置计数
     */
    private void resetShowCountIfExpired(Context context){
        // Compares against the last popup time, so a count left from an earlier day is cleared on
        // the first call of a new day.
        if (!ValueUtils.isToday(getLastPopupTime(context))){
            setShowCountInDay(context, 0);
        }
    }

    /**
     * 弹出自增计数
     * @param context
     */
    private void incrementShowCount(Context context){
        // On a new day the count is set to 1 rather than incremented, because the stored value
        // still belongs to the previous day. This has to run before setLastPopupTime, because it
        // reads the old timestamp.
        if(!ValueUtils.isToday(getLastPopupTime(context))){
            setShowCountInDay(context, 1);
        }else{
            int showCount = getShowCountInDay(context);
            setShowCountInDay(context, ++showCount);
        }
    }

    /**
     * 上报弹窗访问事件并取消自动关闭任务
     * @param jsParams
     */
    public void trackVisit(String jsParams){
        // Parses jsParams into a Map for the visit event, then clears every pending handler task,
        // which cancels the auto-dismiss runnable posted by onPopupWindowFinished. If parsing or
        // reporting throws, the exception is printed and swallowed, and the auto-dismiss stays
        // scheduled.
        try {
            Map<String ,Object> params = GsonUtils.getGson().fromJson(jsParams, Map.class);
            RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "visit", params);
            if(handler!=null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析数据
     * @param configJson
     */
    public void parseConfig(String configJson){
        try {
            // An empty input leaves any previously parsed config in place.
            if (TextUtils.isEmpty(configJson)) return;
            String popupStr = new JSONObject(configJson).optString(PopupWindowManager.SDK_POPUP_KEY);
            // popupConfig and popupConfigJson are assigned together only after both parses
            // succeed, so a syntax error in either step keeps the previous pair.
            popupConfig = GsonUtils.getGson().fromJson(popupStr, PopupConfig.class);
            popupConfigJson = popupStr;
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求弹窗列表
     * @param activity
     */
    public void fetchPopupConfig(final Activity activity){
        // The application context is used for the request and for preference access. The Activity
        // itself is kept for tryShowPopup in the callback.
        final Context context = activity.getApplicationContext();
        LogHelper.i(TAG, "getPopupConfig");

        String productId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");
        String account = UserInformation.getInstance().getLoginAccount();
        String uid = UserInformation.getInstance().getUserId();
        String roleId = UserInformation.getInstance().getRoleId();
        String serverId = UserInformation.getInstance().getServerId();
        String level = UserInformation.getInstance().getRoleLevel();
        String roleName = UserInformation.getInstance().getRoleName();

        final Bundle bundle = new Bundle();
        bundle.putString("gameId", productId);
        bundle.putString("loginAccount", account);
        bundle.putString("uid", uid);
        bundle.putString("roleId", roleId);
        bundle.putString("roleLevel", level);
        bundle.putString("serverId", serverId);
        bundle.putString("roleName", roleName);
        RequestEntity params = RequestEntity.obtain(bundle);
        String url = ApiEndpoints.baseUrl + "sdkInit/enterServer";
        JsonCallback<JSONObject> callback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(TAG, "getPopupConfig error :" + errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.w(TAG, "getPopupConfig callbackSuccess result:" + (response == null ? "null" : response.toString()));
                if(response != null){
                    int result = response.optInt("result");
                    // Only result 1 counts as a valid configuration. Any other result, or a null
                    // response, leaves the old config untouched and shows nothing.
                    if (result == 1) {
                        String data = response.optString("data");
                        parseConfig(data);
                        // The reset runs before tryShowPopup so the daily cap check in
                        // shouldSkipPopup sees a zeroed count on the first request of a new day.
                        resetShowCountIfExpired(context);
                        tryShowPopup(activity, EVENT_ADD_SERVER);
                    } else {
                        LogHelper.i(TAG, "getPopupConfig Success,But inVaild!");
                    }
                }
            }
        };
        // The popup flow continues only inside the callback, so nothing is shown when the request
        // fails.
        HttpRequestManager.getInstance().doPostRequest(context, url,params, false, callback);
    }

    /**
     * Epoch milliseconds written by setLastPopupTime, or 0 when no popup has been recorded.
     */
    private long getLastPopupTime(Context context) {
        return PreferenceUtils.getLong(context, SP_STORAGE_NAME,
                "PREF_LAST_POPUP_TIME", 0L);
    }

    /**
     * 设置弹出窗口今日展示次数。
     *
     * @param showNumInDay
     */
    public void setShowCountInDay(Context context, int showNumInDay) {
        PreferenceUtils.putInt(context, SP_STORAGE_NAME, "PREF_WINDOW_SHOW_NUM_IN_DAY", showNumInDay);
    }


    /**
     * 获取弹窗今日展示的次数，跨天时清零。
     *
     * @return 今日展示的次数。
     */
    public int getShowCountInDay(Context context) {
        // Returns the raw stored count. Clearing across days happens only in
        // resetShowCountIfExpired and incrementShowCount.
        return PreferenceUtils.getInt(context, SP_STORAGE_NAME,
                "PREF_WINDOW_SHOW_NUM_IN_DAY", 0);
    }

    /**
     * 打开SDK内嵌浏览器。
     *
     * @param activity 游戏的Activity对象。
     */
    public static void showWebviewWindow(Activity activity, Intent intent, String url) {

        // Does nothing unless the passed activity is the one the application proxy reports as
        // current, so the popup is not started on top of another screen.
        if(RiverSDKApplicationProxy.getCurrentActivity()!=activity){
            LogHelper.w(TAG, "current activity is not the game activity. cant show popup window!");
            return;
        }

        WebviewOptions options = new WebviewOptions();
        options.setTransparent(true);
        options.setFullScreen(true);
        options.setHideTitleBar(true);
        //隐藏弹窗使用 hide anim进行过渡
        options.setExitAnim(ResourceUtils.getAnimId(activity, "r1_webview_hide_anim"));
        Bundle bundle = new Bundle();
        bundle.putParcelable("WEBVIEW_OPTIONS", options);
        bundle.putString("URL", url);
        // The caller supplies the intent and its target. This method only adds the webview
        // options, the URL, the preload flag and the TAG_POPUP_WEBVIEW tag as extras.
        intent.putExtras(bundle);
        intent.putExtra("URL_PRELOADED", true);
        intent.putExtra("WEBVIEW_TAG", TAG_POPUP_WEBVIEW);
        activity.startActivity(intent);
        int enterAnim = ResourceUtils.getAnimId(activity, "r1_webview_enter_anim");
        int exitAnim = ResourceUtils.getAnimId(activity, "r1_webview_hide_anim");
        // overridePendingTransition is called right after startActivity so it applies to that
        // transition. The hide animation serves as the exit animation here and in the options.
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * 在 Activity 中展示弹窗
     * @param activity
     */
    public abstract void onShowInActivity(Activity activity, PopupConfig config);

    /**
     * 在 Context 中展示弹窗
     * @param context
     */
    public abstract void onShowInContext(Context context,PopupConfig config);

    /**
     * Checks run in this order: missing config or event, no ads, empty popup link, stored
     * frequency limits, no active ad for the event, and finally the in-memory 5-second guard. For
     * example, a call 3,000 ms after a previous show returns at the last check even when every
     * other check passes.
     */
    public void tryShowPopup(Activity activity, String event) {

        if (popupConfig==null || event == null) {
            return;
        }

        List<PopupAdInfo> adInfos = popupConfig.getAdInfoList();
        if (adInfos == null || adInfos.isEmpty()) {
            return;
        }

        if(TextUtils.isEmpty(popupConfig.getPopupLink())) {
            return;
        }

        if (shouldSkipPopup(activity)) {
            return;
        }

        List<PopupAdInfo> adInfoList = filterAdsByEvent(event);
        if (adInfoList.isEmpty()) {
            LogHelper.w(TAG, "no match advertisement!");
            return;
        }

        /**防止连续弹出*/
        if (System.currentTimeMillis() - lastShowTime < MIN_SHOW_INTERVAL_MS) {
            return;
        }

        // currentEvent is set before onShowInContext, so later calls filter ads by this event.
        currentEvent = event;
        trackPreload(event, adInfoList);
        onShowInContext(activity, popupConfig);

        // Records when the show was started. The persisted last popup time is written only in
        // onPopupWindowFinished.
        lastShowTime = System.currentTimeMillis();
    }

    /**
     * Reports the event and the ids of the matched ads, joined by "|", before the window is shown.
     */
    private void trackPreload(String event,List<PopupAdInfo> adInfoList){
        Map<String,Object> eventParams = new HashMap<>();
        eventParams.put(KEY_POPUP_EVENT, event);
        eventParams.put(KEY_POPUP_IDS, joinPopupIds(adInfoList));
        RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "preload_window", eventParams);
    }

    /**
     * For example, ids 12, 15 and 20 give "12|15|20" and a single ad gives just its id. A null or
     * empty list gives an empty string.
     */
    private String joinPopupIds(List<PopupAdInfo> popupAdInfoList){
        if (popupAdInfoList==null || popupAdInfoList.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        //first popupInfo
        PopupAdInfo info = popupAdInfoList.get(0);
        builder.append(info.getPopupId());

        if (popupAdInfoList.size() > 1) {
            for (int i = 1; i < popupAdInfoList.size(); i++) {
                builder.append("|");
                builder.append(popupAdInfoList.get(i).getPopupId());
            }
        }
        return builder.toString();
    }

    private List<PopupAdInfo> filterAdsByEvent(String event) {
        List<PopupAdInfo> adInfoList = new ArrayList<>();
        // A null or empty event yields an empty list before popupConfig is read.
        if (TextUtils.isEmpty(event)) return adInfoList;
        for (PopupAdInfo info : popupConfig.getAdInfoList()) {
            if (isAdActive(event, info))
                adInfoList.add(info);
        }
        return adInfoList;
    }

    private boolean isAdActive(String event,PopupAdInfo adInfo) {
        long currTime = System.currentTimeMillis();
        // Both bounds are exclusive and compared with System.currentTimeMillis, so start and end
        // are read as epoch milliseconds. An ad whose start equals the current millisecond is not
        // active yet.
        boolean isInTime = currTime > adInfo.getAdStartTime() && currTime < adInfo.getAdEndTime();
        return event.equals(adInfo.getEventName()) && isInTime;
    }

    /**
     * 返回过滤后的弹窗配置数据
     *
     * @return
     */
    public String getDeliverableConfig() {
        // Stays an empty string if anything fails, including when no config has been parsed yet,
        // because every exception is caught below.
        String result = "";
        try {
            JSONObject popupObject = new JSONObject(popupConfigJson);
            JSONArray adArray = popupObject.getJSONArray(KEY_AD_LIST);
            List<JSONObject> adInfoList = new ArrayList<>();
            for (int i = 0; i < adArray.length(); i++) {
                JSONObject ad = adArray.getJSONObject(i);
                // Each ad is parsed into PopupAdInfo only to test it with isAdActive. The original
                // JSONObject, with all of its server fields, is what gets kept.
                PopupAdInfo adInfo = GsonUtils.getGson().fromJson(ad.toString(), PopupAdInfo.class);
                //当前时间内且匹配事件的广告
                if (isAdActive(currentEvent, adInfo))
                    adInfoList.add(ad);
            }
            //切割原串
            popupObject.put(KEY_AD_LIST, new JSONArray(adInfoList));
            // Every other field of the sdkPopup object passes through unchanged; only adList is
            // replaced by the ads active for currentEvent.
            result = popupObject.toString();
            LogHelper.d(TAG, "deliverPopupConfig=" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 广告窗口展示完毕后的处理：更新展示计数与时间、上报统计，并按配置自动关闭窗口
     */
    public void onPopupWindowFinished(Context context,final SDKWebView webView) {
        LogHelper.i(TAG, "onPopupWindowFinished");

        // Must stay before setLastPopupTime, because incrementShowCount decides between reset and
        // increment from the previous timestamp.
        incrementShowCount(context);

        // Clears the stored hide days after each recorded show; hidePopupForDays sets them again
        // when the user chooses to hide.
        setHideDays(context, 0);
        setLastPopupTime(context, System.currentTimeMillis());

        Map<String,Object> eventParams = new HashMap<>();
        eventParams.put(KEY_POPUP_EVENT, currentEvent);
        // Ids are recomputed against the current time, so an ad that expired after tryShowPopup is
        // left out of the show_window report.
        eventParams.put(KEY_POPUP_IDS, joinPopupIds(filterAdsByEvent(currentEvent)));

        RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "show_window", eventParams);

        Activity currentActivity = RiverSDKApplicationProxy.getCurrentActivity();
        // Receives whatever activity the proxy reports as current, which can differ from the one
        // given to tryShowPopup.
        onShowInActivity(currentActivity, popupConfig);

        // getAutoDismiss is in seconds; for example, 8 posts a finish after 8,000 ms. trackVisit
        // cancels the task by clearing every pending handler message.
        if (popupConfig.getAutoDismiss() > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The webview's context is cast to MutableContextWrapper, whose base context
                    // is taken as the hosting Activity. That activity is finished only if
                    // ActivityUtils reports it alive.
                    MutableContextWrapper contextWrapper = (MutableContextWrapper) webView.getContext();
                    if(ActivityUtils.isActivityAlive(contextWrapper)) {
                        Activity webActivity = (Activity) contextWrapper.getBaseContext();
                        webActivity.finish();
                    }
                }
            }, popupConfig.getAutoDismiss() * 1000);
        }
    }

    /**
     * Always stores days, but reports within_days_hide only when checked is true, and the report
     * includes the current daily show count. Passing 0 turns the hide window off, since
     * shouldSkipPopup applies only positive values.
     */
    public void hidePopupForDays(Context context, boolean checked, int days, String popupIds, String event) {
        //统计数据上报
        if (checked) {
            Map<String,Object> eventParams = new HashMap<>();
            eventParams.put("show_times_in_a_day", getShowCountInDay(context));
            eventParams.put("hide_days", days);
            eventParams.put(PopupWindowManager.KEY_POPUP_IDS, popupIds);
            eventParams.put(PopupWindowManager.KEY_POPUP_EVENT, event);
            RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "within_days_hide", eventParams);
        }
        setHideDays(context, days);
    }


    private void setLastPopupTime(Context context, long time) {
        PreferenceUtils.putLong(context, SP_STORAGE_NAME,
                "PREF_LAST_POPUP_TIME", time);
    }

    /**
     * 设置 x 天内广告弹窗不再弹出。
     */
    public void setHideDays(Context context, int days) {
        PreferenceUtils.putInt(context, SP_STORAGE_NAME, "PREF_HIDE_DAYS", days);
    }

    public int getHideDays(Context context) {
        // The default of 0 means no hide window applies.
        return PreferenceUtils.getInt(context, SP_STORAGE_NAME, "PREF_HIDE_DAYS", 0);
    }
}
