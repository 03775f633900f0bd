/*
 * On a throttled tap on a unit row, logs the room's record URL and opens a transaction detail
 * screen for that room, titled from a string resource and tagged history_unit. The screen goes
 * into the estate detail container through the parent fragment manager of the adapter's fragment,
 * under the fragment's own view tag.
 */
package com.torsavio.hse28_2.estate.adapter

import android.util.Log
import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.estate.controller.TransactionDetailFragment
import com.torsavio.hse28_2.estate.model.Estate.Detail.FloorUnit.RoomsDetail
import hk.com.squarefoot.app.R

class UnitRecordsClickListener(
    private val adapter: EstateDetailAdapter,
    private val room: RoomsDetail,
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        Log.i(adapter.logTag, "ll_unit is ${room.detailUrl}")
        val fragment = TransactionDetailFragment.newInstance(
            title = v.context.resources.getString(R.string.estate_trans_detail_unit_trans_records),
            url = room.detailUrl,
            tag = "history_unit"
        )
        AppUtils.showFragment(
            containerId = R.id.estate_detail_fragment_container,
            fragment = fragment,
            fragmentManager = adapter.fragment.parentFragmentManager,
            tag = fragment.viewTag
        )
    }
}
