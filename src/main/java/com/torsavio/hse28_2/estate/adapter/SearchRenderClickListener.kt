package com.torsavio.hse28_2.estate.adapter

import android.util.Log
import com.torsavio.hse28_2.property.model.Property.SearchRender
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

/**
 * Throttled click that opens the search URL of one search result card through the adapter's
 * navigation model.
 */
internal class SearchRenderClickListener(
    private val adapter: EstateDetailAdapter,
    private val item: CarouselItem,
    private val render: SearchRender
) : com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener() {

    override fun onThrottledClick(v: android.view.View) {
        // Logs the searchUrl stored on the carousel item, but navigation uses render.searchUrl.
        Log.i(adapter.logTag, "position:${item.headers?.get("searchUrl")}")
        adapter.navigationModel.checkAppUrl(render.searchUrl ?: "")
    }
}
