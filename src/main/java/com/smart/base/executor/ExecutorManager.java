package com.smart.base.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK后台任务线程
 */
public class ExecutorManager {
    private static final ExecutorManager instance = new ExecutorManager();
    private ExecutorService executor;

    public static ExecutorManager getInstance() {
        return instance;
    }

    public synchronized ExecutorService ensureExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "SmartSdkExecutor");
                thread.setDaemon(true);
                return thread;
            });
        }
        return executor;
    }

    public synchronized void release() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
