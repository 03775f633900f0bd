/*
 * The log line reads the carousel item's searchUrl header, while navigation uses render.searchUrl,
 * and a null URL is passed on as an empty string. Throttling comes from the ThrottledClickListener
 * superclass.
 */
package com.torsavio.hse28_2.estate.adapter

import android.util.Log
import com.torsavio.hse28_2.property.model.Property.SearchRender
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

/**
 * Same behavior as SearchRenderClickListener: a throttled tap opens render.searchUrl through the
 * navigation model.
 */
internal class SearchRenderTapListener(
    private val adapter: EstateDetailAdapter,
    private val item: CarouselItem,
    private val render: SearchRender
) : com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener() {

    override fun onThrottledClick(v: android.view.View) {
        Log.i(adapter.logTag, "position:${item.headers?.get("searchUrl")}")
        adapter.navigationModel.checkAppUrl(render.searchUrl ?: "")
    }
}
