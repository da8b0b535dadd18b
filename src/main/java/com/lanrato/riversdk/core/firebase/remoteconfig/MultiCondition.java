/*
 * Gson model of a multi-event rule; conditions holds the event names it depends on, and both
 * fields are null when missing from the JSON.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import java.util.List;

/**
 * 多事件条件: conditions中的事件都已上报时, 上报reportName
 */
public class MultiCondition {
    private List<String> conditions;
    private String reportName;

    public List<String> getConditions() {
        return conditions;
    }

    public String getReportName() {
        return reportName;
    }
}
