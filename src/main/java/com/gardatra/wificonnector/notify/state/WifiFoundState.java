/*
 * Value type that pairs a found-Wi-Fi count with a high-priority flag; it is created with of and
 * compared by value.
 */
package com.gardatra.wificonnector.notify.state;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class WifiFoundState {

    public static WifiFoundState of(int count, boolean highPriority) {
        return new AutoValue_WifiFoundState(count, highPriority);
    }

    public abstract int count();

    public abstract boolean highPriority();
}
