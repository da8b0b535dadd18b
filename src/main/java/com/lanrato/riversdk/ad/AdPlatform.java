/*
 * Each ad platform module offers setup from a PlatformConfig, common parameters, event tracking
 * with or without a callback, and its name and SDK version.
 */
package com.lanrato.riversdk.ad;

import android.content.Context;

import java.util.Map;

/**
 * 广告/归因平台(AppsFlyer, Adjust)的统一接口, 由各平台模块实现, 通过反射创建
 */
public interface AdPlatform {

    void init(Context context, PlatformConfig config);

    /**
     * 每个事件都附带的公共参数
     */
    void addPublicData(String key, String value);

    void trackEvent(String eventName, Map<String, Object> data);

    void trackEvent(String eventName, Map<String, Object> data, AdCallback callback);

    String getName();

    String getSDKVersion();
}
