/*
 * Opens the picture gallery from a detail slider. On a throttled click it builds a
 * PictureGalleryFragment from the adapter title (or an empty string when the title is null) and
 * the holder's picture groups. It then shows the fragment in the detail container through the
 * controller's child fragment manager.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.estate.adapter.TransactionDetailAdapter.SliderPicturesViewHolder
import app.picturegallery.PictureGalleryFragment
import hk.com.squarefoot.app.R

internal class DetailFragmentClickListener(
    private val adapter: TransactionDetailAdapter,
    private val holder: SliderPicturesViewHolder
) :
    ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        val secondFragment = PictureGalleryFragment.newInstance(
            adapter.title ?: "", holder.picGroups
        )
        AppUtils.showFragment(R.id.trans_detail_fragment_container, secondFragment,
            adapter.controller.childFragmentManager, secondFragment.fragmentTag)
    }
}
