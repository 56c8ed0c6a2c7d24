/*
 * Immutable EmptyStateItem with no fields, so all its instances are interchangeable.
 */
package com.gardatra.wificonnector.ui.items;

final class AutoValue_EmptyStateItem extends EmptyStateItem {

    AutoValue_EmptyStateItem() {
    }

    @Override
    public String toString() {
        return "EmptyStateItem{}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof EmptyStateItem) {
            // With no fields to compare, every EmptyStateItem equals every other, which is why
            // they all share hash 1.
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 1;
    }

}
