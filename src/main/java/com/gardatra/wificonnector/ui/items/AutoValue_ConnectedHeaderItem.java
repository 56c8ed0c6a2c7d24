/*
 * Immutable ConnectedHeaderItem holding one network name, which must not be null. Equality and
 * hash follow the name alone.
 */
package com.gardatra.wificonnector.ui.items;

final class AutoValue_ConnectedHeaderItem extends ConnectedHeaderItem {

    private final String wifiName;

    AutoValue_ConnectedHeaderItem(
            String wifiName) {
        // Fails at construction, so a null name never reaches equals or hashCode.
        if (wifiName == null) {
            throw new NullPointerException("Null wifiName");
        }
        this.wifiName = wifiName;
    }

    @Override
    public String getWifiName() {
        return wifiName;
    }

    @Override
    public String toString() {
        return "ConnectedHeaderItem{"
                + "wifiName=" + wifiName
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ConnectedHeaderItem) {
            ConnectedHeaderItem that = (ConnectedHeaderItem) o;
            // Compares through the getter, so any ConnectedHeaderItem subclass with the same name
            // is equal.
            return (this.wifiName.equals(that.getWifiName()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // The result is 1000003 XOR the name's hash.
        h ^= wifiName.hashCode();
        return h;
    }

}
