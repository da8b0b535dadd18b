// Stand-in for the AppsFlyer SDK module (not the real SDK): keeps the config it is started with
// and every event it is given, and answers an organic install as conversion data on init.
package com.lanrato.riversdk.ad;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerPlatform extends StandInAdPlatform {

    /** Every event given, as {eventName, data with the public data}, in order. */
    public static final List<Object[]> events = new ArrayList<>();
    public static PlatformConfig config;

    public AppsFlyerPlatform() {
        super(events);
    }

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
    public String getName() {
        return "appsflyer";
    }
}
