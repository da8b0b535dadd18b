/*
 * Event tracking bound to one analytics platform, adding a public-data switch and an AdCallback
 * overload.
 */
package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.ad.AdCallback;

import java.util.Map;

/**
 * 使用某个特定数据分析平台打点
 */
public interface ICustomEventHandler extends IBaseEventHandler {

    /**
     * 是否附带公共参数, 对之后的打点一直有效
     */
    ICustomEventHandler needPublicData(boolean isNeed);

    void trackEvent(String eventName, Map<String, Object> data, AdCallback callback);
}
