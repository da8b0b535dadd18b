/*
 * Queues log files for chunked upload through ChunkTaskManager and reports progress through
 * listeners that log each event. Every path ends in startUpload, which skips queuing in debug mode
 * and otherwise wraps the given handler and listener in an uploadLog ChunkTask aimed at the
 * uploadPart endpoint. uploadLogs queues a LogFileTaskHandler at once. uploadOnWifi instead
 * schedules a RiverJob that later queues a LogFileUploader preloaded with a stored UploadInfo and
 * the server config. When a task finishes, its file is deleted and its handler released, while on
 * error the file is kept.
 */
package com.lanrato.riversdk.core.logupload;

import android.util.Log;

import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.core.jobservice.RiverJob;
import com.lanrato.riversdk.core.jobservice.RiverJobScheduler;
import com.lanrato.riversdk.core.jobservice.builder.RiverJobBuilder;
import com.lanrato.riversdk.core.logupload.model.UploadConfig;
import com.lanrato.riversdk.core.logupload.store.UploadInfo;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.ChunkTask;
import com.lanrato.riversdk.core.net.chunks.ChunkTaskManager;
import com.lanrato.riversdk.core.net.chunks.TaskHandlerListener;

import java.lang.ref.WeakReference;

/**
 * 日志文件分片上传入口
 * @see ChunkTaskManager 分片文件上传任务队列管理类
 */
public class LogStrategy {

    private static final String TAG = "LogStrategy";

    /**
     * 分片上传日志文件公共入口函数
     * @param handler 处理日志上传的分片文件具体操作（可自定义实现）
     * @param listener 日志上传过程回调函数
     */
    private static void startUpload(BaseTaskHandler handler ,TaskHandlerListener listener) {
        // The debug flag defaults to false. When it is true nothing is queued and the listener is
        // never called.
        if (SdkInfo.getInstance().getDataBundle().getBoolData("RiverSDK.DebugMode", false)) {
            return;
        }

        // 构造分片文件上传任务
        ChunkTask task = new ChunkTask.ChunkTaskBuilder()
                .setName("uploadLog")
                .setType(1)
                .setTargetUrl("https://log-host.example/sdkLog/uploadPart")
                .setHandler(handler)
                .setTaskHandlerListener(listener).build();

        // When and how the task runs is left to ChunkTaskManager.
        ChunkTaskManager.getInstance().addTask(task);
    }

    /**
     * 自动上传日志文件
     */
    public static void initAutoUpload() {
        // The tag only prefixes this listener's log lines.
        LogStrategy.uploadLogs(new LogTaskListener("InitAutoUpload"));
    }

    /**
     * 上传日志文件 (文件比较大时请使用uploadOnWifi)
     *
     * @param listener 上传结果回调
     */
    public static void uploadLogs(TaskHandlerListener listener) {
        LogStrategy.startUpload(new LogFileTaskHandler(), listener);
    }

    /**
     * 仅当在WiFi网络下上传日志，以免消耗过多流量
     * @param info 要上传的文件
     * @param config 服务器端对上传文件的控制信息
     */
    public static void uploadOnWifi(UploadInfo info, UploadConfig config) {
        RiverJobBuilder builder = new RiverJobBuilder();
        // 设置上传条件：仅在wifi环境
        builder.setNetWorkType(1);
        // 构建上传任务
        builder.setJob(new RiverJob("WifiUpload") {
            @Override
            public void run() {
                // 构建上传处理类
                LogUploadHttpHandler handler = new LogFileUploader();
                // With uploadInfo already set, LogUploadHttpHandler.startUpload skips its store
                // lookup and goes straight to the resume-or-restart checks for this record.
                handler.setUploadInfo(info);
                handler.setUploadConfig(config);
                // 调用上传公共入口函数
                startUpload(handler, new JobCallback(this, "WifiUpload"));
            }
        });

        RiverJobScheduler.getInstance().schedule(builder.build(), null);
    }

    // 删除已上传日志文件函数
    public static void deleteFile(String filePath) {
        // Called from LogTaskListener.onFinished once a task ends.
        FileUtils.deleteFile(filePath);
    }

    // 实现自定义 job 回调
    private static class JobCallback extends LogTaskListener {

        /**
         * A weak reference, so the callback does not keep the job alive. Once the job is
         * collected, the job listener is no longer notified.
         */
        private WeakReference<RiverJob> jobRef;

        public JobCallback(RiverJob job, String tag) {
            super(tag);
            jobRef = new WeakReference<RiverJob>(job);
        }

        @Override
        public void onError(int code, ChunkTask task, Exception e) {
            // An error and a finish both report the job as finished to its listener, before the
            // shared logging runs.
            if (jobRef.get() != null && jobRef.get().getListener() != null) {
                jobRef.get().getListener().onFinished();
            }
            super.onError(code, task, e);
        }

        @Override
        public void onFinished(ChunkTask task) {
            if (jobRef.get() != null && jobRef.get().getListener() != null) {
                jobRef.get().getListener().onFinished();
            }
            super.onFinished(task);
        }
    }

    // 实现最基础的日志上传状态回调
    private static class LogTaskListener implements TaskHandlerListener {

        private String tag;

        public LogTaskListener(String tag) {
            this.tag = tag;
        }

        @Override
        public void onError(int code, ChunkTask task, Exception e) {
            // An error is only logged: the file is not deleted and the handler is not released.
            Log.w(LogStrategy.TAG, "[" + tag + "] onError code=" + code);
            Log.w(LogStrategy.TAG, "[" + tag + "] onError task=" + task.getName());
            Log.w(LogStrategy.TAG, "[" + tag + "] onError Exception=" + e.getMessage());
        }

        @Override
        public void onFinished(ChunkTask task) {
            Log.i(LogStrategy.TAG, "[" + tag + "] onFinished task=" + task.getName());
            // The file is deleted first and the handler is released after it.
            LogStrategy.deleteFile(task.getFilePath());
            task.getHandler().release();
        }

        @Override
        public void onProgress(long completedSize, long totalSize) {
            Log.i(LogStrategy.TAG, "[" + tag + "] onProgress completedSize=" +
                    (completedSize) + " totalSize=" + (totalSize));
        }

        @Override
        public void onReady(ChunkTask task) {
            Log.i(LogStrategy.TAG, "[" + tag + "] onReady task=" + task.getName());
        }

        @Override
        public void onStart(ChunkTask task) {
            Log.i(LogStrategy.TAG, "[" + tag + "] onStart task=" + task.getName());
        }

        @Override
        public void onStop(ChunkTask task) {
            Log.i(LogStrategy.TAG, "[" + tag + "] onStop task=" + task.getName());
        }
    }

}
