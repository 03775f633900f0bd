/*
 * Glide target that receives a downloaded image file and shows it in the pdItem view as a file
 * Uri.
 */
package com.torsavio.hse28_2.basic.controller.Picture

import android.graphics.drawable.Drawable
import android.net.Uri

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import app.binding.ImageViewBinding

import java.io.File

class GlideFileReadyTarget(private val imageBinding: ImageViewBinding?) : CustomTarget<File>()
{
    override fun onResourceReady(resource: File, transition: Transition<in File>?)
    {
        // A null binding or pdItem makes this a no-op.
        imageBinding?.pdItem?.setImageUri(Uri.fromFile(resource))
    }

    /**
     * Nothing is released here, so the view keeps the last Uri it was given.
     */
    override fun onLoadCleared(placeholder: Drawable?)
    {
    }
}
