/*
 * One analytics platform that events are sent to, with an extra overload taking an AdCallback.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import android.content.Context;

import com.lanrato.riversdk.ad.AdCallback;

import java.util.Map;

/**
 * 数据分析平台
 */
public interface IRiverDataAnalytics {

    void trackEvent(Context context, String eventName, Map<String, Object> data);

    void trackEvent(Context context, String eventName, Map<String, Object> data, AdCallback callback);
}
