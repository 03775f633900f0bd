/*
 * Plays the property's MP4 clip in a VideoFragment placed in property_detail_fragment_container
 * through the host fragment's child fragment manager, resuming from the time and start position
 * that media reports.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost.MediaActions
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref
import app.picture.PicDetail2

/**
 * Opens [VideoFragment] for the property's MP4 clip URL.
 */
internal class ClipClickListener(
    private val pic: PicDetail2,
    private val media: MediaActions,
    private val ref: Ref.ObjectRef<String>,
    private val host: DetailActionHost
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // With no clip URL, the click is ignored.
        val mp4 = pic.mp4LinkUrl ?: return
        // Null values from media fall back to 0 and 0L.
        val vc = VideoFragment.factory.create(
            mp4, MediaActions.currentSecondOf(media) ?: 0,
            MediaActions.startPositionOf(media) ?: 0L
        )
        vc.delegate = media
        // The fragment's logTag is stored in the shared ref and used as the fragment tag, so
        // anything holding the same ref can later look this fragment up.
        ref.element = vc.logTag
        AppUtils.showFragment(
            R.id.property_detail_fragment_container, vc, host.getHostFragment().childFragmentManager, ref.element
        )
    }
}
