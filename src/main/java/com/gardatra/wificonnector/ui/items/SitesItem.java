/*
 * Immutable item grouping site items into one row; equality compares the whole list, and a null
 * list is rejected.
 */
package com.gardatra.wificonnector.ui.items;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class SitesItem {
    public static SitesItem create(List<SiteItem> items) {
        return new AutoValue_SitesItem(items);
    }

    @NonNull
    public abstract List<SiteItem> getSites();
}
