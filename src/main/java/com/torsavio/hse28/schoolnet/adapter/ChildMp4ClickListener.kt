/*
 * Handles a throttled tap on the video button by opening an MP4 VideoFragment in the detail
 * fragment's child fragment manager. It seeks to the host's selected index and playback position,
 * or 0 and 0L when those are missing. It writes the new fragment's tag into the shared
 * Ref.ObjectRef so the caller can read it afterwards. It does nothing when picDetail or its
 * mp4LinkUrl is null.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.view.View
import app.picture.PicDetail2
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.model.showFragment
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref

class ChildMp4ClickListener(val picDetail: PicDetail2?, val host: SchoolnetDetailAdapter.CarouselScrollHost, val adapter: SchoolnetDetailAdapter, val fragmentTag: Ref.ObjectRef<String>): ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        picDetail?.mp4LinkUrl?.let {
            val seekIndex    = host.getSelectedIndex() ?: 0
            val seekPosition = host.getPlaybackPosition() ?: 0L
            val videoFragment = VideoFragment.newInstance(it, seekIndex, seekPosition)
            videoFragment.setDelegate(host)
            // The tag is set before showFragment, so the shared ref and the transaction use the
            // same value.
            fragmentTag.element = videoFragment.fragmentTag
            showFragment(R.id.schoolnet_detail_fragment_container,videoFragment, adapter.fragment.childFragmentManager, tag = fragmentTag.element)
        }
    }
}
