/*
 * Lazily creates a single process-wide fixed-size thread pool and hands it out through
 * getInstance().
 */
package com.selbelor.heartbeat.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 计算线程池：心率计算、波形绘制等耗时任务
 */
public class ThreadPoolManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ThreadPoolManager instance;
    private final ExecutorService computeThreadPool;

    private ThreadPoolManager() {
        // The pool has at least two threads: a single-core device gets 2, an eight-core device
        // gets 8.
        int size = Math.max(2, Runtime.getRuntime().availableProcessors());
        computeThreadPool = Executors.newFixedThreadPool(size);
    }

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    public ExecutorService getComputeThreadPool() {
        return computeThreadPool;
    }
}
