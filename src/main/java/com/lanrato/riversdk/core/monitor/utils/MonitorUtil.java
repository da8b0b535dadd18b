/*
 * Flags repeat clicks: each view's last click time, on the elapsed-realtime clock, sits in a map
 * keyed weakly by the view.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class MonitorUtil {
    private static final long DOUBLE_CLICK_INTERVAL = 300;
    private static final Map<View, Long> lastClickTimes = new WeakHashMap<>();

    /**
     * 同一控件在间隔内的再次点击视为重复点击
     */
    public static synchronized boolean isDoubleClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // Every click is recorded, even a repeat, so of clicks at 0, 250 and 500 ms the second and
        // third both count as repeats.
        Long last = lastClickTimes.put(view, now);
        return last != null && now - last < DOUBLE_CLICK_INTERVAL;
    }
}
