/*
 * Opens the item's VR link in a WebViewFragment titled "VR" on a throttled click. Unlike the other
 * listeners, it uses rl_fragment_container and the adapter's viewController child fragment
 * manager. A null picDetail or vrLinkUrl does nothing.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View

import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.model.AppUtils

import hk.com.squarefoot.app.R

import app.picture.PicDetail2
import kotlin.jvm.internal.Ref

class VrClickListener(private val picDetail: PicDetail2?, private val holder: RoomTypeDetailAdapter.SliderPictureCatsViewHolder, private val adapter: RoomTypeDetailAdapter, private val fragmentTag: Ref.ObjectRef<String>) : ThrottledClickListener() {
    /**
     * Holds the tag of the most recently shown VR fragment and stays empty until the first click
     * that has a link.
     */
    private var tag: String = ""

    override fun onThrottledClick(v: View) {
        picDetail?.vrLinkUrl?.also { url ->
            WebViewFragment.create(
                vrLink = url,
                title = "VR",
                reminder = holder.sliderPictures?.detailVrReminder ?: ""
            ).also {
                tag = it.logTag
                // The tag is copied into the shared ref so the same value can be read outside this
                // listener.
                fragmentTag.element = tag
                AppUtils.showFragment(
                    R.id.rl_fragment_container,
                    it,
                    adapter.viewController.childFragmentManager,
                    tag
                )
            }
        }
    }
}
