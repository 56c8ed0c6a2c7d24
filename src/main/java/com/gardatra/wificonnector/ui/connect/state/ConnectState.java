/*
 * Value object of the four flags behind the connect screen, built only through create, which
 * returns a ConnectStateImpl. That subclass supplies the abstract accessors; the named helpers
 * below are aliases of them.
 */
package com.gardatra.wificonnector.ui.connect.state;

/**
 * The four flags that decide the connect screen's status row and radar. askingPermission is true
 * when the location prompt was shown and refused.
 */
public abstract class ConnectState {
    /**
     * Package-private, so subclasses can only be declared in this package.
     */
    ConnectState() {
    }

    public static ConnectState create(boolean locationEnabled, boolean hasPermission,
                                      boolean askingPermission, boolean wifiEnable) {
        return new ConnectStateImpl(locationEnabled, hasPermission, askingPermission, wifiEnable);
    }

    public abstract boolean getLocationEnabled();

    public abstract boolean getHasPermission();

    public abstract boolean getAskingPermission();

    public abstract boolean getWifiEnable();

    public boolean isLocationEnabled() {
        return getLocationEnabled();
    }

    public boolean isWifiEnabled() {
        return getWifiEnable();
    }

    public boolean hasLocationPermission() {
        return getHasPermission();
    }

    /**
     * Alias of hasLocationPermission: both read getHasPermission, so they always agree.
     */
    public boolean hasPermission() {
        return getHasPermission();
    }

    public boolean isPermissionRequested() {
        return getAskingPermission();
    }
}
