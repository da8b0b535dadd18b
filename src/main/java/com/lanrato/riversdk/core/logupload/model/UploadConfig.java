package com.lanrato.riversdk.core.logupload.model;

/**
 * 服务器端对上传文件的控制信息（createUpload 返回的 config）
 */
public class UploadConfig {

    /**
     * 分片大小，单位 KB
     */
    private int partSize = 256;

    /**
     * 非 WiFi 网络下可直接上传的最大文件大小，单位 KB；更大的文件等到 WiFi 下再传。0 表示不限制
     */
    private int wifiOnlySize = 0;

    /**
     * Part size in KB: 256 means each part is 256 × 1024 = 262144 bytes.
     */
    public int getPartSize() {
        return partSize;
    }

    public int getWifiOnlySize() {
        return wifiOnlySize;
    }
}
