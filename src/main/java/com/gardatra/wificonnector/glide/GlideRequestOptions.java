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

    // Specializes: RequestOptions
    public RequestOptions a(float sizeMultiplier) {
        // Each letter override forwards to its named method below, and that method calls the same
        // letter on super. If it called this.a instead, the two would recurse until the stack
        // overflows.
        return sizeMultiplier(sizeMultiplier);
    }

    // Specializes: RequestOptions
    public RequestOptions a(boolean skipMemoryCache) {
        return skipMemoryCache(skipMemoryCache);
    }

    // Specializes: RequestOptions
    public RequestOptions b(DiskCacheStrategy diskCacheStrategy) {
        return diskCacheStrategy(diskCacheStrategy);
    }

    // Specializes: RequestOptions
    public RequestOptions a(Priority priority) {
        return priority(priority);
    }

    // Specializes: RequestOptions
    public RequestOptions b(boolean onlyRetrieveFromCache) {
        return onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    // Specializes: RequestOptions
    public RequestOptions a(int width, int height) {
        return override(width, height);
    }

    // Specializes: RequestOptions
    public RequestOptions b(Key signature) {
        return signature(signature);
    }

    // Specializes: RequestOptions
    public RequestOptions a() {
        return autoClone();
    }

    // Specializes: RequestOptions
    public <T> RequestOptions a(Option<T> option, T value) {
        return setOption(option, value);
    }

    // Specializes: RequestOptions
    public RequestOptions b(Class resourceClass) {
        return resourceClass(resourceClass);
    }

    // Specializes: RequestOptions
    public RequestOptions a(DownsampleStrategy downsampleStrategy) {
        return downsample(downsampleStrategy);
    }

    // Specializes: RequestOptions
    public RequestOptions d() {
        // The no-argument letters d to k each pair with one named method: d with dontAnimate, e
        // with centerCrop, and so on. A pair must be changed together on both sides, or the chain
        // calls the wrong option.
        return dontAnimate();
    }

    // Specializes: RequestOptions
    public RequestOptions e() {
        return centerCrop();
    }

    // Specializes: RequestOptions
    public RequestOptions f() {
        return centerInside();
    }

    // Specializes: RequestOptions
    public RequestOptions g() {
        return dontTransform();
    }

    // Specializes: RequestOptions
    public RequestOptions h() {
        return fitCenter();
    }

    // Specializes: RequestOptions
    public RequestOptions i() {
        return circleCrop();
    }

    // Specializes: RequestOptions
    public RequestOptions a(Transformation transformation) {
        // The raw Transformation passed on to transform(Transformation<Bitmap>) is an unchecked
        // conversion, hidden by the class-level suppression. A non-Bitmap transformation gets
        // through at compile time.
        return transform(transformation);
    }

    // Specializes: RequestOptions
    public RequestOptions a(RequestOptions toCopyFrom) {
        return apply(toCopyFrom);
    }

    // Specializes: RequestOptions
    public RequestOptions j() {
        return optionalCenterCrop();
    }

    // Specializes: RequestOptions
    public RequestOptions k() {
        return optionalFitCenter();
    }

    // Specializes: Object
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    // Public API.
    @SuppressWarnings("unused")
    public final GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        // Every named method below casts what the superclass call returns. Anything other than a
        // GlideRequestOptions fails with ClassCastException at that line.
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
        return (GlideRequestOptions) super.override(width, height);
    }

    // Public API.
    @SuppressWarnings("unused")
    public final GlideRequestOptions signature(Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    // Public API.
    @SuppressWarnings({"unused", "deprecation"})
    public final GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.autoClone();
    }

    // Public API.
    @SuppressWarnings({"unused", "WeakerAccess"})
    public final <T> GlideRequestOptions setOption(Option<T> option, T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    // Public API.
    @SuppressWarnings("unused")
    public final GlideRequestOptions resourceClass(Class<?> clazz) {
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
        return (GlideRequestOptions) super.transform(transformation);
    }

    // Public API.
    @SuppressWarnings("unused")
    public final GlideRequestOptions apply(RequestOptions o) {
        return (GlideRequestOptions) super.apply(o);
    }

    // Public API.
    @SuppressWarnings({"unused", "CheckResult"})
    public final GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    // Public API.
    @SuppressWarnings({"unused", "CheckResult"})
    public final GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }
}
