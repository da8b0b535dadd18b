/*
 * Reports game events through AdjustSdkManager.trackGameEvent. Both overloads read the eventName
 * entry of the data map and pass it along with the outer event name and the whole map. The
 * callback overload only logs a warning and drops the callback.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import android.content.Context;

import com.lanrato.riversdk.ad.AdCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.ad.AdjustSdkManager;

import java.util.Map;

class AdjustForGameAnalytics extends AdjustAnalytics{

    @Override
    public void trackEvent(Context context, String eventName, Map<String, Object> data) {
        // A missing entry gives null; a non-String value throws ClassCastException.
        String trackEventName = (String) data.get("eventName");
        AdjustSdkManager.getInstance().trackGameEvent(eventName,trackEventName, data);
    }

    @Override
    public void trackEvent(Context context, String eventName, Map<String, Object> data, AdCallback callback) {
        LogHelper.w("AdjustForGameDataAnalytics","adjust 上报游戏事件暂不提供上报结果回调");
        String trackEventName = (String) data.get("eventName");
        AdjustSdkManager.getInstance().trackGameEvent(eventName,trackEventName, data);
    }
}
