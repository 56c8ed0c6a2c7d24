/*
 * Immutable row model for one scanned network, holding its connection flags, display text, signal
 * level and speed. The abstract getters are implemented by AutoValue, while create also attaches
 * the scan entry the row came from.
 */
package com.gardatra.wificonnector.ui.items;

import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;

import com.gardatra.wificonnector.manager.WifiScanEntry;

@AutoValue
public abstract class WifiItem {
    public abstract int getSecurityType();

    public abstract boolean isConnecting();

    public abstract boolean isConnected();

    public abstract boolean isCheckingConnectivity();

    public abstract boolean hasNoInternet();

    public abstract boolean isLoginRequired();

    public abstract boolean isFailed();

    @Nullable
    public abstract String getTitle();

    @Nullable
    public abstract String getSubtitle();

    public abstract int getSignalLevel();

    public abstract boolean isLockIconHidden();

    public abstract boolean isGood();

    public abstract long getSpeed();

    /**
     * State 6 (captive portal) is the state that needs a login.
     */
    public boolean isCaptivePortal() {
        return isLoginRequired();
    }

    /**
     * Only a row still connecting, or one whose connection failed, can be swiped away.
     */
    public boolean isSwipeable() {
        return isConnecting() || isFailed();
    }

    /**
     * Not an AutoValue property, so it takes no part in the generated equals, hashCode or
     * toString; two items differing only in scan entry compare equal.
     */
    private WifiScanEntry scanEntry;

    public WifiScanEntry getScanEntry() {
        return scanEntry;
    }

    public static WifiItem create(
            WifiScanEntry scanEntry,
            int securityType,
            boolean connecting,
            boolean connected,
            boolean checkingConnectivity,
            boolean noInternet,
            boolean loginRequired,
            boolean failed,
            @Nullable String title,
            @Nullable String subtitle,
            int signalLevel,
            boolean lockIconHidden,
            boolean good,
            long speed) {
        // Arguments follow the declaration order of the abstract getters, which is the parameter
        // order of the generated constructor; the scan entry is set afterwards because it lies
        // outside that constructor.
        WifiItem wifiItem = new AutoValue_WifiItem(securityType, connecting, connected,
                checkingConnectivity, noInternet, loginRequired, failed, title, subtitle, signalLevel,
                lockIconHidden, good, speed);
        wifiItem.scanEntry = scanEntry;
        return wifiItem;
    }
}
