/*
 * Registration contract for one analytics platform: its name as the registry key, setup, on/off
 * state, a default analytics sink and a data processor.
 */
package com.lanrato.riversdk.core.monitor.tracker;

import android.content.Context;

import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.dataprocess.IDataProcessor;

/**
 * 数据分析平台的注册信息
 */
public interface Tracker {

    IDataProcessor getDataProcessor(boolean needPublicData);

    void init(Context context);

    boolean isEnable();

    IRiverDataAnalytics provideDefaultAnalytics();

    /**
     * 平台名称, 注册表的key
     */
    String getName();
}
