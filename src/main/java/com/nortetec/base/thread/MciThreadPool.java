/*
 * Runs background Runnables on one shared, lazily built ThreadPoolExecutor. runInPool is the only
 * entry point; it goes through getExecutor, which creates the pool once under double-checked
 * locking and reuses it afterwards. The queue holds only three pending tasks and overflow uses
 * CallerRunsPolicy, so a burst of submissions can end up running on the caller's thread and block
 * it.
 */
package com.nortetec.base.thread;

import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Sdk线程池，根据core数量得到的线程数量 再加上等待队列.
 * 队列满时由调用线程执行任务
 */

public class MciThreadPool {

    private static final String TAG = "MciThreadPool";
    // 获取当前系统的CPU 数目
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    //如果是CPU密集型应用，则线程池大小设置为N+1
    //如果是IO密集型应用，则线程池大小设置为2N或者N/（1-阻塞系数(0.8~0.9)）
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 3));
    //线程池最大数量
    private static final int MAXIMUM_POOL_SIZE = Math.max(CPU_COUNT * 2, 16);
    //线程池中超过corePoolSize数目的空闲线程最大存活时间
    private static final int KEEP_ALIVE_SECONDS = 10;
    //线程池执行的任务队列
    private static final int DEFAULT_QUEUE_SIZE = 3;

    /**
     * volatile is needed so that the unlocked null check sees a fully constructed pool that
     * another thread published.
     */
    private static volatile ExecutorService executorService;

    private static Executor getExecutor() {

        if (executorService == null) {

            synchronized (MciThreadPool.class) {

                // Second check inside the lock, so two threads racing past the first check build
                // only one pool.
                if (executorService == null) {
                    // ThreadPoolExecutor adds threads beyond the core count only once the 3-slot
                    // queue is full; past MAXIMUM_POOL_SIZE busy threads, the submitting thread
                    // runs the task itself.
                    executorService = new ThreadPoolExecutor(CORE_POOL_SIZE,
                            MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                            new LinkedBlockingDeque<>(DEFAULT_QUEUE_SIZE),
                            Executors.defaultThreadFactory(), new ThreadPoolExecutor.CallerRunsPolicy());
                }

            }

            // Runs only on calls that saw null, so usually once, but more than once if several
            // threads raced in before creation.
            Log.d(TAG, "CPU_COUNT" + CPU_COUNT);
        }

        return executorService;
    }

    public static void runInPool(Runnable r) {
        getExecutor().execute(r);
    }
}
