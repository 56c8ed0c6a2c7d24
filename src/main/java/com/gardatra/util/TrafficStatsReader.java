/*
 * Sums received and sent byte counters over a fixed list of interface names and reads mobile
 * counters, calling TrafficStats methods found by reflection when the class loads. Every getter
 * reports -1 when a reflective call fails, and the per-interface totals are 0 when the lookups
 * failed.
 */
package com.gardatra.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Method;

public class TrafficStatsReader {

    /**
     * These stay null if the lookup fails; the mobile getters then throw inside their try and
     * return -1.
     */
    static Method getRxBytesMethod;
    static Method getTxBytesMethod;
    static Method getMobileRxBytesMethod;
    static Method getMobileTxBytesMethod;

    // Empty until the lookups below succeed, so the totals are 0 rather than a crash when they fail.
    static String[] networkInterfaces = new String[0];

    static {
        // Runs once at class load, after the field initializers above, since they come first in
        // the source.
        try {
            Class<?> cls = Class.forName("android.net.TrafficStats");
            getRxBytesMethod = cls.getDeclaredMethod("getRxBytes", String.class);
            getTxBytesMethod = cls.getDeclaredMethod("getTxBytes", String.class);
            getMobileRxBytesMethod = cls.getDeclaredMethod("getMobileRxBytes");
            getMobileTxBytesMethod = cls.getDeclaredMethod("getMobileTxBytes");

            getRxBytesMethod.setAccessible(true);
            getTxBytesMethod.setAccessible(true);
            getMobileRxBytesMethod.setAccessible(true);
            getMobileTxBytesMethod.setAccessible(true);

            networkInterfaces = new String[] {
                    "mlan0",
                    "ip6tnl0",
                    "athwlan0",
                    "tiwlan0",
                    "wlan0",
                    "eth0"
            };

        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static long getTotalRxBytes() {
        long totalRxBytes = 0;
        for (String device : networkInterfaces) {
            if (null != getRxBytesMethod) {
                try {
                    // Unboxes the Long result; a single failing interface makes the whole total -1
                    // rather than a partial sum.
                    totalRxBytes += (Long) getRxBytesMethod.invoke(null, device);
                } catch (Throwable e) {
                    ThrowableExtension.printStackTrace(e);
                    return -1;
                }
            }
        }
        return totalRxBytes;
    }

    public static long getMobileRxBytes() {
        long rxBytes = -1;
        try {
            // If the lookup failed, the field is null and invoke throws, which this catch turns
            // into -1 without logging.
            rxBytes = (Long) getMobileRxBytesMethod.invoke(null);
        } catch (Throwable e) {
            return -1;
        }
        return rxBytes;
    }

    public static long getMobileTxBytes() {
        long txBytes = -1;
        try {
            txBytes = (Long) getMobileTxBytesMethod.invoke(null);
        } catch (Throwable e) {
            return -1;
        }
        return txBytes;
    }

    public static long getTotalTxBytes() {
        long totalTxBytes = 0;
        for (String device : networkInterfaces) {
            if (null != getTxBytesMethod) {
                try {
                    // Same rule as the receive total: any failure discards the running sum and
                    // returns -1.
                    totalTxBytes += (Long) getTxBytesMethod.invoke(null, device);
                } catch (Throwable e) {
                    ThrowableExtension.printStackTrace(e);
                    return -1;
                }
            }
        }
        return totalTxBytes;
    }
}
