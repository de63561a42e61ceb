/*
 * A RequestBuilder that GlideRequests creates. Its constructor is package-private, so only classes
 * in this package can make one. placeholder() applies new options with the given placeholder to
 * this same builder and returns it for chaining.
 */
package com.melvotix.bbaodandroid.lib;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * {@link RequestBuilder} made by {@link GlideRequests}, with the placeholder option at hand.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * Passes its arguments straight to RequestBuilder. It sets up nothing of its own.
     */
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult @NonNull
    public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
        // apply merges the options into this builder, and the method returns this, not a copy.
        apply(new GlideOptions().placeholder(resourceId));
        return this;
    }
}
