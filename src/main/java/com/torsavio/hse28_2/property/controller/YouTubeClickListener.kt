/*
 * Shows a YouTubeViewFragment in the property detail container on a throttled tap. Which path runs
 * depends on the public constructor used, and the private constructor keeps pic, media and ref
 * either all set or all null.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import app.picture.PicDetail2
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost.MediaActions
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref

/**
 * Opens the YouTube video in the detail container: by id alone, using the host fragment's parent
 * manager, or for a picture entry's video, at the carousel's position and in the host's own manager.
 */
class YouTubeClickListener private constructor(
    private val youtubeId: String?,
    private val host: DetailActionHost,
    private val pic: PicDetail2?,
    private val media: MediaActions?,
    private val ref: Ref.ObjectRef<String>?,
) : ThrottledClickListener() {

    constructor(youtubeId: String, host: DetailActionHost) : this(youtubeId, host, null, null, null)

    /**
     * Opens [YouTubeViewFragment] for the property's YouTube video.
     */
    constructor(pic: PicDetail2, media: MediaActions, ref: Ref.ObjectRef<String>, host: DetailActionHost) : this(null, host, pic, media, ref)

    override fun onThrottledClick(v: View) {
        // If pic, media or ref is missing, the id-only path runs, and it returns without showing
        // anything when youtubeId is null.
        if (pic == null || media == null || ref == null) {
            AppUtils.showFragment(
                R.id.property_detail_fragment_container,
                YouTubeViewFragment.newInstance(youtubeId ?: return, false),
                host.hostFragment().parentFragmentManager, "YouTubeVC"
            )
            return
        }
        // A picture without a video, or a video without an id, ends the tap with nothing shown.
        val video = pic.youtubeVideo ?: return
        val youtubeId = video.youtubeId ?: return
        // The scale comes from MediaActions.scaleOf(media), and the fragment is treated as a Short
        // only when isYoutubeShort equals 1.
        val vc = YouTubeViewFragment.factory.newInstance(
            youtubeId, false, true,
            MediaActions.scaleOf(media),
            video.isYoutubeShort == 1
        )
        // ref gets the fragment's logTag before the fragment is shown, and the same value becomes
        // the transaction tag, so whoever holds ref can find this fragment by it.
        ref.element = vc.logTag
        vc.delegate = media
        AppUtils.showFragment(
            R.id.property_detail_fragment_container, vc, host.getHostFragment().childFragmentManager, ref.element
        )
    }
}
