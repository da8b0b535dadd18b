package com.lanrato.riversdk.core.monitor.interceptor;

/**
 * 网络耗时上报过滤器
 */
public interface TrackNetworkInterceptor {

    /**
     * @return true 不上报该url的耗时
     */
    boolean intercept(String url);
}
