/*
 * Immutable header item holding the connected network's name; the generated constructor rejects
 * null, and equality follows the name.
 */
package com.gardatra.wificonnector.ui.items;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class ConnectedHeaderItem {
    public static ConnectedHeaderItem create(@NonNull String wifiName) {
        return new AutoValue_ConnectedHeaderItem(wifiName);
    }

    @NonNull
    public abstract String getWifiName();
}
