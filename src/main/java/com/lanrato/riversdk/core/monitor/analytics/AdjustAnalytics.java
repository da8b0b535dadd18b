/*
 * Forwards events to AdjustSdkManager with the name and processed data unchanged, adding the
 * callback when one is given; the Context argument is not used.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import android.content.Context;

import com.lanrato.riversdk.ad.AdCallback;
import com.lanrato.riversdk.core.ad.AdjustSdkManager;

import java.util.Map;

class AdjustAnalytics implements IRiverDataAnalytics {

    @Override
    public void trackEvent(Context context, String eventName, Map<String, Object> data) {
        AdjustSdkManager.getInstance().trackEvent(eventName, data);
    }

    @Override
    public void trackEvent(Context context, String eventName, Map<String, Object> data, AdCallback callback) {
        AdjustSdkManager.getInstance().trackEvent(eventName, data, callback);
    }
}
