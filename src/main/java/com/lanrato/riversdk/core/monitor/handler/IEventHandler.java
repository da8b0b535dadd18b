package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;

/**
 * Combined handler interface that brings together all the event groups, plus queries, listener
 * registration and switching to a single analytics target.
 */
public interface IEventHandler extends IBaseEventHandler, ISDKFuncEventHandler, ISDKStatisticsEventHandler,
        ISDKUIEventHandler, ISDKAdEventHandler, ISDKFailedEventHandler, IGameEventHandler {

    /**
     * 判断事件是否打点上报过
     *
     * @param eventName 事件名
     * @return 是否已经上报
     */
    boolean hasReportedEvent(String eventName);

    /**
     * 注册事件打点监听器
     *
     * @param listener 事件监听器
     */
    void registerTrackEventListener(ITrackEventListener listener);

    /**
     * 上报网络错误
     *
     * @param eventName   事件名
     * @param key         事件key
     * @param properities 参数键值对JSON字符串
     * @param errMsg      错误信息
     */
    void trackNetErrorEvent(String eventName, String key, String properities, String errMsg);

    /**
     * 使用某个特定数据分析平台打点
     *
     * @param dataAnalytics 数据分析平台
     */
    ICustomEventHandler withAnalytics(IRiverDataAnalytics dataAnalytics);
}
