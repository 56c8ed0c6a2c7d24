/*
 * Immutable list item wrapping one connect state. AutoValue generates equals, hashCode and
 * toString, and it rejects a null state.
 */
package com.gardatra.wificonnector.ui.items;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;

import com.gardatra.wificonnector.ui.connect.state.ConnectState;

@AutoValue
public abstract class ConnectStateItem {
    public static ConnectStateItem create(@NonNull ConnectState state) {
        return new AutoValue_ConnectStateItem(state);
    }

    @NonNull
    public abstract ConnectState getState();
}
