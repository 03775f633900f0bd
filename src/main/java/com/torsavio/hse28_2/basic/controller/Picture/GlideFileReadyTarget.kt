package com.torsavio.hse28_2.basic.controller.Picture

import android.graphics.drawable.Drawable
import android.net.Uri

import com.bumptech.glide.request.target.c_2
import com.bumptech.glide.request.transition.Transition

import app.binding.ImageViewBinding

import java.io.File

import to.l_2

/**
 * Glide target that receives the downloaded image as a File and hands it to the photo view rather
 * than decoding a Bitmap.
 */
class GlideFileReadyTarget(private val imageBinding: ImageViewBinding?) : c_2<File>()
{
    override fun onResourceReady(resource: File, transition: Transition<in File>?)
    {
        // Both builder calls are given the same file Uri.
        val requestBuilder = l_2.a_2()
        requestBuilder.b(Uri.fromFile(resource))
        requestBuilder.c(Uri.fromFile(resource))
        val imageRequest = requestBuilder.a()
        // A null binding or view silently drops the loaded image.
        imageBinding?.photoView?.D(imageRequest)
    }

    override fun onLoadCleared(placeholder: Drawable?)
    {
    }
}
