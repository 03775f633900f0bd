/*
 * On click, hands the detail's rent URL to checkAppUrl on the adapter's navigation model, matching
 * DetailBuyClickListener, which does the same with the buy URL.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View

import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail

class DetailRentClickListener(private val adapter: EstateDetailAdapter, private val detail: Detail) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        adapter.appNavigationDataModel?.checkAppUrl(detail.detailRentUrl)
    }
}
