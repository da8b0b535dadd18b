/*
 * Base processor that returns the very map it was given, adding public params to it in place when
 * needPublicParams is set; key and eventName are unused. Subclasses read the protected flag and
 * override either process method to reshape the output.
 */
package com.lanrato.riversdk.core.monitor.dataprocess;

import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;

import java.util.Map;

public class DefaultDataProcessor implements IDataProcessor {
    protected final boolean needPublicParams;

    public DefaultDataProcessor(boolean needPublicParams) {
        this.needPublicParams = needPublicParams;
    }

    @Override
    public Map<String, Object> process(String key, String eventName, Map<String, Object> values) {
        // 可以上传公共参数
        if (needPublicParams) {
            TrackEventUtil.addPublicParams(values);
        }
        return values;
    }

    @Override
    public Map<String, Object> process(String key, Map<String, Object> data) {
        // 可以上传公共参数
        if (needPublicParams) {
            TrackEventUtil.addPublicParams(data);
        }
        return data;
    }
}
