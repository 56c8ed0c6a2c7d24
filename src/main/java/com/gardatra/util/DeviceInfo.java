/*
 * Reports device facts: the total memory from /proc/meminfo, cached in a static field after the
 * first successful read, and the build manufacturer with a fallback string.
 */
package com.gardatra.util;

import android.os.Build;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Static helper methods for getting info about the device.
 */
public final class DeviceInfo {

    /**
     * -1 means not read yet; it stays -1 after a failed read, so the next call tries the file
     * again.
     */
    private static long totalMemory = -1;

    /**
     * Tries to read the device total memory from file
     * /proc/meminfo, default is 1.
     */
    public static long getTotalMemory() {
        if (totalMemory == -1) {
            File file = new File("/proc/meminfo");
            if (file.exists()) {
                DataInputStream in = null;
                try {
                    in = new DataInputStream(new FileInputStream(file));
                    String line = in.readLine();
                    if (line == null) {
                        throw new IOException("/proc/meminfo is empty!");
                    }
                    // Only the first line is read, which on Linux is MemTotal: "MemTotal:  3809244
                    // kB" splits into three tokens, and token 1 gives 3809244, in kilobytes.
                    totalMemory = Long.parseLong(line.trim().split("[\\s]+")[1]);
                } catch (FileNotFoundException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (NumberFormatException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (Throwable e) {
                    // A first line with fewer than two tokens throws
                    // ArrayIndexOutOfBoundsException, which only this catch-all handles.
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }
        // Never returns zero or a negative value, so a divisor based on it is never zero; 1 stands
        // for unknown.
        return totalMemory > 0 ? totalMemory : 1;
    }

    /**
     * Helper method for getting the device manufacturer.
     */
    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer != null ? manufacturer : "UNKNOWN";
    }
    
}
