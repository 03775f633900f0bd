/*
 * Clears Glide's disk cache, then reloads the image on the main thread.
 */
package com.torsavio.hse28_2.basic.controller.Picture

import androidx.viewbinding.ViewBinding

import app.binding.ImageViewBinding

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun clearGlideCoroutine(binding: ViewBinding, glideUrl: GlideUrl, imageBinding: ImageViewBinding)
{
    // Glide requires clearDiskCache to run off the main thread, so callers must already be on a
    // background dispatcher.
    Glide.get(binding.root.context).clearDiskCache()
    withContext(Dispatchers.Main) {
        loadImageCoroutine(binding, glideUrl, imageBinding)
    }
}
