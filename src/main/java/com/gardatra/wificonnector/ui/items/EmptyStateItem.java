/*
 * Immutable item with no properties, so all its instances compare equal.
 */
package com.gardatra.wificonnector.ui.items;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class EmptyStateItem {
    public static EmptyStateItem create() {
        return new AutoValue_EmptyStateItem();
    }
}
