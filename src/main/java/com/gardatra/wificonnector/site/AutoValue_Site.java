/*
 * Immutable value implementation of Site with four string fields, created only through its nested
 * builder because the constructor is private. The builder rejects a null name or favicon as soon
 * as they are set and checks both again in build, while url and packageName may stay null. equals,
 * hashCode and toString rely on that split and null-check only the two optional fields.
 */
package com.gardatra.wificonnector.site;

final class AutoValue_Site extends Site {

    private final String name;
    private final String url;
    private final String packageName;
    private final String favicon;

    private AutoValue_Site(
            String name,
            String url,
            String packageName,
            String favicon) {
        this.name = name;
        this.url = url;
        this.packageName = packageName;
        this.favicon = favicon;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public String packageName() {
        return packageName;
    }

    @Override
    public String favicon() {
        return favicon;
    }

    @Override
    public String toString() {
        return "Site{"
                + "name=" + name
                + ", url=" + url
                + ", packageName=" + packageName
                + ", favicon=" + favicon
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Site) {
            Site that = (Site) o;
            // name and favicon are compared without null checks because build never lets them be
            // null; url and packageName use a null-aware comparison. The other side is read
            // through its accessors, so any Site implementation can be equal to this one.
            return (this.name.equals(that.name()))
                    && ((this.url == null) ? (that.url() == null) : this.url.equals(that.url()))
                    && ((this.packageName == null) ? (that.packageName() == null) : this.packageName.equals(that.packageName()))
                    && (this.favicon.equals(that.favicon()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        // Each field is mixed in by multiplying the running hash by 1000003 and then XORing the
        // field's hash; a null optional field contributes 0, e.g. a null url gives h ^= 0 at that
        // step.
        h *= 1000003;
        h ^= this.name.hashCode();
        h *= 1000003;
        h ^= (url == null) ? 0 : this.url.hashCode();
        h *= 1000003;
        h ^= (packageName == null) ? 0 : this.packageName.hashCode();
        h *= 1000003;
        h ^= this.favicon.hashCode();
        return h;
    }

    static final class AutoValueSiteBuilder extends Site.SiteBuilder {
        private String name;
        private String url;
        private String packageName;
        private String favicon;
        @Override
        public Site.SiteBuilder name(String name) {
            if (name == null) {
                throw new NullPointerException("Null name");
            }
            this.name = name;
            return this;
        }
        @Override
        public Site.SiteBuilder url(String url) {
            this.url = url;
            return this;
        }
        @Override
        public Site.SiteBuilder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }
        @Override
        public Site.SiteBuilder favicon(String favicon) {
            if (favicon == null) {
                throw new NullPointerException("Null favicon");
            }
            this.favicon = favicon;
            return this;
        }
        @Override
        public Site build() {
            // Collects each unset required property into one message, e.g. neither set gives
            // "Missing required properties: name favicon"; the name check fires only when name()
            // was never called, as that setter already throws on null.
            String missing = "";
            if (this.name == null) {
                missing += " name";
            }
            if (this.favicon == null) {
                missing += " favicon";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_Site(
                    this.name,
                    this.url,
                    this.packageName,
                    this.favicon);
        }

    }

}
