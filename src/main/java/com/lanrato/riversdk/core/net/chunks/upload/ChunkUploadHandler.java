/*
 * startUpload reads from the ChunkFile's start position, sends each chunk through
 * handleResponseData as a POST body, asks the subclass through advanceToNextChunk whether the
 * server took it, then moves the start position and completed size forward and reports progress.
 * The loop stops as soon as finishUploadIfDone reports the whole file done; reaching the file's
 * end without that, or a refused chunk, throws, and the base class reports it as an error.
 * responseBody and currentPartSize carry the latest chunk's state to the subclass hooks.
 */
package com.lanrato.riversdk.core.net.chunks.upload;

import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.ChunkTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 分片上传：从 chunkFile 的起始位置起按 getChunkSize() 逐片读出文件并 POST 到任务的目标地址
 * （任务参数放在查询串中，分片数据为请求体）。每片成功后由子类记下进度，中断后可从下一片续传。
 */
public abstract class ChunkUploadHandler extends BaseTaskHandler {

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /**
     * One client shared by all handlers, with 30 s connect and 60 s read and write timeouts.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * 最近一片的应答内容
     */
    protected String responseBody;

    /**
     * Byte length of the chunk being sent, readable by subclasses in advanceToNextChunk.
     */
    private long currentPartSize;

    protected abstract int getChunkSize();

    /**
     * 当前分片已被服务端接受时记下进度并返回 true
     */
    protected abstract boolean advanceToNextChunk();

    /**
     * 整个文件已上传完成时返回 true
     */
    protected abstract boolean finishUploadIfDone();

    protected long getCurrentPartSize() {
        return currentPartSize;
    }

    @Override
    protected void startUpload(ChunkTask task) throws Exception {
        int chunkSize = getChunkSize();
        // A size of zero would read empty chunks and never move the position forward.
        if (chunkSize <= 0) {
            throw new IllegalStateException("invalid chunk size " + chunkSize);
        }
        File file = new File(chunkFile.getFilePath());
        long totalSize = file.length();
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long position = chunkFile.getStartPosition();
            while (position < totalSize) {
                // The last chunk is cut short: a 2500-byte file with 1000-byte chunks sends 1000,
                // 1000 and 500 bytes.
                byte[] data = new byte[(int) Math.min(chunkSize, totalSize - position)];
                raf.seek(position);
                raf.readFully(data);
                currentPartSize = data.length;

                handleResponseData(data, task);
                if (!advanceToNextChunk()) {
                    throw new IOException("part not accepted: " + responseBody);
                }
                // The position moves only after the chunk is accepted, so on failure chunkFile
                // still points at the first chunk not accepted.
                position += data.length;
                chunkFile.setStartPosition(position);
                chunkFile.setCompletedSize(position);
                listener.onProgress(position, totalSize);

                if (finishUploadIfDone()) {
                    listener.onFinished(task);
                    return;
                }
            }
        }
        throw new IOException("file sent but upload not completed");
    }

    /**
     * 上传一片数据，应答内容存入 responseBody
     */
    protected void handleResponseData(byte[] datas, ChunkTask task) throws Exception {
        // Each call rebuilds the URL from the target plus every param as a query parameter; the
        // chunk itself travels as an octet-stream body.
        HttpUrl.Builder url = HttpUrl.get(task.getTargetUrl()).newBuilder();
        if (task.getParams() != null) {
            for (Map.Entry<String, String> entry : task.getParams().entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder().url(url.build())
                .post(RequestBody.create(OCTET_STREAM, datas)).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            // A non-2xx status throws, and the exception ends startUpload.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("upload part failed: HTTP " + response.code());
            }
            responseBody = response.body().string();
        }
    }

    @Override
    protected void resetUploadState() {
        super.resetUploadState();
        responseBody = null;
        currentPartSize = 0;
    }
}
