/*
 * Value type for one tools row. create builds the concrete AutoValue_ToolItem, which supplies the
 * four getters, equals and hashCode.
 */
package com.gardatra.wificonnector.ui.items;

import com.google.auto.value.AutoValue;

/**
 * One row of the tools list. The id picks both the row's look and its action, so getType and
 * getId return the same value.
 */
@AutoValue
public abstract class ToolItem {
    public static ToolItem create(int id, int title, int summary, int icon) {
        // The argument order is id, title, summary, icon. All four are plain ints, so a swapped
        // pair still compiles.
        return new AutoValue_ToolItem(id, title, summary, icon);
    }

    public abstract int getId();

    public abstract int getTitle();

    public abstract int getSummary();

    public abstract int getIcon();

    public int getType() {
        return getId();
    }
}
