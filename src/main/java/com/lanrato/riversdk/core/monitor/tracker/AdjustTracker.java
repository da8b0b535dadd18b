/*
 * Plugs Adjust into the tracker set: it supplies an Adjust data processor and the Adjust
 * analytics, starts the Adjust SDK on init, and is enabled only when SDKConfig holds an app token.
 */
package com.lanrato.riversdk.core.monitor.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.ReflectUtils;
import com.lanrato.riversdk.core.ad.AdjustSdkManager;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.dataprocess.AdjustDataProcessor;
import com.lanrato.riversdk.core.monitor.dataprocess.IDataProcessor;

class AdjustTracker implements Tracker {
    public final static String trackerName = "adjust";

    @Override
    public IDataProcessor getDataProcessor(boolean needPublicData) {
        // Returns a new processor on each call, built with the caller's public-data flag.
        return new AdjustDataProcessor(needPublicData);
    }

    @Override
    public void init(Context context) {
        AdjustSdkManager.getInstance().init(context);
    }

    @Override
    public boolean isEnable() {
        // enabled only when SDKConfig carries an Adjust app token
        String adjustToken = ReflectUtils.getStaticFieldValue("com.lanrato.riversdk.core.config.SDKConfig", "ADJUST_APP_TOKEN");
        // The token is read through reflection, so a null or empty value, or a field that cannot
        // be read if that yields null, disables the tracker.
        return !TextUtils.isEmpty(adjustToken);
    }

    @Override
    public IRiverDataAnalytics provideDefaultAnalytics() {
        return AnalyticsProvider.ADJUST;
    }

    @Override
    public String getName() {
        return trackerName;
    }
}
