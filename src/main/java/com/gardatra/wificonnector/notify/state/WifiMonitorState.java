/*
 * Public face of the Wi-Fi monitor state value. Callers build it through of, ofPair or builder,
 * and all three end in the Builder's build, so every property except connectedWifi must be set.
 * EMPTY is a ready-made default state.
 */
package com.gardatra.wificonnector.notify.state;

import android.util.Pair;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class WifiMonitorState {
    /**
     * All flags are false, traffic and speed are -1 and there is no connected Wi-Fi. Building it
     * at class load succeeds because every required property is set.
     */
    public static final WifiMonitorState EMPTY = WifiMonitorState.builder()
            .setIsEnable(false)
            .setIsMobileNetWork(false)
            .setIsWifiConnected(false)
            .setIsWifiEnable(false)
            .setSpeed(-1)
            .setTraffic(-1)
            .setConnectedWifi(null)
            .build();

    /**
     * The pair's first element becomes traffic and its second becomes speed; a null element throws
     * NullPointerException when it is unboxed.
     */
    public static WifiMonitorState ofPair(boolean isEnable, boolean isWifiEnable, boolean isWifiConnected,
                                          String connectedWifi, boolean isMobileNetWork, Pair<Long, Long> pair) {
        return of(isEnable, isWifiEnable, isWifiConnected, connectedWifi,
                isMobileNetWork, pair.first, pair.second);
    }

    /**
     * Convenience wrapper over the Builder. The argument order differs from the setter order, but
     * each value lands in the property of the same name.
     */
    public static WifiMonitorState of(boolean isEnable, boolean isWifiEnable, boolean isWifiConnected,
                                      String connectedWifi, boolean isMobileNetWork,
                                      long traffic, long speed) {
        return WifiMonitorState.builder()
                .setIsEnable(isEnable)
                .setIsWifiEnable(isWifiEnable)
                .setIsWifiConnected(isWifiConnected)
                .setIsMobileNetWork(isMobileNetWork)
                .setConnectedWifi(connectedWifi)
                .setTraffic(traffic)
                .setSpeed(speed)
                .build();
    }

    public static Builder builder() {
        return new AutoValue_WifiMonitorState.Builder();
    }

    public abstract boolean isEnable();

    public abstract boolean isWifiEnable();

    public abstract boolean isWifiConnected();

    public abstract String connectedWifi();

    public abstract boolean isMobileNetWork();

    public abstract long traffic();

    public abstract long speed();

    /**
     * Setters for the seven properties. build throws IllegalStateException if any setter other
     * than setConnectedWifi was never called.
     */
    @AutoValue.Builder
    public static abstract class Builder {

        public abstract Builder setIsEnable(boolean isEnable);

        public abstract Builder setIsWifiEnable(boolean isWifiEnable);

        public abstract Builder setIsWifiConnected(boolean isWifiConnected);

        public abstract Builder setConnectedWifi(String connectedWifi);

        public abstract Builder setIsMobileNetWork(boolean isMobileNetWork);

        public abstract Builder setTraffic(long traffic);

        public abstract Builder setSpeed(long speed);

        public abstract WifiMonitorState build();
    }
}
