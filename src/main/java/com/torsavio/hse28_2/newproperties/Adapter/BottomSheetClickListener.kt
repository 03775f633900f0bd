/*
 * Opens the bottom sheet dialog through the adapter's delegate when clicked; if the adapter has no
 * delegate, the click does nothing.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class BottomSheetClickListener(
    private val adapter: RoomTypeDetailAdapter
) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        adapter.delegate?.showBottomSheetDialog()
    }
}
