// Stand-in base for the ad SDK modules (not a real SDK): keeps every event it is given, with the
// public data, in the list its subclass names.
package com.lanrato.riversdk.ad;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class StandInAdPlatform implements AdPlatform {

    private final List<Object[]> events;
    private final Map<String, Object> publicData = new HashMap<>();

    StandInAdPlatform(List<Object[]> events) {
        this.events = events;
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
    public String getSDKVersion() {
        return "stand-in";
    }
}
