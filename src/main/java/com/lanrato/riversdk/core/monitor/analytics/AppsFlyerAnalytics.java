/*
 * Routes events through AdSdkManager to the platform chosen by the AppsFlyerPlatformFactory class.
 * The callback is passed only by the second overload, and the Context is not used.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import android.content.Context;

import com.lanrato.riversdk.ad.AdCallback;
import com.lanrato.riversdk.core.ad.AdSdkManager;
import com.lanrato.riversdk.core.ad.AppsFlyerPlatformFactory;

import java.util.Map;

class AppsFlyerAnalytics implements IRiverDataAnalytics {

    @Override
    public void trackEvent(Context context, String eventName, Map<String, Object> data) {
        AdSdkManager.getInstance().trackEvent(AppsFlyerPlatformFactory.class, eventName, data);
    }

    @Override
    public void trackEvent(Context context, String eventName, Map<String, Object> data, AdCallback callback) {
        AdSdkManager.getInstance().trackEvent(AppsFlyerPlatformFactory.class,eventName,data,callback);
    }
}
