/*
 * Forwards tracking events to the Adjust ad platform through one process-wide instance. init must
 * run first to fetch the platform from AdSdkManager; before that, or when it yields null, events
 * are dropped with a warning and the callback form reports an error.
 */
package com.lanrato.riversdk.core.ad;

import android.content.Context;

import com.lanrato.riversdk.ad.AdCallback;
import com.lanrato.riversdk.ad.AdPlatform;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Map;

/**
 * Adjust 打点管理类, 由AdjustTracker初始化
 */
public class AdjustSdkManager {
    public static final String TAG = "AdjustSdkManager";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile AdjustSdkManager instance;
    private AdPlatform adjust;

    private AdjustSdkManager() {
    }

    public static AdjustSdkManager getInstance() {
        if (instance == null) {
            synchronized (AdjustSdkManager.class) {
                // Checked again under the lock, so two threads that both saw null create only one
                // instance.
                if (instance == null) {
                    instance = new AdjustSdkManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        adjust = AdSdkManager.getInstance().getPlatform(AdjustPlatformFactory.class);
        LogHelper.i(TAG, "init adjust=" + adjust);
    }

    public void trackEvent(String eventName, Map<String, Object> data) {
        if (adjust == null) {
            LogHelper.w(TAG, "adjust not init, drop event " + eventName);
            return;
        }
        adjust.trackEvent(eventName, data);
    }

    public void trackEvent(String eventName, Map<String, Object> data, AdCallback callback) {
        if (adjust == null) {
            LogHelper.w(TAG, "adjust not init, drop event " + eventName);
            // The caller still gets an answer: error code -1 under the event's name.
            callback.onError(eventName, -1, "adjust not init");
            return;
        }
        adjust.trackEvent(eventName, data, callback);
    }

    /**
     * 游戏事件以游戏的事件名上报, 分类(eventType)随参数带上
     */
    public void trackGameEvent(String eventType, String eventName, Map<String, Object> data) {
        // The event is sent under eventName with data as given; eventType appears only in this log
        // line.
        LogHelper.i(TAG, "trackGameEvent eventType=" + eventType + " eventName=" + eventName);
        trackEvent(eventName, data);
    }
}
