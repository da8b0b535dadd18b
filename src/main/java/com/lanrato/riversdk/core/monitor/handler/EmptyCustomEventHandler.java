/*
 * Implements every ICustomEventHandler method as a no-op that ignores its arguments, while
 * needPublicData still returns this. Callers can therefore chain and track events exactly as with
 * a working handler, but nothing is recorded or sent.
 */
package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.ad.AdCallback;

import java.util.Map;

public class EmptyCustomEventHandler implements ICustomEventHandler {

    @Override
    public ICustomEventHandler needPublicData(boolean isNeed) {
        // Returning this instead of null keeps chained calls like
        // needPublicData(false).trackEvent(...) working.
        return this;
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data) {

    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data, AdCallback callback) {

    }

    @Override
    public void trackEvent(String eventName, String key, String properities) {

    }

    @Override
    public void trackEvent(String eventName, String properities) {

    }


    @Override
    public void trackEvent(String eventName, String key, Map<String, Object> data) {

    }
}
