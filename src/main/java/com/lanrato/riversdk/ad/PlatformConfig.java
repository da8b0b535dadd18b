/*
 * Mutable settings handed to AdPlatform.init: the app token is fixed at construction, while the
 * enabled flag, common parameters, log level and attribution listener are set afterwards.
 */
package com.lanrato.riversdk.ad;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告平台初始化配置
 */
public class PlatformConfig {
    private final String appToken;
    /**
     * False until setEnabled(true) is called.
     */
    private boolean enabled;
    /**
     * Starts as an empty map, so getPublicData is non-null unless setPublicData passes null; the
     * getter returns this same map, not a copy.
     */
    private Map<String, String> publicData = new HashMap<>();
    private LogLevel logLevel;
    private AttributionListener attributionListener;

    public PlatformConfig(String appToken) {
        this.appToken = appToken;
    }

    public String getAppToken() {
        return appToken;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Map<String, String> getPublicData() {
        return publicData;
    }

    public void setPublicData(Map<String, String> publicData) {
        this.publicData = publicData;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public AttributionListener getAttributionListener() {
        return attributionListener;
    }

    public void setAttributionListener(AttributionListener attributionListener) {
        this.attributionListener = attributionListener;
    }
}
