/*
 * Creates an ad platform object and a config for it.
 */
package com.lanrato.riversdk.core.ad;

import com.lanrato.riversdk.ad.AdPlatform;
import com.lanrato.riversdk.ad.PlatformConfig;

/**
 * 创建广告平台对象及其配置
 */
public interface PlatformFactory {

    /**
     * @return 平台对象, 平台模块不存在时为null
     */
    AdPlatform createPlatform();

    /**
     * Builds the config from an app token and an enable flag.
     */
    PlatformConfig createConfig(String appToken, boolean enable);
}
