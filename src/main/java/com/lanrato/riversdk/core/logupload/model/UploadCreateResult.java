/*
 * Response of the create-upload request. The boolean checks turn integer codes into the three
 * cases the log handler branches on: network failure, success, or refusal.
 */
package com.lanrato.riversdk.core.logupload.model;

/**
 * createUpload 的结果：上传码、token 与上传配置
 */
public class UploadCreateResult {

    /**
     * 1 means success and -1 a network failure. Any other value is neither, so LogFileTaskHandler
     * treats it as a server refusal.
     */
    private int code;
    private String msg;
    private int result;
    /**
     * Only 1 counts as allowed, so the default 0 reads as not allowed and the upload is refused.
     */
    private int isAllowed;
    private String token;
    private String uploadId;
    /**
     * Server limits such as the part size and the WiFi-only threshold, both in KB.
     */
    private UploadConfig config;

    public boolean isNetworkError() {
        return code == -1;
    }

    public boolean isSuccess() {
        return code == 1;
    }

    public boolean isAllowed() {
        return isAllowed == 1;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setIsAllowed(int isAllowed) {
        this.isAllowed = isAllowed;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public UploadConfig getConfig() {
        return config;
    }

    public void setConfig(UploadConfig config) {
        this.config = config;
    }
}
