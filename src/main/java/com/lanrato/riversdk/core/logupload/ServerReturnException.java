/*
 * Checked exception carrying the server's message when it refuses an upload.
 */
package com.lanrato.riversdk.core.logupload;

/**
 * 上传服务返回失败（code 非成功或不允许上传）
 */
public class ServerReturnException extends Exception {

    public ServerReturnException(String msg) {
        super(msg);
    }
}
