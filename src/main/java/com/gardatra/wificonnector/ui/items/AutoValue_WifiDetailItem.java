/*
 * Immutable name and value pair for one detail row: the name must be present, but the value may be
 * null. equals and hashCode handle the nullable value explicitly.
 */
package com.gardatra.wificonnector.ui.items;

final class AutoValue_WifiDetailItem extends WifiDetailItem {

    private final String name;
    private final String value;

    AutoValue_WifiDetailItem(
            String name,
            String value) {
        if (name == null) {
            throw new NullPointerException("Null name");
        }
        this.name = name;
        // A null value is allowed and shows as "value=null" in toString.
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "WifiDetailItem{"
                + "name=" + name
                + ", value=" + value
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof WifiDetailItem) {
            WifiDetailItem that = (WifiDetailItem) o;
            return (this.name.equals(that.getName()))
                    && ((this.value == null) ? (that.getValue() == null) : this.value.equals(that.getValue()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= name.hashCode();
        h *= 1000003;
        // A null value contributes 0 to the hash.
        h ^= (value == null) ? 0 : value.hashCode();
        return h;
    }

}
