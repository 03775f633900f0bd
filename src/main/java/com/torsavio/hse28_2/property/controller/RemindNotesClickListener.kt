/*
 * Shows the listing's reminder notes as HTML in a web view fragment placed in the property detail
 * container when tapped.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.property.controller.PropertyDetailViewController.DetailActionHost
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.DetailRender
import hk.com.squarefoot.app.R

internal class RemindNotesClickListener(
    private val render: DetailRender,
    private val host: DetailActionHost
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // A new fragment is made on each tap; its title and HTML content are set before it is
        // handed to showFragment, which uses the fragment's logTag as its tag.
        val webFragment = WebViewFragment()
        with(webFragment) {
            title = render.detailNotes.remindNotesTitle
            content = render.detailRemindNotesHtml
        }
        AppUtils.showFragment(
            R.id.property_detail_fragment_container,
            webFragment,
            host.fragmentManager,
            webFragment.logTag
        )
    }
}
