/*
 * When tapped, searches the url of the slider's more button through the adapter's search handler;
 * without a more button or url the tap does nothing.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.view.View
import app.card.InnovationMobileCardSlider
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

internal class SearchHistoryClickListener(private val slider: InnovationMobileCardSlider, private val adapter: SchoolnetDetailAdapter) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        slider.moreBtn?.url?.run {
            adapter.searchHandler.search(this)
        }
    }
}
