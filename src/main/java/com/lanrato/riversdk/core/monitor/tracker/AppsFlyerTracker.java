/*
 * Plugs AppsFlyer into the tracker set with its own data processor and default analytics. It is
 * always enabled and needs no initialisation.
 */
package com.lanrato.riversdk.core.monitor.tracker;

import android.content.Context;

import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.dataprocess.AppsFlyerDataProcessor;
import com.lanrato.riversdk.core.monitor.dataprocess.IDataProcessor;

class AppsFlyerTracker implements Tracker {
    public final static String trackerName = "appsflyer";

    @Override
    public IDataProcessor getDataProcessor(boolean needPublicData) {
        // Returns a new processor on each call.
        return new AppsFlyerDataProcessor(needPublicData);
    }

    @Override
    public boolean isEnable() {
        // Unconditionally enabled, unlike AdjustTracker, which depends on a configured token.
        return true;
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public IRiverDataAnalytics provideDefaultAnalytics() {
        // Supplies the AppsFlyer analytics as this tracker's default.
        return AnalyticsProvider.APPSFLYER;
    }

    @Override
    public String getName() {
        return trackerName;
    }
}
