/*
 * Timing reports for web page loads, play time and network requests.
 */
package com.lanrato.riversdk.core.monitor.handler;

import java.util.Map;

/**
 * SDK统计打点接口
 */
public interface ISDKStatisticsEventHandler {

    void trackWebLoadTime(Map<String, Object> reportMap);

    void trackPlayTime();

    void trackNetWorkLoadTime(Map<String, Object> reportMap);
}
