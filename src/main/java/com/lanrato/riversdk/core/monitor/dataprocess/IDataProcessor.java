/*
 * Turns event data into the map one analytics platform expects, with or without an event name.
 */
package com.lanrato.riversdk.core.monitor.dataprocess;

import java.util.Map;

/**
 * 将事件数据处理成各数据分析平台需要的格式
 */
public interface IDataProcessor {

    Map<String, Object> process(String key, String eventName, Map<String, Object> values);

    Map<String, Object> process(String key, Map<String, Object> data);
}
