package com.lanrato.riversdk.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The main looper's handler and one background pool. The pool grows as needed, since some tasks
 * (the web operation recorder) never end.
 */
public class ThreadUtils {

    private static volatile ThreadUtils instance;

    /**
     * Bound to the main looper whichever thread first calls getInstance, so posts always reach the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor;

    private ThreadUtils() {
        final AtomicInteger count = new AtomicInteger();
        // A cached pool starts a new thread whenever none is idle and drops threads idle for 60
        // seconds. A task that never ends therefore does not hold up the rest.
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "RiverSDK-bg-" + count.incrementAndGet());
                // Daemon threads do not keep the process from exiting.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Double-checked locking. The volatile field makes the fully built instance visible to other
     * threads.
     */
    public static ThreadUtils getInstance() {
        if (instance == null) {
            synchronized (ThreadUtils.class) {
                if (instance == null) {
                    instance = new ThreadUtils();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }

    public void runOnBackground(Runnable task) {
        executor.execute(task);
    }

    /** Queues the task on the background pool, behind the work already given to it. */
    public void schedule(Runnable task) {
        executor.execute(task);
    }

    /** Runs the task now when called on the main thread, else posts it to the main looper. */
    public void runOnMainThread(Runnable task) {
        // A thread with no looper gets null here, so its task is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public void runOnUiThread(Runnable task) {
        runOnMainThread(task);
    }

    /** Runs the task on the main thread after the delay in milliseconds. */
    public void runDelayed(Runnable task, long delayMillis) {
        // Always posted, even from the main thread, so the task never runs inline.
        mainHandler.postDelayed(task, delayMillis);
    }
}
