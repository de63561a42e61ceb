/*
 * Gives callers GlideRequests from a static entry point. The retriever is made on first use, and
 * its factory builds every RequestManager as a GlideRequests. Both with() overloads ask that
 * retriever for the manager of the given context or view and cast the result.
 */
package com.melvotix.bbaodandroid.lib;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Entry point to Glide that hands out {@link GlideRequests}. Written by hand: without the
 * annotation processor Glide.with would give a plain RequestManager, so the request managers come
 * from a retriever of our own whose factory builds GlideRequests.
 */
public final class GlideApp {
    /**
     * Null until the first with() call, then shared by all later calls.
     */
    private static RequestManagerRetriever retriever;

    private GlideApp() {
    }

    private static RequestManagerRetriever getRetriever() {
        if (retriever == null) {
            retriever = new RequestManagerRetriever(new RequestManagerRetriever.RequestManagerFactory() {
                @NonNull
                @Override
                public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                            @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                    return new GlideRequests(glide, lifecycle, treeNode, context);
                }
            });
        }
        return retriever;
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        // The cast holds because every manager this retriever creates comes from the factory
        // above.
        return (GlideRequests) getRetriever().get(context);
    }

    @NonNull
    public static GlideRequests with(@NonNull View view) {
        return (GlideRequests) getRetriever().get(view);
    }
}
