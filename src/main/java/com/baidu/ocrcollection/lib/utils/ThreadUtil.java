/*
 * Runs background work on one static pool shared by the whole process; cancel removes each pending
 * task but leaves running ones alone.
 */
package com.baidu.ocrcollection.lib.utils;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtil {

    private static final int CORE_POOL_SIZE = 8;

    private static final int MAX_POOL_SIZE = 20;

    private static final long KEEP_ALIVE_TIME = 0L;

    /**
     * Bounded at 20: once full, threads beyond the 8 core ones are created up to 20, and those end
     * as soon as idle.
     */
    private static final LinkedBlockingQueue<Runnable> LINKED_BLOCKING_QUEUE =
            new LinkedBlockingQueue<Runnable>(MAX_POOL_SIZE);

    private static final ThreadPoolExecutor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
            KEEP_ALIVE_TIME, TimeUnit.SECONDS, LINKED_BLOCKING_QUEUE);

    static {
        // With 20 threads busy and the queue full, the oldest queued task is dropped and the new
        // one retried instead of throwing.
        THREAD_POOL_EXECUTOR.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    public static void submit(Runnable runnable) {
        THREAD_POOL_EXECUTOR.execute(runnable);
    }

    public static void remove(Runnable runnable) {
        THREAD_POOL_EXECUTOR.remove(runnable);
    }

    public static void execute(Runnable runnable) {
        THREAD_POOL_EXECUTOR.execute(runnable);
    }

    public static void cancel() {
        Iterator<Runnable> iterator = LINKED_BLOCKING_QUEUE.iterator();
        while (iterator.hasNext()) {
            Runnable runnable = iterator.next();
            remove(runnable);
        }
    }
}
