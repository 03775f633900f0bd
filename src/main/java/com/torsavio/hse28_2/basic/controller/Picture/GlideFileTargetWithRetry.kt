/*
 * Glide file target that shows a downloaded image in pdItem. On failure, it may set a flag on the
 * owning ImageSliderFragment for the fragment to act on.
 */
package com.torsavio.hse28_2.basic.controller.Picture

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.util.Log

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import app.binding.ImageViewBinding

import java.io.File

class GlideFileTargetWithRetry(private val imageBinding: ImageViewBinding?,
                               private val fragment: ImageSliderFragment) : CustomTarget<File>()
{
    @SuppressLint("ClickableViewAccessibility")
    override fun onResourceReady(resource: File, transition: Transition<in File>?)
    {
        imageBinding?.pdItem?.setImageUri(Uri.fromFile(resource))
    }

    override fun onLoadCleared(placeholder: Drawable?)
    {
    }

    override fun onLoadFailed(errorDrawable: Drawable?)
    {
        super.onLoadFailed(errorDrawable)
        // The flag is set only when scrolling is not locked and the device runs API 27 (O_MR1) or
        // lower.
        if (!fragment.scrollingLocked && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1)
        {
            fragment.pendingScroll = true
        }
        // Logs under the fragment's tag; errorDrawable may be null.
        Log.i(fragment.logTag, "onLoadFailed: $errorDrawable")
    }
}
