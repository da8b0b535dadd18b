/*
 * Exposes one shared instance of each package-private tracker as public constants.
 */
package com.lanrato.riversdk.core.monitor.tracker;

public final class TrackerProvider {
    public static final Tracker APPSFLYER = new AppsFlyerTracker();
    public static final Tracker FIREBASE = new FirebaseTracker();
    public static final Tracker ADJUST = new AdjustTracker();
}
