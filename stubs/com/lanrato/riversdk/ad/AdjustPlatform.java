// Stand-in for the Adjust SDK module (not the real SDK): keeps the config it is started with
// and every event it is given.
package com.lanrato.riversdk.ad;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdjustPlatform implements AdPlatform {

    /** Every event given, as {eventName, data with the public data}, in order. */
    public static final List<Object[]> events = new ArrayList<>();
    public static PlatformConfig config;
    private final Map<String, Object> publicData = new HashMap<>();

    @Override
    public void init(Context context, PlatformConfig platformConfig) {
        config = platformConfig;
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
        return "adjust";
    }

    @Override
    public String getSDKVersion() {
        return "stand-in";
    }
}
