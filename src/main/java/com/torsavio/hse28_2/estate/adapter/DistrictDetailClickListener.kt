/*
 * On click, sends the popular-district item's detailUrl to the view holder's navigation model, but
 * only when the URL is present and non-empty; null or empty URLs do nothing.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View

import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.estate.model.Estate.Detail.detailDistricPopular.Item

class DistrictDetailClickListener(private val item: Item, private val holder: EstateDetailAdapter.PopularViewHolder) :
    ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        if (item.detailUrl?.isNotEmpty() == true) {
            holder.navigationModel.checkAppUrl(item.detailUrl)
        }
    }
}
