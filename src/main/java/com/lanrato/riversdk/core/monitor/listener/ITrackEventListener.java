/*
 * Callback with each tracked event's name and extra parameters.
 */
package com.lanrato.riversdk.core.monitor.listener;

import java.util.Map;

/**
 * 事件打点监听器, 每个事件上报后回调
 */
public interface ITrackEventListener {

    void onTrack(String eventName, Map<String, Object> extraParams);
}
