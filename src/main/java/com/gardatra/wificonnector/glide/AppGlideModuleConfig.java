/*
 * Supplies the app-wide Glide module; applyOptions leaves the builder untouched, so every Glide
 * default stays in force.
 */
package com.gardatra.wificonnector.glide;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.AppGlideModule;

public class AppGlideModuleConfig extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Glide's default options are kept.
    }
}
