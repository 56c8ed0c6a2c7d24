/*
 * Forwards a parameterless event code and its merge mode to TaskScheduler.
 */
package com.gardatra.core.scheduler;

public class SchedulerFacade {

    public static void submitEvent(int code, int mode) {
        TaskScheduler.getInstance().submit(code, null, null, mode);
    }

}
