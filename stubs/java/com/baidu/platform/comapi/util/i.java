// Stand-in for the map SDK's com.baidu.platform.comapi.util.i: the SDK's background executor, one
// thread so queued map tasks run in order.
package com.baidu.platform.comapi.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class i {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "map-sdk-task");
        thread.setDaemon(true);
        return thread;
    });

    public static ExecutorService b() {
        return EXECUTOR;
    }
}
