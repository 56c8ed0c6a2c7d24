// Host part (Robolectric shadow): the device's per-interface traffic counters, which Robolectric does not
// move. The Wi-Fi interface reports the bytes that the server stand-in really sent and received, and mobile data,
// as on a device whose mobile data moved nothing, 0 bytes (Robolectric reports it unsupported, -1).
package stubs;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

@Implements(TrafficStats.class)
public class HostTrafficStats extends ShadowTrafficStats {
    @Implementation
    protected static long getRxBytes(String iface) {
        // Any interface other than wlan0 gives 0 here, where a device reports that interface's own
        // byte count.
        return "wlan0".equals(iface) ? StubServer.SENT.get() : 0;
    }

    @Implementation
    protected static long getTxBytes(String iface) {
        return "wlan0".equals(iface) ? StubServer.RECEIVED.get() : 0;
    }

    @Implementation
    protected static long getMobileRxBytes() {
        return 0;
    }

    @Implementation
    protected static long getMobileTxBytes() {
        return 0;
    }
}
