/*
 * Sends custom events to the single analytics platform given at construction and notifies a
 * listener list, building one TrackEventAction per call and tracking it at once. The
 * needPublicData flag starts true and is read when each trackEvent call builds its action, so it
 * must be set before the calls it should affect. Overloads that take a JSON string parse it with
 * Gson into a map first. Overloads with a key pass it on as the event key, and the AdCallback
 * overload also forwards its callback.
 */
package com.lanrato.riversdk.core.monitor.handler;

import android.content.Context;

import com.lanrato.riversdk.ad.AdCallback;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.core.monitor.TrackEventAction;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.Map;

public class CustomEventHandlerImpl implements ICustomEventHandler {
    private Context context;
    private IRiverDataAnalytics dataAnalytics;
    /**
     * Held by reference rather than copied, so listeners added to the passed list later, for
     * example through TrackEventHandler.registerTrackEventListener, are also notified by this
     * handler.
     */
    private List<ITrackEventListener> trackEventListeners;

    //  默认需要公参
    private boolean needPublicData = true;


    /**
     * All three values are stored as given and reused by every trackEvent call on this instance.
     */
    public CustomEventHandlerImpl(Context context, IRiverDataAnalytics dataAnalytics, List<ITrackEventListener> trackEventListeners) {
        this.context = context;
        this.dataAnalytics = dataAnalytics;
        this.trackEventListeners = trackEventListeners;
    }

    /**
     * Returns this so the switch can be chained before tracking, as in
     * withAnalytics(platform).needPublicData(false).trackEvent(name, map).
     */
    @Override
    public ICustomEventHandler needPublicData(boolean isNeed) {
        this.needPublicData = isNeed;
        return this;
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data) {
        // Each call builds a new action from the current field values, so changing needPublicData
        // never alters an event that was already tracked.
        TrackEventAction.builder()
                .eventName(eventName)
                .data(data)
                .needPublicData(needPublicData)
                .dataAnalytics(dataAnalytics)
                .trackListeners(trackEventListeners)
                .build(context)
                .track();
    }

    @Override
    public void trackEvent(final String eventName, final Map<String, Object> data, AdCallback callback) {
        // Same as the map overload, but the callback is handed to the action so it can report back
        // to the caller.
        TrackEventAction.builder()
                .eventName(eventName)
                .data(data)
                .needPublicData(needPublicData)
                .dataAnalytics(dataAnalytics)
                .trackListeners(trackEventListeners)
                .callback(callback)
                .build(context)
                .track();
    }

    @Override
    public void trackEvent(String eventName, String properities) {
        try {
            // A malformed string raises JsonSyntaxException, which the catch below prints, so the
            // event is dropped and nothing reaches the listeners.
            Map<String, Object> data = GsonUtils.getGson().fromJson(properities, Map.class);
            TrackEventAction.builder()
                    .eventName(eventName)
                    .data(data)
                    .needPublicData(needPublicData)
                    .dataAnalytics(dataAnalytics)
                    .trackListeners(trackEventListeners)
                    .build(context)
                    .track();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void trackEvent(String eventName, String key, String properities) {
        try {
            // The key goes to eventKey, so the event is recorded as name plus key rather than
            // under the name alone.
            Map<String, Object> data = GsonUtils.getGson().fromJson(properities, Map.class);
            TrackEventAction.builder()
                    .eventName(eventName)
                    .eventKey(key)
                    .data(data)
                    .needPublicData(needPublicData)
                    .dataAnalytics(dataAnalytics)
                    .trackListeners(trackEventListeners)
                    .build(context)
                    .track();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackEvent(String eventName, String key, Map<String, Object> data) {
        // The map overload with a key needs no parsing and therefore has no catch.
        TrackEventAction.builder()
                .eventName(eventName)
                .eventKey(key)
                .data(data)
                .needPublicData(needPublicData)
                .dataAnalytics(dataAnalytics)
                .trackListeners(trackEventListeners)
                .build(context)
                .track();
    }
}
