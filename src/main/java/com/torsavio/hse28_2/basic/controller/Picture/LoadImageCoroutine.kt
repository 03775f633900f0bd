/*
 * Starts a Glide download of the URL to a local file and hands the result to GlideFileReadyTarget.
 */
package com.torsavio.hse28_2.basic.controller.Picture

import androidx.viewbinding.ViewBinding

import app.binding.ImageViewBinding

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl

import hk.com.squarefoot.app.R

fun loadImageCoroutine(binding: ViewBinding, glideUrl: GlideUrl, imageBinding: ImageViewBinding)
{
    // The request is tied to the binding root's context. The loading placeholder is shown until
    // the file is ready.
    Glide.with(binding.root.context)
        .asFile()
        .load(glideUrl)
        .placeholder(R.drawable.image_loading_photo)
        .into(GlideFileReadyTarget(imageBinding))
}
