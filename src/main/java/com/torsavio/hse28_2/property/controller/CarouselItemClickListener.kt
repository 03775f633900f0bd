/*
 * Throttled click handler for one carousel cell: on tap it reads the item's detail URL and hands
 * it to the host's URL opener.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.property.model.propertyListItem.detailRender.Item

/**
 * Opens the item's detail URL when the user taps it.
 */
internal class CarouselItemClickListener(
    private val item: Item,
    private val host: PropertyDetailViewController.DetailActionHost,
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        // Items without a detail URL ignore the tap.
        val url = item.detailUrl ?: return
        host.urlOpener().open(url)
    }
}
