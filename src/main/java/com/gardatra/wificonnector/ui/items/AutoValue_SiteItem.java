/*
 * Immutable SiteItem wrapping one non-null Site; equality, hash and text all come from that Site's
 * own methods.
 */
package com.gardatra.wificonnector.ui.items;

import com.gardatra.wificonnector.site.Site;

final class AutoValue_SiteItem extends SiteItem {

    private final Site site;

    AutoValue_SiteItem(
            Site site) {
        if (site == null) {
            throw new NullPointerException("Null site");
        }
        this.site = site;
    }

    @Override
    public Site getSite() {
        return site;
    }

    @Override
    public String toString() {
        return "SiteItem{"
                + "site=" + site
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SiteItem) {
            SiteItem that = (SiteItem) o;
            // Equality is only as strict as Site.equals.
            return (this.site.equals(that.getSite()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // The result is 1000003 XOR the Site's hash.
        h ^= site.hashCode();
        return h;
    }

}
