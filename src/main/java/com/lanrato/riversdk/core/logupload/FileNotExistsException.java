/*
 * Checked exception thrown when the log file or its upload snapshot cannot be found.
 */
package com.lanrato.riversdk.core.logupload;

/**
 * 待上传的文件不存在或为空
 */
public class FileNotExistsException extends Exception {

    public FileNotExistsException() {
        super("file not exists!!");
    }
}
