/*
 * Prepares the SDK log for a chunked upload and then hands it to the base upload handler. The live
 * log is renamed to a ".upload" snapshot. The upload record for that snapshot is looked up, or
 * created through the server. The server's config then decides whether to upload now or defer to
 * the WiFi-only schedule. Each failure surfaces as one of the package's three checked exceptions,
 * and the listener is told to stop only on the WiFi deferral path.
 */
package com.lanrato.riversdk.core.logupload;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.NetworkUtils;
import com.lanrato.riversdk.core.logupload.model.UploadConfig;
import com.lanrato.riversdk.core.logupload.model.UploadCreateResult;
import com.lanrato.riversdk.core.logupload.store.UploadInfo;
import com.lanrato.riversdk.core.logupload.store.UploadInfoStore;
import com.lanrato.riversdk.core.net.chunks.ChunkTask;
import com.lanrato.riversdk.core.net.chunks.ChunkTaskManager;

import java.io.File;

/**
 * 上传 SDK 的日志文件。LogHelper 一直在追加日志，所以先把日志文件改名为上传快照（.upload），
 * 上传的是快照；上次没传完的快照先续传。上传码、token 与分片大小向服务器申请，大文件在非 WiFi 下
 * 交给 LogStrategy.uploadOnWifi 等到 WiFi 再传。
 */
public class LogFileTaskHandler extends LogUploadHttpHandler {

    private static final String TAG = "LogFileTaskHandler";

    @Override
    public String getFilePath() {
        File logFile = LogHelper.getLogFile();
        // Null when the logger has no log file; otherwise a path such as /x/sdk.log becomes
        // /x/sdk.log.upload.
        return logFile == null ? null : logFile.getAbsolutePath() + ".upload";
    }

    @Override
    protected void startUpload(ChunkTask task) throws Exception {
        File logFile = LogHelper.getLogFile();
        if (logFile == null) {
            throw new FileNotExistsException();
        }
        File file = new File(getFilePath());
        // An existing snapshot is reused as it is, so a leftover one is resumed. Only when none
        // exists is the live log renamed. A missing log or a failed rename ends the upload here.
        if (!file.exists() && (!logFile.exists() || !logFile.renameTo(file))) {
            throw new FileNotExistsException();
        }

        // 已有上传记录时刷新其 token，否则申请新的上传码；两者都带回服务器的上传配置
        UploadInfo info = UploadInfoStore.getInstance().findByFilePath(file.getAbsolutePath());
        // An empty upload id asks the server for a new upload code instead of refreshing an old
        // one.
        UploadCreateResult result = LogRequestUtils.createUpload(info == null ? "" : info.getUploadId());
        if (result.isNetworkError()) {
            throw new NetException(result.getMsg());
        }
        if (!result.isSuccess() || !result.isAllowed()) {
            throw new ServerReturnException(result.getMsg());
        }
        UploadConfig config = result.getConfig();
        // Stored before the new record is built, because the part count computed below uses
        // getChunkSize.
        setUploadConfig(config);
        if (info == null) {
            info = new UploadInfo(result.getUploadId(), result.getToken(), 0,
                    LogRequestUtils.calculatePartCount(file.length(), getChunkSize()),
                    file.getName(), file.getAbsolutePath(), file.length());
            UploadInfoStore.getInstance().save(info);
            // 新的上传没有服务端进度可同步
            task.setExtra(true);
        } else {
            info.setToken(result.getToken());
            UploadInfoStore.getInstance().updateToken(info.getUploadId(), result.getToken());
        }
        setUploadInfo(info);

        // wifiOnlySize is in KB, so 512 means 524288 bytes, and a 600000-byte snapshot on a
        // non-WiFi network is deferred. The 1024L keeps the product in long.
        if (config.getWifiOnlySize() > 0 && file.length() > config.getWifiOnlySize() * 1024L
                && !"WIFI".equals(NetworkUtils.getNetType(ChunkTaskManager.getInstance().getContext()))) {
            LogHelper.i(TAG, "log file of " + file.length() + " bytes waits for WiFi");
            LogStrategy.uploadOnWifi(info, config);
            // The task is reported as stopped and super.startUpload is skipped, so nothing is sent
            // on this network.
            listener.onStop(task);
            return;
        }
        super.startUpload(task);
    }
}
