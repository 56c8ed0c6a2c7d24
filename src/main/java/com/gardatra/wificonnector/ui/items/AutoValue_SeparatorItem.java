/*
 * Immutable SeparatorItem with no fields, so all its instances are interchangeable.
 */
package com.gardatra.wificonnector.ui.items;

final class AutoValue_SeparatorItem extends SeparatorItem {

    AutoValue_SeparatorItem() {
    }

    @Override
    public String toString() {
        return "SeparatorItem{}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SeparatorItem) {
            // With no fields to compare, every SeparatorItem equals every other, matching the
            // constant hash 1.
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 1;
    }

}
