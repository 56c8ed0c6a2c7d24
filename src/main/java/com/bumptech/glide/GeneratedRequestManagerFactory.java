/*
 * Request manager factory that the module implementation hands to Glide's retriever.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.gardatra.wificonnector.glide.GlideRequestManager;

/**
 * What Glide's annotation processor would generate: builds GlideRequestManagers.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode,
                                Context context) {
        // Every manager the retriever obtains is therefore a GlideRequestManager, so callers may
        // use that subtype's methods on it.
        return new GlideRequestManager(glide, lifecycle, treeNode, context);
    }
}
