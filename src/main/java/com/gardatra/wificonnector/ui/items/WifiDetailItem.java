/*
 * Immutable name and value pair for a detail row; the name must be non-null, while the value may
 * be null and is still compared in equals.
 */
package com.gardatra.wificonnector.ui.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class WifiDetailItem {
    public static WifiDetailItem create(@NonNull String name, @Nullable String value) {
        return new AutoValue_WifiDetailItem(name, value);
    }

    @NonNull
    public abstract String getName();

    @Nullable
    public abstract String getValue();
}
