/*
 * Flattens an event into one map holding user params plus eventType, eventName and eventValue,
 * with eventValue always a JSON string.
 */
package com.lanrato.riversdk.core.monitor.dataprocess;

import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Adjust的数据格式:
 *   eventType 表示分类
 *   eventName 就是event的标识
 *   eventValue 是参数json串
 */
public class AdjustDataProcessor extends DefaultDataProcessor{
    public static final String EVENTTYPE = "eventType";
    public static final String EVENTNAME = "eventName";
    public static final String EVENTVALUE = "eventValue";

    public AdjustDataProcessor(boolean needPublicParams) {
        super(needPublicParams);
    }

    /**
     * Public params go into values, not params, and before serialization, so they end up inside
     * the eventValue JSON; values is changed in place. The later puts overwrite any of the three
     * keys that addUserParams may have set.
     */
    @Override
    public Map<String, Object> process(String eventType, String eventName, Map<String, Object> values) {
        Map<String, Object> params = new HashMap<>();
        TrackEventUtil.addUserParams(params);
        if (needPublicParams) {
            TrackEventUtil.addPublicParams(values);
        }
        params.put(EVENTTYPE, eventType);// 这里将eventType设置进去
        params.put(EVENTNAME, eventName);

        String value = GsonUtils.getGson().toJson(values);
        params.put(EVENTVALUE, value);

        return params;
    }

    /**
     * needPublicParams is ignored here. Both casts run before any put, so if data is null or
     * either entry is not a String, the exception is caught and the result holds only user params.
     */
    @Override
    public Map<String, Object> process(String key, Map<String, Object> data) {
        Map<String, Object> params = new HashMap<>();
        TrackEventUtil.addUserParams(params);

        try {
            String name = (String) data.get("eventName");
            String value = (String) data.get("eventValue");
            params.put(EVENTTYPE, key);
            params.put(EVENTNAME, name);
            params.put(EVENTVALUE, value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

}
