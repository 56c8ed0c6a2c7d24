package com.gardatra.core.scheduler;

/** 上报固定的事件代码，模式 4：同一天的相同事件累加计数 */
public class EventReporter {

    /**
     * Every event here uses mode 4, so repeated calls on the same day add to one entry's count
     * instead of making new entries.
     */
    private static final void report(int i) {
        SchedulerFacade.submitEvent(i, 4);
    }

    /**
     * Event codes are fixed and consecutive; reportEvent1 through 6 map to 399451 through 399456.
     */
    public static void reportEvent1() {
        report(399451);
    }

    public static void reportEvent2() {
        report(399452);
    }

    public static void reportEvent3() {
        report(399453);
    }

    public static void reportEvent4() {
        report(399454);
    }

    public static void reportEvent5() {
        report(399455);
    }

    public static void reportEvent6() {
        report(399456);
    }
}
