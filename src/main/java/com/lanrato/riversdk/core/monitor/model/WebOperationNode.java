/*
 * Immutable record of one operation inside a WebView, holding its type, name, extra parameter and
 * time as strings.
 */
package com.lanrato.riversdk.core.monitor.model;

/**
 * WebView内的一次操作记录
 */
public class WebOperationNode {
    private final String type;
    private final String operation;
    private final String extentParam;
    private final String operationTime;

    public WebOperationNode(String type, String operation, String extentParam, String operationTime) {
        this.type = type;
        this.operation = operation;
        // A null extra parameter is stored as an empty string, so its getter never returns null;
        // the other fields keep nulls.
        this.extentParam = extentParam == null ? "" : extentParam;
        this.operationTime = operationTime;
    }

    public String getType() {
        return type;
    }

    public String getOperation() {
        return operation;
    }

    public String getExtentParam() {
        return extentParam;
    }

    public String getOperationTime() {
        return operationTime;
    }
}
