/*
 * Click handler that opens a video player fragment for a picture's MP4 link inside the
 * new-properties detail container. It passes along the index and duration stored on the view
 * holder, defaulting each to 0 when unset.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.video.VideoFragment
import com.torsavio.hse28_2.basic.model.showFragment
import hk.com.squarefoot.app.R
import app.picture.PicDetail2

class VideoClickListener(
    private val item: PicDetail2?,
    private val holder: NewHomesDetailAdapter.DetailViewHolder,
    private val adapter: NewHomesDetailAdapter
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        // If the item or its mp4LinkUrl is null, the click does nothing.
        item?.mp4LinkUrl?.let {
            val index = holder.position ?: 0
            val duration = holder.duration ?: 0
            VideoFragment.VideoPlayerFactory.newInstance(it, index, duration).apply {
                // The holder is attached before the fragment is shown, so the player can work with
                // the same holder that supplied the index and duration.
                setViewHolder(holder)
                showFragment(
                    R.id.new_properties_detail_fragment_container, this, adapter.controller.childFragmentManager,
                    fragmentTag
                )
            }
        }
    }
}
