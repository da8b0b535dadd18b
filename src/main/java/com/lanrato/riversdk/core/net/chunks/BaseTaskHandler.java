/*
 * execute binds the task's listener and a new ChunkFile for the task's path, reports onStart, then
 * runs the subclass's startUpload; release calls the overridable resetUploadState so subclasses
 * clear their own per-upload fields too.
 */
package com.lanrato.riversdk.core.net.chunks;

/**
 * 分片任务处理类的基类：ChunkTaskManager 在工作线程上调用 execute，处理中的异常都交给回调 onError
 */
public abstract class BaseTaskHandler {

    /**
     * 处理任务时抛出异常
     */
    public static final int ERROR_EXECUTE = 1;

    protected ChunkFile chunkFile;

    protected TaskHandlerListener listener;

    /**
     * 要处理的文件，由子类给出
     */
    public String getFilePath() {
        return null;
    }

    protected abstract void startUpload(ChunkTask task) throws Exception;

    void execute(ChunkTask task) {
        listener = task.getTaskHandlerListener();
        // Each run starts from a new ChunkFile whose start position and completed size are 0.
        chunkFile = new ChunkFile(task.getFilePath());
        listener.onStart(task);
        try {
            startUpload(task);
        } catch (Exception e) {
            listener.onError(ERROR_EXECUTE, task, e);
        }
    }

    protected void resetUploadState() {
        chunkFile = null;
    }

    /**
     * 任务完成后释放处理状态
     */
    public void release() {
        resetUploadState();
    }
}
