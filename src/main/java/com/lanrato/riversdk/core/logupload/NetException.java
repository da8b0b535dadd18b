/*
 * Checked exception for failed requests, holding either a default text or the server's message.
 */
package com.lanrato.riversdk.core.logupload;

/**
 * 请求上传服务时网络失败（无应答或应答无法解析）
 */
public class NetException extends Exception {

    public NetException() {
        super("network error!!");
    }

    public NetException(String msg) {
        super(msg);
    }
}
