/*
 * Plays the picture's YouTube video in a YouTubeViewFragment inside
 * property_detail_fragment_container through the host fragment's child fragment manager, using
 * media for the scale and as the player's delegate.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.YouTubeViewFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost.MediaActions
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref
import app.picture.PicDetail2

/**
 * Opens [YouTubeViewFragment] for the property's YouTube video.
 */
internal class YouTubeFallbackClickListener(
    private val pic: PicDetail2,
    private val media: MediaActions,
    private val host: DetailActionHost,
    private val ref: Ref.ObjectRef<String> = Ref.ObjectRef()
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // A missing youtubeVideo or a missing youtubeId makes the click do nothing.
        val video = pic.youtubeVideo ?: return
        val youtubeId = video.youtubeId ?: return
        // The Short flag is true only when isYoutubeShort is exactly 1; 0, 2 or any other value
        // gives false.
        val vc = YouTubeViewFragment.factory.newInstance(
            youtubeId, false, true,
            MediaActions.scaleOf(media),
            video.isYoutubeShort == 1
        )
        // The tag is recorded in ref before the fragment is shown, so a shared ref already holds
        // it when showFragment runs.
        ref.element = vc.logTag
        vc.delegate = media
        AppUtils.showFragment(
            R.id.property_detail_fragment_container, vc, host.getHostFragment().childFragmentManager, ref.element
        )
    }
}
