package com.lanrato.riversdk.core.base;

import android.content.Context;

/**
 * A platform's part of the application start, which the application class hands on to when the
 * process starts (made by PlatformFactory for the platform key).
 */
public abstract class RiverSDKBaseApplication {

    /**
     * Runs at process start; PlatformApplication starts the data monitor here.
     */
    public abstract void onCreate(Context context);
}
