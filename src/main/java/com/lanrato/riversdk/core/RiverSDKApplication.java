package com.lanrato.riversdk.core;

import android.app.Application;

import com.lanrato.riversdk.core.factory.PlatformFactory;

/**
 * The application the manifest names: starts the application proxy, then the platform's own
 * application for the platform key of the SDK config.
 */
public class RiverSDKApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The proxy is set up first, so the platform application's onCreate can already use
        // getApplication and getContext.
        RiverSDKApplicationProxy.init(this);
        PlatformFactory.createApplication(RiverSDKApi.getPlatform()).onCreate(this);
    }
}
