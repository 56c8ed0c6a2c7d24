/*
 * Loads TrafficStatsReader in a class loader with no parent, so android.net.TrafficStats cannot be
 * found. It then checks that both traffic totals fall back to zero.
 */
package com.gardatra.util;

import static org.junit.Assert.assertEquals;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class TrafficStatsReaderTest {
    @Test
    public void totalsAreZeroWhenTheTrafficMethodsCannotBeFound() throws Exception {
        // A class path without android.net.TrafficStats, so the reflective lookup fails.
        URLClassLoader loader = new URLClassLoader(new URL[] {
                TrafficStatsReader.class.getProtectionDomain().getCodeSource().getLocation(),
                ThrowableExtension.class.getProtectionDomain().getCodeSource().getLocation()}, null);
        // The class loaded here is a different Class from the test's own TrafficStatsReader, so
        // its methods are reached by reflection.
        Class<?> reader = loader.loadClass(TrafficStatsReader.class.getName());
        // invoke(null) because the method is static. The boxed result must equal 0L exactly, as a
        // Long.
        assertEquals(0L, reader.getMethod("getTotalRxBytes").invoke(null));
        assertEquals(0L, reader.getMethod("getTotalTxBytes").invoke(null));
    }
}
