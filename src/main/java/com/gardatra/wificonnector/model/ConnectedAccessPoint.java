/*
 * Immutable snapshot of which network the device is on, when the snapshot was taken and the
 * network's state code. Instances come only from the factories, and isConnectedState groups the
 * state codes so callers need not test each one.
 */
package com.gardatra.wificonnector.model;

/**
 * Connection state of the Wi-Fi network named by ssid. State codes: 0 configuration saved, 1
 * connecting, 2 connected with the portal check pending, 3 failed, 4 internet reachable, 5 no
 * internet, 6 login needed (captive portal), -1 unknown or idle.
 */
public final class ConnectedAccessPoint {

    private final String ssid;
    /**
     * Wall-clock milliseconds of the snapshot; only toString reads it.
     */
    private final long time;
    private final int state;

    private ConnectedAccessPoint(String ssid, long time, int state) {
        this.ssid = ssid;
        this.time = time;
        this.state = state;
    }

    public static ConnectedAccessPoint create(String ssid, long time, int state) {
        return new ConnectedAccessPoint(ssid, time, state);
    }

    /**
     * No network, now.
     */
    public static ConnectedAccessPoint createNow() {
        // The null ssid and state -1 mark the idle case, so isConnectedState is false for it.
        return create(null, System.currentTimeMillis(), -1);
    }

    public String ssid() {
        return ssid;
    }

    public int state() {
        return state;
    }

    /**
     * True from connected (2) on, whatever the portal check then found (4, 5 or 6).
     */
    public boolean isConnectedState() {
        // States 0, 1, 3 and -1, and any code outside the documented list, give false.
        return state == 2 || state == 4 || state == 5 || state == 6;
    }

    @Override
    public String toString() {
        return "ConnectedAccessPoint{ssid=" + ssid + ", time=" + time + ", state=" + state + "}";
    }
}
