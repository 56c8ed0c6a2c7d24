/*
 * Static entry points that return the Glide singleton and request managers cast to
 * GlideRequestManager, so callers get the typed builders.
 */
package com.gardatra.wificonnector.glide;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bumptech.glide.Glide;

/**
 * The Glide Api
 *
 */
public final class GlideApp {

    /**
     * @see Glide#get(Context)
     */
    public static Glide getGlide(Context context) {
        return Glide.get(context);
    }

    /**
     * @see Glide#with(Context)
     */
    public static GlideRequestManager with(Context context) {
        // The cast holds only when Glide creates GlideRequestManager instances; a plain
        // RequestManager here fails with ClassCastException, and the Fragment and View overloads
        // share this rule.
        return (GlideRequestManager) Glide.with(context);
    }

    /**
     * @see Glide#with(Fragment)
     */
    public static GlideRequestManager with(Fragment fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }

    /**
     * @see Glide#with(View)
     */
    public static GlideRequestManager with(View view) {
        return (GlideRequestManager) Glide.with(view);
    }
}
