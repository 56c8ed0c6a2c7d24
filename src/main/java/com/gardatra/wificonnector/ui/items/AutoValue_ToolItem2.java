package com.gardatra.wificonnector.ui.items;

final class AutoValue_ToolItem2 extends ToolItem2 {

    private final int id;
    private final int title;
    private final int summary;
    private final int icon;

    AutoValue_ToolItem2(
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
        return "ToolItem2{"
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
        if (o instanceof ToolItem2) {
            ToolItem2 that = (ToolItem2) o;
            return (this.id == that.getId())
                    && (this.title == that.getTitle())
                    && (this.summary == that.getSummary())
                    && (this.icon == that.getIcon());
        }
        return false;
    }

    @Override
    public int hashCode() {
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
