/*
 * Logs events to FirebaseAnalytics for the given Context, with an empty Bundle. The callback
 * overload warns that result callbacks are not supported and then delegates to the plain overload.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.ad.AdCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

class FirebaseDataAnalytics implements IRiverDataAnalytics {

    @Override
    public void trackEvent(Context context, String eventName, Map<String, Object> data) {
        FirebaseAnalytics.getInstance(context).logEvent(eventName, new Bundle());
    }

    @Override
    public void trackEvent(Context context, String eventName, Map<String, Object> data, AdCallback callback) {
        LogHelper.w("FirebaseDataAnalytics", "Firebase 打点不支持上报结果回调！");
        trackEvent(context, eventName, data);
    }
}
