/*
 * Runs one-off and periodic work on one process-wide pool of two scheduled threads. The holder
 * class creates the instance on the first getInstance call. Every run and schedule method submits
 * to the same pool, so a long periodic task occupies one of the two threads.
 */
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

    /** Runs r on the pool under the thread name given, which shows what the pool is doing. */
    public void execute(final Runnable r, final String name) {
        multiThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                String old = thread.getName();
                // The name is restored in finally so a pooled thread does not keep it for later
                // tasks, even when r throws.
                thread.setName(name);
                try {
                    r.run();
                } finally {
                    thread.setName(old);
                }
            }
        });
    }

    public ScheduledFuture scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        // If one run of command throws, later runs are suppressed and the returned future
        // completes exceptionally.
        return multiThreadPool.scheduleAtFixedRate(command, initialDelay, period, unit);
    }
}
