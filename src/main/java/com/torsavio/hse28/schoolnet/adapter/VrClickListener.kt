/*
 * Opens one carousel item's VR link in a web view fragment when the VR button is tapped.
 * PicCarouselListener creates it with the shared tag Ref. Each tap writes the new fragment's
 * logTag into that Ref and then shows the fragment in the schoolnet detail container under it.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28.schoolnet.adapter.SchoolnetDetailAdapter.CarouselScrollHost
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref
import app.picture.PicDetail2

class VrClickListener(
    private val picDetail: PicDetail2?,
    private val host: CarouselScrollHost,
    private val adapter: SchoolnetDetailAdapter,
    private val tagRef: Ref.ObjectRef<String>
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // A null picDetail or VR link makes the tap do nothing, and the property title falls back
        // to an empty string when the host has no slider pictures.
        picDetail?.vrLinkUrl?.also { vrLink ->

            val fragment = WebViewFragment.factory.create(
                url = vrLink,
                pageTitle = "VR",
                propertyTitle = host.sliderPictures?.name?:""
            )
                .also { tagRef.element = it.logTag }
            showFragment(
                R.id.schoolnet_detail_fragment_container,
                fragment,
                adapter.hostFragment.childFragmentManager,
                tagRef.element
            )
        }
    }
}
