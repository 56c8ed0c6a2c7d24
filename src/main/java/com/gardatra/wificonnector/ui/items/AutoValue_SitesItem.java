/*
 * Immutable SitesItem holding a non-null list of SiteItem rows. The list is kept as given, not
 * copied, so later changes to it show through getSites, equals and hashCode.
 */
package com.gardatra.wificonnector.ui.items;

import java.util.List;

final class AutoValue_SitesItem extends SitesItem {

    private final List<SiteItem> sites;

    AutoValue_SitesItem(
            List<SiteItem> sites) {
        if (sites == null) {
            throw new NullPointerException("Null sites");
        }
        this.sites = sites;
    }

    @Override
    public List<SiteItem> getSites() {
        return sites;
    }

    @Override
    public String toString() {
        return "SitesItem{"
                + "sites=" + sites
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SitesItem) {
            SitesItem that = (SitesItem) o;
            // List equality checks element by element in order, so the same sites in another order
            // are not equal.
            return (this.sites.equals(that.getSites()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= sites.hashCode();
        return h;
    }

}
