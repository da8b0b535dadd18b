package com.lanrato.riversdk.core.app;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ConfigBundleReader;
import com.lanrato.riversdk.core.base.RiverSDKBaseApplication;
import com.lanrato.riversdk.core.model.SdkConfigKeys;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

/**
 * What every platform's application start does: the data monitor starts with the process, so it
 * sees every activity from the first one.
 */
public class PlatformApplication extends RiverSDKBaseApplication {

    @Override
    public void onCreate(Context context) {
        // An override that skips super leaves the data monitor unstarted.
        RiverDataMonitor.getInstance().init(context);
    }

    /**
     * Debug logging follows the RiverSDK.DebugMode meta-data (off when absent); the platform's
     * tag marks the line that tells which way it went.
     */
    protected void initDebug(Context context, String tag) {
        // Only a Boolean true turns debug on; absent meta-data (null) or any other value gives
        // false.
        boolean debug = Boolean.TRUE.equals(ConfigBundleReader.readMetaData(context, SdkConfigKeys.DEBUG_MODE));
        LogHelper.setDebugable(debug);
        LogHelper.i(tag, "debug mode " + debug);
    }
}
