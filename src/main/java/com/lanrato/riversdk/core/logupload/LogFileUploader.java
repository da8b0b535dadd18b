/*
 * Uploads the file named by an upload record; setUploadInfo must run before getFilePath, which
 * reads that record.
 */
package com.lanrato.riversdk.core.logupload;

/**
 * 上传已建立上传记录（setUploadInfo）的日志文件，用于 WiFi 下的计划任务
 */
public class LogFileUploader extends LogUploadHttpHandler {

    @Override
    public String getFilePath() {
        return getUploadInfo().getFilePath();
    }
}
