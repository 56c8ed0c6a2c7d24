package com.gardatra.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class DataSizeFormatterTest {
    @Test
    public void eachUnitStep() {
        // The steps are 1024-based: 1,572,864 is 1.5 × 1,048,576. With false, 1000 bytes reports
        // "0" MB rather than bytes. A negative size keeps its sign at the terabyte step.
        assertArrayEquals(new String[] {"0", "MB"}, DataSizeFormatter.formatBytes(1000, false));
        assertArrayEquals(new String[] {"2", "K"}, DataSizeFormatter.formatBytes(2048, true));
        assertArrayEquals(new String[] {"1.5", "MB"}, DataSizeFormatter.formatBytes(1572864, false));
        assertArrayEquals(new String[] {"3", "GB"}, DataSizeFormatter.formatBytes(3L << 30, false));
        assertArrayEquals(new String[] {"-2", "TB"}, DataSizeFormatter.formatBytes(-(2L << 40), false));
    }
}
