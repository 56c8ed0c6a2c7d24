/*
 * Gives each daily-active-user variant a fixed event code and submits it through SchedulerFacade
 * in mode 4, so repeated reports of one code on the same day fold into one queued entry with a
 * summed count.
 */
package com.gardatra.core.scheduler;

/** 上报固定的事件代码，模式 4：同一天的相同事件累加计数 */
public class EventReporter {

    private static final void report(int code) {
        SchedulerFacade.submitEvent(code, 4);
    }

    /**
     * Event codes are fixed and consecutive; reportDau through reportActiveDauExisting map to 399451 through 399456.
     */
    public static void reportDau() {
        report(399451);
    }

    public static void reportDauNew() {
        report(399452);
    }

    public static void reportDauExisting() {
        report(399453);
    }

    public static void reportActiveDau() {
        report(399454);
    }

    public static void reportActiveDauNew() {
        report(399455);
    }

    public static void reportActiveDauExisting() {
        report(399456);
    }
}
