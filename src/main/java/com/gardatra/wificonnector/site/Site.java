/*
 * Declares the abstract Site value type and its builder, both implemented by AutoValue_Site;
 * create builds a Site in one call.
 */
package com.gardatra.wificonnector.site;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class Site {

    public abstract String name();
    public abstract String url();
    public abstract String packageName();
    public abstract String favicon();

    public abstract static class SiteBuilder {
        public abstract SiteBuilder name(String name);
        public abstract SiteBuilder url(String url);
        public abstract SiteBuilder packageName(String packageName);
        public abstract SiteBuilder favicon(String favicon);

        public abstract Site build();
    }

    /**
     * A null name or favicon throws NullPointerException from the builder setters; url and
     * packageName may be null.
     */
    public static Site create(String name, String url, String packageName, String favicon) {
        return Site.builder()
                .name(name)
                .url(url)
                .packageName(packageName)
                .favicon(favicon)
                .build();
    }

    /**
     * Returns a new builder on each call, so builders are never shared between Site instances.
     */
    public static SiteBuilder builder() {
        return new AutoValue_Site.AutoValueSiteBuilder();
    }

}
