/*
 * Activity lifecycle hook that only feeds the UI-show statistic; every other callback is empty.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 界面展示统计: 每个Activity显示时上报一次(忽略名单见 RiverDataMonitor#addIgnoreUIShowList)
 */
public class RiverActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // onActivityResumed runs on first display and on every return to the foreground, so one
        // Activity can be reported many times.
        RiverDataMonitor.getInstance().trackUIShow(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
