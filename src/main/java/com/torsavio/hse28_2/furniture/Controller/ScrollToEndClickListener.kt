/*
 * Jumps the detail list to its last row and asks the given holder to highlight itself.
 */
package com.torsavio.hse28_2.furniture.Controller

import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.furniture.Controller.FurnitureDetail_ViewController.FurnitureDetailAdapter
import com.torsavio.hse28_2.furniture.Controller.FurnitureDetail_ViewController.FurnitureDetailAdapter.ContactMasterHolder

class ScrollToEndClickListener(
    private val adapter: FurnitureDetailAdapter,
    private val holder: ContactMasterHolder
): ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // itemCount-1 is the last row, so eight items scroll to index 7. A null recyclerView skips
        // the whole call, including the cast in its argument.
        adapter.controller.recyclerView?.scrollToPosition((adapter.controller.recyclerView?.adapter as FurnitureDetailAdapter).itemCount-1)
        // Called even when the scroll was skipped.
        holder.scheduleHighlight()
    }
}
