/*
 * Immutable section header identified only by an int type, which alone decides equality.
 */
package com.gardatra.wificonnector.ui.items;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class WifiSectionItem {
    public static WifiSectionItem create(int type) {
        return new AutoValue_WifiSectionItem(type);
    }

    public abstract int getType();
}
