/*
 * Stateless unit arithmetic.
 */
package com.gardatra.core.net.units;

/**
 * Converts transfer rates between units.
 */
public final class SpeedConverter {
    private SpeedConverter() {
    }

    /**
     * Bytes per second to megabits per second (1 Mbit = 1,000,000 bits).
     */
    public static double toMbps(long bytesPerSecond) {
        // The bit count is a long product taken before the double division, e.g. 125000 B/s gives
        // 1000000 bits and so 1.0 Mbps.
        return bytesPerSecond * 8 / 1000000.0;
    }
}
