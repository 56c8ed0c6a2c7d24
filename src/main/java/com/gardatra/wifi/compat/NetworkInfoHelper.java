/*
 * Turns Android network status into the simpler forms the rest of the code uses. A fine-grained
 * connection phase is collapsed to a coarse state through a table built once at class load. A
 * network's extra info is turned into a normalized SSID, or null when there is none or it is a
 * placeholder.
 */
package com.gardatra.wifi.compat;

import android.net.NetworkInfo;
import android.os.Build;

import com.gardatra.lib.core.wifi.accesspoint.AccessPoint;

import java.util.EnumMap;

public class NetworkInfoHelper {
    /**
     * A phase missing here, including one skipped by the level checks below, has no entry, so
     * mapState returns null for it.
     */
    private static final EnumMap<NetworkInfo.DetailedState, NetworkInfo.State> stateMap = new EnumMap<NetworkInfo.DetailedState, NetworkInfo.State>(NetworkInfo.DetailedState.class);
    static {
        stateMap.put(NetworkInfo.DetailedState.IDLE,                NetworkInfo.State.DISCONNECTED);
        stateMap.put(NetworkInfo.DetailedState.SCANNING,            NetworkInfo.State.DISCONNECTED);
        stateMap.put(NetworkInfo.DetailedState.CONNECTING,          NetworkInfo.State.CONNECTING);
        stateMap.put(NetworkInfo.DetailedState.AUTHENTICATING,      NetworkInfo.State.CONNECTING);
        stateMap.put(NetworkInfo.DetailedState.OBTAINING_IPADDR,    NetworkInfo.State.CONNECTING);
        // These two phases are only referenced where the running level defines them; both count as
        // still connecting.
        if (Build.VERSION.SDK_INT >= 16) {
            stateMap.put(NetworkInfo.DetailedState.VERIFYING_POOR_LINK, NetworkInfo.State.CONNECTING);
        }
        if (Build.VERSION.SDK_INT >= 17) {
            stateMap.put(NetworkInfo.DetailedState.CAPTIVE_PORTAL_CHECK, NetworkInfo.State.CONNECTING);
        }
        stateMap.put(NetworkInfo.DetailedState.CONNECTED,        NetworkInfo.State.CONNECTED);
        stateMap.put(NetworkInfo.DetailedState.SUSPENDED,        NetworkInfo.State.SUSPENDED);
        stateMap.put(NetworkInfo.DetailedState.DISCONNECTING,    NetworkInfo.State.DISCONNECTING);
        stateMap.put(NetworkInfo.DetailedState.DISCONNECTED,     NetworkInfo.State.DISCONNECTED);
        stateMap.put(NetworkInfo.DetailedState.FAILED,           NetworkInfo.State.DISCONNECTED);
        stateMap.put(NetworkInfo.DetailedState.BLOCKED,          NetworkInfo.State.DISCONNECTED);
    }
    
    /**
     * Plain table lookup; a null or unmapped phase gives null rather than a default state.
     */
    public static NetworkInfo.State mapState(NetworkInfo.DetailedState state) {
        return stateMap.get(state);
    }
    
    public static String getSsid(NetworkInfo nw) {
        if (nw == null)
            return null;
        
        String ssid = nw.getExtraInfo();
        if (ssid == null)
            return null;
        // Below API 17 the value is wrapped in quotes here
        if (Build.VERSION.SDK_INT < 17)
            ssid = '"' + ssid + '"';
        // Both strings stand for an SSID that could not be read, so they give null instead of
        // reaching normalization.
        if ("<unknown ssid>".equals(ssid) || "0x".equals(ssid))
            return null;
        
        return AccessPoint.normalizeSsid(ssid);
    }
}
