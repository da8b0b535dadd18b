/*
 * Response for one uploaded chunk. Code 1 is success and -2 flags an expired token; any other code
 * is neither.
 */
package com.lanrato.riversdk.core.logupload.model;

/**
 * 单个分片上传的结果
 */
public class UploadPartResult {

    /**
     * 服务端返回 token 过期时的 code
     */
    public static final int CODE_TOKEN_EXPIRED = -2;

    private int code;
    private int result;
    private int part;
    private String msg;

    public boolean isSuccess() {
        return code == 1;
    }

    public boolean isTokenExpired() {
        return code == CODE_TOKEN_EXPIRED;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getPart() {
        return part;
    }

    public void setPart(int part) {
        this.part = part;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
