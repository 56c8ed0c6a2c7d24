// Host part: Robolectric builds this in place of WifiApplication (its Test-prefixed name). A device starts
// each run of the app in a new process, while the tests create a new Application in one JVM; LeakCanary
// installs once per process, so its record of the previous process's install is cleared first.
package com.gardatra.wificonnector;

import com.squareup.leakcanary.internal.LeakCanaryInternals;

public class TestWifiApplication extends WifiApplication {
    @Override
    public void onCreate() {
        LeakCanaryInternals.installedRefWatcher = null;
        super.onCreate();
    }
}
