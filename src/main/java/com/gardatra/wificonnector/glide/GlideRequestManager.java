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
    public <ResourceType> RequestBuilder<ResourceType> a(Class<ResourceType> resourceClass) {
        // Routed through builderFor so every builder made here is a GlideRequestBuilder.
        return builderFor(resourceClass);
    }

    // Specializes: RequestManager
    @Override
    public RequestBuilder<Drawable> a(Integer resourceId) {
        return load(resourceId);
    }

    // Specializes: RequestManager
    @Override
    public RequestBuilder<Drawable> a(String string) {
        return load(string);
    }

    // Specializes: RequestManager
    @Override
    public RequestBuilder<Bitmap> f() {
        return asBitmap();
    }

    // Specializes: RequestManager
    @Override
    public RequestBuilder<Drawable> g() {
        return asDrawable();
    }

    public GlideRequestManager(Glide glide, Lifecycle lifecycle,
                                  RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // Specializes: GlideRequestBuilder
    public <ResourceType> GlideRequestBuilder<ResourceType> builderFor(
            Class<ResourceType> resourceClass) {
        // The class type given here becomes the builder's TranscodeType; for example, Bitmap.class
        // gives GlideRequestBuilder<Bitmap>.
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

    // Specializes: RequestBuilder
    public GlideRequestBuilder<Bitmap> asBitmap() {
        // The casts here and in asDrawable and load hold only while the superclass calls return
        // GlideRequestBuilder instances.
        return (GlideRequestBuilder<Bitmap>) super.f();
    }

    // Specializes: RequestBuilder
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.g();
    }

    // Public API.
    @SuppressWarnings("unused")
    public GlideRequestBuilder<Drawable> load(String string) {
        return (GlideRequestBuilder<Drawable>) super.a(string);
    }

    // Public API.
    @SuppressWarnings("unused")
    public GlideRequestBuilder<Drawable> load(Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.a(resourceId);
    }

    @Override
    protected void a(RequestOptions requestOptions) {
        // Options stored here are always GlideRequestOptions. Any other RequestOptions is first
        // applied onto a new GlideRequestOptions, and only then passed on.
        if (requestOptions instanceof GlideRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new GlideRequestOptions().apply(requestOptions));
        }
    }
}
