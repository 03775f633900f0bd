/*
 * On a throttled tap, opens the room's detail URL through the adapter's delegate; a null URL or a
 * null delegate does nothing.
 */
package com.torsavio.hse28_2.estate.adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.estate.model.Estate.Detail.RoomItems

class RoomItemClick(
    private val items: RoomItems,
    private val adapter: EstateDetailAdapter
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        items.detailUrl?.let {
            adapter.delegate?.openUrl(it)
        }
    }
}
