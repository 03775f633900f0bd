/*
 * Opens the property's VR link in a WebViewFragment titled "VR", captioned with the current
 * picture's name from media, inside property_detail_fragment_container through the host fragment's
 * child fragment manager.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost.MediaActions
import hk.com.squarefoot.app.R
import kotlin.jvm.internal.Ref
import app.picture.PicDetail2

/**
 * Opens [WebViewFragment] for the property's VR link.
 */
internal class TextDetailClickListener(
    private val pic: PicDetail2?,
    private val media: MediaActions,
    private val host: DetailActionHost,
    private val ref: Ref.ObjectRef<String> = Ref.ObjectRef()
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // A null pic or a missing vrLinkUrl makes the click a no-op.
        val vrUrl = pic?.vrLinkUrl ?: return
        // When media has no picture, the caption is an empty string.
        val vc = WebViewFragment.factory.create(vrUrl, "VR", MediaActions.pictureOf(media)?.name ?: "")
        // The fragment's logTag goes into ref and is used as the fragment tag; with the default
        // ref, only this listener sees it.
        ref.element = vc.logTag
        AppUtils.showFragment(
            R.id.property_detail_fragment_container, vc, host.getHostFragment().childFragmentManager, ref.element
        )
    }
}
