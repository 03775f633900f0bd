/*
 * Opens a web view fragment on the slide's VR link with the title "VR" and a reminder taken from
 * the holder's item. The fragment's log tag is stored in the caller's string box before the
 * fragment is shown under that tag.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.model.showFragment
import app.picture.PicDetail2
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref

/**
 * Opens the VR fragment
 */
class CarouselVrClickListener(
    private val picDetail: PicDetail2?,
    private val holder: EstateDetailAdapter.CarouselHolder,
    private val adapter: EstateDetailAdapter,
    private val ref: Ref.ObjectRef<String>
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        // A null picture detail or VR link makes the tap a no-op, and a null holder item gives an
        // empty reminder.
        picDetail?.vrLinkUrl?.let { vrUrl ->
            val webViewFragment = WebViewFragment.create(
                vrLink = vrUrl,
                title = "VR",
                reminder = holder.item?.detailVrReminder ?: ""
            )
            ref.element = webViewFragment.logTag
            showFragment(
                R.id.estate_detail_fragment_container,
                webViewFragment,
                adapter.hostFragment.childFragmentManager,
                ref.element
            )
        }
    }
}
