/*
 * Immutable item wrapping one site. Because the getter is non-null, the generated constructor
 * throws on a null site even though create has no annotation.
 */
package com.gardatra.wificonnector.ui.items;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;

import com.gardatra.wificonnector.site.Site;

@AutoValue
public abstract class SiteItem {
    public static SiteItem create(Site site) {
        return new AutoValue_SiteItem(site);
    }

    @NonNull
    public abstract Site getSite();
}
