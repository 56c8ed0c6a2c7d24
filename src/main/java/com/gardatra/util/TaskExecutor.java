package com.gardatra.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Helper class for scheduling threads.
 * 
 */
public class TaskExecutor {

    ScheduledExecutorService multiThreadPool = Executors.newScheduledThreadPool(2);
    ScheduledExecutorService singleThreadPool = Executors.newScheduledThreadPool(1);

    private static class SingletonHolder {
        public static TaskExecutor instance = new TaskExecutor();
    }

    public static TaskExecutor getInstance() {
        return SingletonHolder.instance;
    }

    private TaskExecutor() {
    }

    public void execute(Runnable r) {
        multiThreadPool.execute(r);
    }

    public ScheduledFuture scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        return multiThreadPool.scheduleAtFixedRate(command, initialDelay, period, unit);
    }
}
