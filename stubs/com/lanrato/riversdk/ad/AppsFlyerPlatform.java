// Stand-in for the AppsFlyer SDK module (not the real SDK): keeps the config it is started with
// and every event it is given, and answers an organic install as conversion data on init.
package com.lanrato.riversdk.ad;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerPlatform implements AdPlatform {

    /** Every event given, as {eventName, data with the public data}, in order. */
    public static final List<Object[]> events = new ArrayList<>();
    public static PlatformConfig config;
    private final Map<String, Object> publicData = new HashMap<>();

    @Override
    public void init(Context context, PlatformConfig platformConfig) {
        config = platformConfig;
        if (platformConfig.getAttributionListener() != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("af_status", "Organic");
            data.put("is_first_launch", "true");
            platformConfig.getAttributionListener().onConversionDataSuccess(data);
        }
    }

    @Override
    public void addPublicData(String key, String value) {
        publicData.put(key, value);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data) {
        Map<String, Object> all = new HashMap<>(publicData);
        all.putAll(data);
        synchronized (events) {
            events.add(new Object[]{eventName, all});
        }
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data, AdCallback callback) {
        trackEvent(eventName, data);
        callback.onSuccess(eventName);
    }

    @Override
    public String getName() {
        return "appsflyer";
    }

    @Override
    public String getSDKVersion() {
        return "stand-in";
    }
}
