/*
 * Checks DeviceInfo.getTotalMemory against the host's /proc/meminfo, and checks AppVersion's code,
 * name and full version against the test manifest once AppContextProvider holds the application.
 */
package com.gardatra.util;

import static org.junit.Assert.assertEquals;


import com.gardatra.core.AppContextProvider;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @Test
    public void memoryAndVersionComeFromThisMachineAndTheManifest() throws Exception {
        // The first line of /proc/meminfo is the MemTotal line. Its second whitespace-separated
        // field is the size in kB, so getTotalMemory is expected to return kilobytes.
        String first = Files.readAllLines(Paths.get("/proc/meminfo")).get(0);
        assertEquals(Long.parseLong(first.trim().split("\\s+")[1]), DeviceInfo.getTotalMemory());

        // AppVersion reads through AppContextProvider, so init must come before the version calls.
        AppContextProvider.init(RuntimeEnvironment.getApplication());
        assertEquals(1, AppVersion.getVersionCode());
        assertEquals("1.0", AppVersion.getVersionName());
        assertEquals("1.0.1", AppVersion.getFullVersion());
    }
}
