/*
 * Sends one tracking event to each configured analytics target, then records it locally and
 * notifies listeners. A Builder collects the event name, an optional key, the raw data, the
 * public-data flag, the targets, the listeners and an optional callback, and build(Context) fills
 * in the context and a non-null data map. track() asks getDataProcessor for a processor for each
 * target, lets it turn the raw data into that target's map, and sends the result. After the loop
 * the event name is stored through EventDao, and the listeners receive the unprocessed data.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.ad.AdCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.dataprocess.IDataProcessor;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.lanrato.riversdk.core.monitor.tracker.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 实现数据上传的处理、回调等操作
 */
public class TrackEventAction {
    public static final String TAG = "TrackEventAction";

    private String eventName;
    private String eventKey;
    private boolean needPublicData;
    /**
     * Raw event data; Builder.build replaces a null map with an empty HashMap, so track() can log
     * and process it without a null check.
     */
    private Map<String, Object> data;

    private List<ITrackEventListener> trackEventListenerList;


    private List<IRiverDataAnalytics> analyticsList;
    private AdCallback callback;

    private Context context;

    /**
     * Takes every value straight from the builder, so it expects a Builder that has gone through
     * build(Context); otherwise context and data may still be null.
     */
    public TrackEventAction(Builder builder) {
        context = builder.context;
        eventName = builder.eventName;
        eventKey = builder.eventKey;
        needPublicData = builder.needPublicData;
        data = builder.data;
        trackEventListenerList = builder.trackEventListenerList;
        analyticsList= builder.analyticsList;
        callback = builder.callback;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Looks through the trackers registered with RiverDataMonitor for one whose default analytics
     * class is the same class as, or a superclass of, the given target's class. It returns that
     * tracker's processor for the needPublicData setting. When several trackers match, the first
     * in the map's iteration order wins; with no match it logs a warning and returns null.
     */
    private IDataProcessor getDataProcessor(IRiverDataAnalytics riverDataAnalytics) {
        Map<String, Tracker> trackerMap = RiverDataMonitor.getInstance().getTrackers();
        Set<String> keys = trackerMap.keySet();
        for (String type : keys) {
            Tracker tracker = trackerMap.get(type);
            if(tracker.provideDefaultAnalytics().getClass().isAssignableFrom(riverDataAnalytics.getClass())){
                return tracker.getDataProcessor(needPublicData);
            }
        }
        LogHelper.w(TAG,"unavailable dataAnalytics! the analytics could not match any Tracker!");
        return null;
    }

    /**
     * A null or empty list sends nothing; otherwise each listener gets the same name and raw data
     * in list order.
     */
    private static void notifyEventListener(String eventName, Map<String, Object> data, List<ITrackEventListener> trackEventListenerList) {
        if (null != trackEventListenerList && !trackEventListenerList.isEmpty()) {
            for (ITrackEventListener listener : trackEventListenerList) {
                listener.onTrack(eventName, data);
            }
        }
    }

    public void track() {

        if (!TextUtils.isEmpty(eventKey)) {
            LogHelper.i(TAG, "eventName=" + eventName + ", eventKey=" + eventKey);
        } else {
            LogHelper.i(TAG, "eventName=" + eventName);
        }

        LogHelper.i(TAG,"raw data="+data.toString());

        // Targets that match no Tracker are skipped, so one event can reach some targets and not
        // others.
        for(IRiverDataAnalytics dataAnalytics: analyticsList){
            IDataProcessor dataProcessor = getDataProcessor(dataAnalytics);
            if(dataProcessor==null){
                continue;
            }
            Map<String, Object> dataMap;

            // TextUtils.isEmpty treats null and "" alike, so an empty key also selects the
            // two-argument process overload.
            if (TextUtils.isEmpty(eventKey)) {
                dataMap = dataProcessor.process(eventName, data);
            } else {
                dataMap = dataProcessor.process(eventName, eventKey, data);
            }

            // 上报到第三方
            if (callback != null) {
                // The callback overload is chosen only when a callback was set; every target then
                // receives the same callback object.
                dataAnalytics.trackEvent(context, eventName, dataMap, callback);
            } else {
                dataAnalytics.trackEvent(context, eventName, dataMap);
            }
        }
        // 添加事件到数据库
        EventDao.getInstance().recordEvent(context, eventName);
        // 事件监听回调
        notifyEventListener(eventName, data, trackEventListenerList);
    }

    public static final class Builder {
        private String eventName;
        private String eventKey;
        /**
         * Defaults to true; the value is handed to Tracker.getDataProcessor to pick the processor.
         */
        private boolean needPublicData = true;
        private List<ITrackEventListener> trackEventListenerList;
        /**
         * Starts as an empty list, so dataAnalytics and dataAnalyticsList append to it and
         * repeated calls accumulate.
         */
        private List<IRiverDataAnalytics> analyticsList = new ArrayList<>();

        private Map<String, Object> data;
        private AdCallback callback;

        private Context context;


        public Builder() {
        }

        public TrackEventAction build(Context context) {
            this.context = context;

            if (data == null) {
                data = new HashMap<>();
            }
            return new TrackEventAction(this);
        }

        public Builder callback(AdCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder data(Map<String, Object> val) {
            data = val;
            return this;
        }

        public Builder dataAnalytics(IRiverDataAnalytics val) {
            this.analyticsList.add(val);
            return this;
        }


        /**
         * Appends every element of val; a null val makes ArrayList.addAll throw.
         */
        public Builder dataAnalyticsList(List<IRiverDataAnalytics> val) {
            this.analyticsList.addAll(val);
            return this;
        }

        public Builder eventKey(String val) {
            eventKey = val;
            return this;
        }

        public Builder eventName(String val) {
            eventName = val;
            return this;
        }

        public Builder needPublicData(boolean val) {
            needPublicData = val;
            return this;
        }

        /**
         * A null val is ignored. Otherwise val is copied into a new list only when none exists
         * yet, so a later call leaves the first list in place.
         */
        public Builder trackListeners(List<ITrackEventListener> val) {
            if(val==null){
                return this;
            }
            if(this.trackEventListenerList==null){
                this.trackEventListenerList = new ArrayList<>();
                this.trackEventListenerList.addAll(val);
            }
            return this;
        }
    }
}
