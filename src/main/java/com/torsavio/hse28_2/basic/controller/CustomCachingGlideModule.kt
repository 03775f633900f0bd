/*
 * Glide module that keeps Glide's default options and swaps only the disk cache for one in the
 * app's internal cache directory.
 */
package com.torsavio.hse28_2.basic.controller

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class CustomCachingGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Set disk cache size to 150MB
        super.applyOptions(context, builder)
        // The limit works out to 157,286,400 bytes.
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, 150L * 1024 * 1024))
    }
}
