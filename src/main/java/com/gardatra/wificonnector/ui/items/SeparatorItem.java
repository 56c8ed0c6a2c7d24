/*
 * Property-free immutable separator row; any two instances are equal under the generated equals.
 */
package com.gardatra.wificonnector.ui.items;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class SeparatorItem {
    public static SeparatorItem create() {
        return new AutoValue_SeparatorItem();
    }
}
