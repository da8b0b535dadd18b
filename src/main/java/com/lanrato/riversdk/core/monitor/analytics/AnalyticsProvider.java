/*
 * Shared single instances of the analytics targets. TrackEventAction matches targets to trackers
 * by class, so ADJUST_FOR_GAME can also match a tracker whose default is AdjustAnalytics.
 */
package com.lanrato.riversdk.core.monitor.analytics;

public final class AnalyticsProvider {

    public static final IRiverDataAnalytics APPSFLYER = new AppsFlyerAnalytics();
    public static final IRiverDataAnalytics FIREBASE = new FirebaseDataAnalytics();
    public static final IRiverDataAnalytics ADJUST = new AdjustAnalytics();

    // Adjust 上报游戏自定义事件
    public static final IRiverDataAnalytics ADJUST_FOR_GAME = new AdjustForGameAnalytics();



}
