/*
 * Callbacks a chunk task reports through: onReady when queued, then onStart and progress, finish
 * or error from the handler.
 */
package com.lanrato.riversdk.core.net.chunks;

/**
 * 分片任务的状态回调，在任务队列的工作线程上调用（onReady 在加入队列的线程上）
 */
public interface TaskHandlerListener {

    void onError(int code, ChunkTask task, Exception e);

    void onFinished(ChunkTask task);

    void onProgress(long completedSize, long totalSize);

    void onReady(ChunkTask task);

    void onStart(ChunkTask task);

    void onStop(ChunkTask task);
}
