/*
 * Turns an event into a single-entry map keyed by the event name, whose value is the JSON of
 * values after public params are optionally added; the key argument is unused.
 */
package com.lanrato.riversdk.core.monitor.dataprocess;

import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerDataProcessor extends DefaultDataProcessor {

    public AppsFlyerDataProcessor(boolean needPublicParams) {
        super(needPublicParams);
    }

    /**
     * 主要是增加「公共参数」这一步骤
     */
    @Override
    public Map<String, Object> process(String key, String eventName, Map<String, Object> values) {
        // 可以上传公共参数
        if (needPublicParams) {
            TrackEventUtil.addPublicParams(values);
        }
        String value = GsonUtils.getGson().toJson(values);
        // 以事件标识为键存放参数json串
        Map<String, Object> appsFlyerParams = new HashMap<>();
        // With the flag off, eventName "purchase" and values {productId=x} give
        // {purchase="{\"productId\":\"x\"}"}.
        appsFlyerParams.put(eventName, value);
        return appsFlyerParams;
    }
}
