/*
 * Forwards Glide's configuration hooks to a single AppGlideModuleConfig held in a field, so
 * options and manifest parsing follow that class. It excludes no other modules and supplies the
 * factory that decides the concrete request manager type.
 */
package com.bumptech.glide;

import android.content.Context;

import com.gardatra.wificonnector.glide.AppGlideModuleConfig;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor would generate for {@link AppGlideModuleConfig}. Glide loads
 * it by name, and its factory makes every request manager a GlideRequestManager.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final AppGlideModuleConfig appGlideModule = new AppGlideModuleConfig();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no library module is skipped.
        return Collections.emptySet();
    }

    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        // A new factory on each call; it holds no state, so any instance builds the same managers.
        return new GeneratedRequestManagerFactory();
    }
}
