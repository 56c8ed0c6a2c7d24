/*
 * Immutable ToolItem of four int fields. equals compares all four, and hashCode folds them in a
 * fixed order.
 */
package com.gardatra.wificonnector.ui.items;

final class AutoValue_ToolItem extends ToolItem {

    private final int id;
    private final int title;
    private final int summary;
    private final int icon;

    AutoValue_ToolItem(
            int id,
            int title,
            int summary,
            int icon) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.icon = icon;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getTitle() {
        return title;
    }

    @Override
    public int getSummary() {
        return summary;
    }

    @Override
    public int getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return "ToolItem{"
                + "id=" + id
                + ", title=" + title
                + ", summary=" + summary
                + ", icon=" + icon
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ToolItem) {
            ToolItem that = (ToolItem) o;
            // Goes through the getters of the other object, so any ToolItem with the same four
            // values is equal.
            return (this.id == that.getId())
                    && (this.title == that.getTitle())
                    && (this.summary == that.getSummary())
                    && (this.icon == that.getIcon());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is folded as h = (h * 1000003) ^ field, with int overflow wrapping. For id 1
        // the first step gives 1000003 ^ 1 = 1000002, then title, summary and icon follow, so
        // swapping two field values changes the hash.
        int h = 1;
        h *= 1000003;
        h ^= id;
        h *= 1000003;
        h ^= title;
        h *= 1000003;
        h ^= summary;
        h *= 1000003;
        h ^= icon;
        return h;
    }

}
