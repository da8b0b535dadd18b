package com.lanrato.riversdk.core.monitor.model;

/**
 * WebView内的一次操作记录
 */
public class WebOperationNode {
    private final String type;
    private final String operation;
    private final String extentParam;
    private final String oprationTime;

    public WebOperationNode(String type, String operation, String extentParam, String oprationTime) {
        this.type = type;
        this.operation = operation;
        this.extentParam = extentParam == null ? "" : extentParam;
        this.oprationTime = oprationTime;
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

    public String getOprationTime() {
        return oprationTime;
    }
}
