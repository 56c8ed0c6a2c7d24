package com.gardatra.wificonnector.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/**
 * The Glide request builder extension.
 * Its methods return this type, so calls from this class and
 * {@link RequestBuilder} can be chained.
 *
 * @param <TranscodeType> The type of resource the request delivers.
 */
@SuppressWarnings({"unchecked", "CheckResult"})
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    // Specializes: RequestBuilder
    public RequestBuilder<TranscodeType> a(RequestOptions requestOptions) {
        // Same routing as the options class: the override goes to the named method, and that one
        // goes to super. Keep that order, or the two call each other forever.
        return apply(requestOptions);
    }

    // Specializes: RequestBuilder
    public RequestBuilder<TranscodeType> a(Integer resourceId) {
        return load(resourceId);
    }

    // Specializes: RequestBuilder
    public RequestBuilder<TranscodeType> a(Object model) {
        return load(model);
    }

    // Specializes: RequestBuilder
    public RequestBuilder<TranscodeType> a(String url) {
        return load(url);
    }

    // Specializes: RequestBuilder
    public RequestBuilder<TranscodeType> b() {
        return copy();
    }

    // Specializes: Object
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        // clone() and copy() share one path, so both give the same result.
        return copy();
    }

    // Package-private, so builders are made only from this package, through
    // GlideRequestManager.builderFor.
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    // Public API.
    @SuppressWarnings("unused")
    public GlideRequestBuilder<TranscodeType> centerCrop() {
        // The cast is taken only after the instanceof check. Otherwise b is first applied onto a
        // new GlideRequestOptions, so the subclass method can be called and b ends up holding that
        // type.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).centerCrop();
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).centerCrop();
        }
        return this;
    }

    @SuppressWarnings({"unused", "CheckResult"})
    public GlideRequestBuilder<TranscodeType> dontTransform() {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).dontTransform();
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).dontTransform();
        }
        return this;
    }

    @SuppressWarnings({"unused", "CheckResult"})
    public GlideRequestBuilder<TranscodeType> circleCrop() {
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).circleCrop();
        } else {
            requestOptions = new GlideRequestOptions().apply(requestOptions).circleCrop();
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    public GlideRequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    public GlideRequestBuilder<TranscodeType> load(String url) {
        return (GlideRequestBuilder<TranscodeType>) super.load(url);
    }

    public GlideRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    public GlideRequestBuilder<TranscodeType> copy() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
}
