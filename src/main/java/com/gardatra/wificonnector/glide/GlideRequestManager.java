/*
 * Request manager that sends every typed request through GlideRequestBuilder and keeps its stored
 * options as GlideRequestOptions. as() is the single factory hook and delegates to builderFor. The
 * asBitmap, asDrawable and load overloads call the superclass and cast its result, so they rely on
 * that path. setRequestOptions wraps plain options so the stored value keeps the subclass.
 */
package com.gardatra.wificonnector.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * The Glide request manager extension.
 * It hands out {@link GlideRequestBuilder}s and keeps its options as
 * {@link GlideRequestOptions}.
 */
@SuppressWarnings("unused")
public class GlideRequestManager extends RequestManager {

    // Specializes: RequestManager
    @Override
    public <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return builderFor(resourceClass);
    }

    public GlideRequestManager(Glide glide, Lifecycle lifecycle,
                                  RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // Specializes: GlideRequestBuilder
    public <ResourceType> GlideRequestBuilder<ResourceType> builderFor(
            Class<ResourceType> resourceClass) {
        // Builds on this manager's glide and context fields and passes this manager in as the
        // builder's request manager.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    // Specializes: RequestBuilder
    public GlideRequestBuilder<Bitmap> asBitmap() {
        // The cast works only while super.asBitmap() builds through the overridden as(); otherwise
        // it throws ClassCastException.
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    // Specializes: RequestBuilder
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    // Public API.
    @SuppressWarnings("unused")
    public GlideRequestBuilder<Drawable> load(String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    // Public API.
    @SuppressWarnings("unused")
    public GlideRequestBuilder<Drawable> load(Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        if (requestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            // A plain RequestOptions is copied into a fresh GlideRequestOptions via apply, so both
            // branches store the subclass.
            super.setRequestOptions(new GlideRequestOptions().apply(requestOptions));
        }
    }
}
