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
    // Package-private, so builders are made only from this package, through
    // GlideRequestManager.builderFor.
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    // Public API.
    @SuppressWarnings("unused")
    public GlideRequestBuilder<TranscodeType> centerCrop() {
        // The cast is taken only after the instanceof check. Otherwise requestOptions is first
        // applied onto a new GlideRequestOptions, so the subclass method can be called and
        // requestOptions ends up holding that type.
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

    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
}
