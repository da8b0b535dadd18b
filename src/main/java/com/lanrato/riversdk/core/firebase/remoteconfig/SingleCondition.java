/*
 * Gson model of a single-event rule; all four values, the numeric condition and repeat flag
 * included, stay strings that readers must parse, and absent keys leave fields null.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

/**
 * 单事件条件: 事件eventName的值达到condition(数字), 或condition指名的事件已上报时, 上报reportName
 */
public class SingleCondition {
    private String eventName;
    private String condition;
    private String repeat;
    private String reportName;

    public String getEventName() {
        return eventName;
    }

    public String getCondition() {
        return condition;
    }

    /**
     * "1" 可重复上报
     */
    public String getRepeat() {
        return repeat;
    }

    public String getReportName() {
        return reportName;
    }
}
