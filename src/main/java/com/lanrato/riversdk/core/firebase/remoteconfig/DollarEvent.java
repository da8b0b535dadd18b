/*
 * Gson model of the payment-amount rule; both values stay strings and are null when absent from
 * the JSON.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

/**
 * 按支付金额上报的事件: 每base美元上报一次
 */
public class DollarEvent {
    private String isWork;
    private String base;

    public String getIsWork() {
        return isWork;
    }

    public String getBase() {
        return base;
    }
}
