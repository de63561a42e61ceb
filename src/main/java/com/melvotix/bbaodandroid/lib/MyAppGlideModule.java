package com.melvotix.bbaodandroid.lib;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * App-level Glide module that enables the generated Glide API.
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {}
