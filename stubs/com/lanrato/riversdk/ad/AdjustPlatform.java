// Stand-in for the Adjust SDK module (not the real SDK): keeps the config it is started with
// and every event it is given.
package com.lanrato.riversdk.ad;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdjustPlatform extends StandInAdPlatform {

    /** Every event given, as {eventName, data with the public data}, in order. */
    public static final List<Object[]> events = new ArrayList<>();
    public static PlatformConfig config;

    public AdjustPlatform() {
        super(events);
    }

    @Override
    public void init(Context context, PlatformConfig platformConfig) {
        config = platformConfig;
    }

    @Override
    public String getName() {
        return "adjust";
    }
}
