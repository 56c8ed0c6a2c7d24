// Stand-in for Crashlytics' CrashlyticsCore (not served by any registry). Only what the app uses.
package com.crashlytics.android.core;

/**
 * Unlike the real CrashlyticsCore, this class is not a Fabric Kit.
 */
public class CrashlyticsCore {
    private final boolean disabled;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
