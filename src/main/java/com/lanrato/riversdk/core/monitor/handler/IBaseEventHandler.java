/*
 * Generic event tracking, with data as a map or as a JSON string, optionally with an extra key
 * argument.
 */
package com.lanrato.riversdk.core.monitor.handler;

import java.util.Map;

/**
 * 通用事件打点接口
 */
public interface IBaseEventHandler {

    void trackEvent(String eventName, Map<String, Object> data);

    void trackEvent(String eventName, String key, Map<String, Object> data);

    /**
     * @param properities 参数键值对JSON字符串
     */
    void trackEvent(String eventName, String properities);

    void trackEvent(String eventName, String key, String properities);
}
