/*
 * Gson model of the condition-event config that ConditionEventLoader reads from preferences,
 * holding the on/off flag, the single- and multi-event rules and the dollar-amount rule. Fields
 * are set only by deserialisation, and any key absent from the JSON leaves its field null.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import java.util.List;

/**
 * remote config 中的条件事件配置, 例如:
 * {"isWork":"1","singleConditions":[{"eventName":"level","condition":"10","repeat":"0","reportName":"level_10"}],
 * "multiConditions":[{"conditions":["level_10","first_purchase"],"reportName":"payer_10"}],
 * "dollarEvent":{"isWork":"1","base":"1"}}
 */
public class ConditionEvent {
    private String isWork;
    private List<SingleCondition> singleConditions;
    private List<MultiCondition> multiConditions;
    private DollarEvent dollarEvent;

    public String getIsWork() {
        return isWork;
    }

    public List<SingleCondition> getSingleConditions() {
        return singleConditions;
    }

    public List<MultiCondition> getMultiConditions() {
        return multiConditions;
    }

    public DollarEvent getDollarEvent() {
        return dollarEvent;
    }
}
