/*
 * Plugs Firebase into the tracker set with its own data processor and default analytics. It is
 * always enabled and does nothing on init.
 */
package com.lanrato.riversdk.core.monitor.tracker;

import android.content.Context;

import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.dataprocess.FirebaseDataProcessor;
import com.lanrato.riversdk.core.monitor.dataprocess.IDataProcessor;

class FirebaseTracker implements Tracker {
    public final static String trackerName = "firebase";

    @Override
    public IDataProcessor getDataProcessor(boolean needPublicData) {
        // Returns a new processor on each call, built with the caller's public-data flag.
        return new FirebaseDataProcessor(needPublicData);
    }

    @Override
    public boolean isEnable() {
        // Always enabled; it checks no configuration.
        return true;
    }

    @Override
    public void init(Context context) {
        //do nothing
    }

    @Override
    public IRiverDataAnalytics provideDefaultAnalytics() {
        // Supplies the Firebase analytics as this tracker's default.
        return AnalyticsProvider.FIREBASE;
    }

    @Override
    public String getName() {
        return trackerName;
    }
}
