/*
 * Subclass of Glide's RequestOptions whose option methods each call the superclass version and
 * cast the result back, so chained calls keep this type and its own methods stay reachable.
 * GlideRequestManager and GlideRequestBuilder turn plain RequestOptions into this type by calling
 * apply on a new instance. The class has no fields, and no method adds logic beyond delegating and
 * casting.
 */
package com.gardatra.wificonnector.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * The Glide request options extension.
 * Each option method returns this type, so calls from this class and
 * {@link RequestOptions} can be chained.
 */
@SuppressWarnings({"unchecked", "CheckResult"})
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    // Specializes: Object
    @Override
    public GlideRequestOptions clone() {
        // The cast holds as long as the superclass clone keeps the runtime class, as Object.clone
        // does.
        return (GlideRequestOptions) super.clone();
    }

    // Public API.
    @SuppressWarnings("unused")
    public final GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        // Every cast in this class assumes the superclass method returns this instance or a clone
        // of it; any other RequestOptions object would throw ClassCastException at the cast.
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    // Public API.
    @SuppressWarnings("unused")
    public final GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    // Public API.
    @SuppressWarnings("unused")
    public final GlideRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    // Public API.
    @SuppressWarnings("unused")
    public final GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    // Public API.
    @SuppressWarnings("unused")
    public final GlideRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    // Public API.
    @SuppressWarnings("unused")
    public final GlideRequestOptions override(int width, int height) {
        // Width and height go to the superclass unchanged; no range check is done at this level.
        return (GlideRequestOptions) super.override(width, height);
    }

    // Public API.
    @SuppressWarnings("unused")
    public final GlideRequestOptions signature(Key signature) {
        // The signature key is passed through as given; this layer neither copies it nor checks it
        // for null.
        return (GlideRequestOptions) super.signature(signature);
    }

    // Public API.
    @SuppressWarnings({"unused", "deprecation"})
    public final GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.autoClone();
    }

    // Public API.
    @SuppressWarnings({"unused", "WeakerAccess"})
    public final <T> GlideRequestOptions set(Option<T> option, T value) {
        // The type parameter ties the value to the option, so an Option<Integer> only accepts an
        // Integer value at compile time.
        return (GlideRequestOptions) super.set(option, value);
    }

    // Public API.
    @SuppressWarnings("unused")
    public final GlideRequestOptions decode(Class<?> clazz) {
        return (GlideRequestOptions) super.decode(clazz);
    }

    // Public API.
    @SuppressWarnings("unused")
    public final GlideRequestOptions downsample(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    // Public API.
    @SuppressWarnings("unused")
    public final GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.dontAnimate();
    }

    // Public API.
    @SuppressWarnings("unused")
    public final GlideRequestOptions centerCrop() {
        // GlideRequestBuilder calls centerCrop, dontTransform and circleCrop on this type when it
        // updates its own options.
        return (GlideRequestOptions) super.centerCrop();
    }

    // Public API.
    @SuppressWarnings("unused")
    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    // Public API.
    @SuppressWarnings("unused")
    public final GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.dontTransform();
    }

    // Public API.
    @SuppressWarnings("unused")
    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    // Public API.
    @SuppressWarnings("unused")
    public final GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    // Public API.
    @SuppressWarnings({"unused", "deprecation"})
    public final GlideRequestOptions transform(Transformation<Bitmap> transformation) {
        // Takes only a Transformation<Bitmap>; the generic type rules out transformations of other
        // resource types at compile time.
        return (GlideRequestOptions) super.transform(transformation);
    }

    // Public API.
    @SuppressWarnings("unused")
    public final GlideRequestOptions apply(RequestOptions o) {
        // Options set in o are combined into this instance by the superclass, and the result is
        // cast back like every other method here.
        return (GlideRequestOptions) super.apply(o);
    }

    // Public API.
    @SuppressWarnings({"unused", "CheckResult"})
    public final GlideRequestOptions optionalCenterCrop() {
        // The optional variants delegate like the rest; only the superclass decides how they
        // differ from centerCrop and fitCenter.
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    // Public API.
    @SuppressWarnings({"unused", "CheckResult"})
    public final GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }
}
