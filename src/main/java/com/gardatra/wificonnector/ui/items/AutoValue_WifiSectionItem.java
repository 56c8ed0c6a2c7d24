/*
 * Immutable WifiSectionItem tagged by a single int type, which alone decides equality and hash.
 */
package com.gardatra.wificonnector.ui.items;

final class AutoValue_WifiSectionItem extends WifiSectionItem {

    private final int type;

    AutoValue_WifiSectionItem(
            int type) {
        // Any int is accepted; no range is checked.
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "WifiSectionItem{"
                + "type=" + type
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof WifiSectionItem) {
            WifiSectionItem that = (WifiSectionItem) o;
            return (this.type == that.getType());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // For type 2 the hash is 1000003 ^ 2 = 1000001.
        h ^= type;
        return h;
    }

}
