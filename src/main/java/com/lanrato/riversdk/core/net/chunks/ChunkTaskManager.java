/*
 * Process-wide singleton whose worker is a daemon thread, so queued tasks don't keep the process
 * alive. init must run first to store the application context that getContext returns.
 */
package com.lanrato.riversdk.core.net.chunks;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 分片文件任务队列：任务按加入顺序在一个工作线程上逐个执行，同一文件不会被并发处理
 */
public class ChunkTaskManager {

    private static final ChunkTaskManager INSTANCE = new ChunkTaskManager();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ChunkTaskManager");
        thread.setDaemon(true);
        return thread;
    });

    private Context context;

    public static void init(Context context) {
        INSTANCE.context = context.getApplicationContext();
    }

    public static ChunkTaskManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void addTask(final ChunkTask task) {
        // onReady fires on the caller's thread before queuing; the task's listener must be
        // non-null.
        task.getTaskHandlerListener().onReady(task);
        executor.execute(() -> task.getHandler().execute(task));
    }
}
