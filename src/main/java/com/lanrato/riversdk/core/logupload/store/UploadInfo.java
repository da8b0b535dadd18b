/*
 * Resume record for one file upload. It holds the server id and token, how many parts are done out
 * of the total, and the file's name, path and size at creation time. UploadInfoStore persists it
 * as JSON, and the token is the only identity field with a setter.
 */
package com.lanrato.riversdk.core.logupload.store;

import android.text.TextUtils;

/**
 * 一个文件的上传记录：上传码、token 与已上传的分片数，用于断点续传
 */
public class UploadInfo {

    private String uploadId;
    private String token;
    private int uploadedPart;
    private int totalPart;
    private String fileName;
    private String filePath;
    private long fileSize;

    public UploadInfo(String uploadId, String token, int uploadedPart, int totalPart,
                      String fileName, String filePath, long fileSize) {
        this.uploadId = uploadId;
        this.token = token;
        this.uploadedPart = uploadedPart;
        this.totalPart = totalPart;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSize = fileSize;
    }

    /**
     * A record without an id or token, or with no parts, cannot be used to resume an upload.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(uploadId) && !TextUtils.isEmpty(token) && totalPart > 0;
    }

    /**
     * Done once uploadedPart reaches totalPart, e.g. 4 of 4. A record with totalPart 0 counts as
     * completed at once.
     */
    public boolean isCompleted() {
        return uploadedPart >= totalPart;
    }

    public String getUploadId() {
        return uploadId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUploadedPart() {
        return uploadedPart;
    }

    public void setUploadedPart(int uploadedPart) {
        this.uploadedPart = uploadedPart;
    }

    public int getTotalPart() {
        return totalPart;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }
}
