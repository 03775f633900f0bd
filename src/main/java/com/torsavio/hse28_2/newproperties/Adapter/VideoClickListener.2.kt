/*
 * Shows the item's MP4 in a VideoFragment on a throttled click, using the same detail container
 * and child fragment manager as the YouTube player. A null picDetail or mp4Url makes the click do
 * nothing.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref
import app.picture.PicDetail2

class VideoClickListener(
    private val picDetail: PicDetail2?,
    private val holder: NewHomesDetailAdapter.DetailViewHolder,
    private val adapter: NewHomesDetailAdapter,
    private val fragmentTag: Ref.ObjectRef<String>
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        picDetail?.mp4Url?.let { mp4: String ->
            val videoFragment =
                VideoFragment.factory.create(mp4,
                    holder.catIndex ?: 0,
                    (holder.currentTime ?: 0).toLong())

            videoFragment.setDelegate(holder)
            // The tag goes into the shared ref before showFragment uses it, so this fragment's tag
            // can be read outside the listener.
            fragmentTag.element = videoFragment.getLogTag()
            AppUtils.showFragment(
                (R.id.new_properties_detail_fragment_container),
                videoFragment,
                adapter.hostFragment.childFragmentManager, fragmentTag.element
            )
        }
    }
}
