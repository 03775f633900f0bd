/*
 * Throttled click handler that opens the full room-type list for one layout listing. It posts a
 * RoomTypeFullListData, built from the layout and the adapter's state, on GlobalBus. It then
 * replaces the detail container's content with a RoomTypeFullListViewController whose delegate is
 * the row's holder.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.view.View
import app.listing.LayoutListing
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.replaceFragment
import com.torsavio.hse28_2.newproperties.Controller.RoomTypeFullListData
import com.torsavio.hse28_2.newproperties.Controller.RoomTypeFullListViewController
import hk.com.squarefoot.app.R
import me.kosert.flowbus.GlobalBus

class ShowInquiryClickListener(
    private val layout: LayoutListing,
    private val adapter: NewPropertiesDetailAdapter,
    private val holder: NewPropertiesDetailAdapter.RoomTypeViewHolder
): ThrottledClickListener() {

    /**
     * In the posted data, blocks is null and roomTypeCode and block are empty strings. A null
     * detail_header_deal_data_sort_by_roomtype becomes an empty header.
     */
    override fun onThrottledClick(v: View) {
        // The post happens before the fragment is created, so the new screen can read the data
        // once it starts.
        GlobalBus.post(
            RoomTypeFullListData(
                layoutListing = layout,
                blocks = null,
                detailName = adapter.detailName,
                paymentBonusSelectedMap = adapter.selectedBonuses,
                roomTypeFullListHeader = layout.detail_header_deal_data_sort_by_roomtype ?: "",
                newpropertyId = adapter.newPropertyId,
                roomTypeCode = "",
                block = "",
                shareMsgs = adapter.shareMsgs
            )
        )
        val fragment = RoomTypeFullListViewController()
        fragment.delegate = holder
        // Uses replaceFragment instead of showFragment, with no tag, on the view controller's
        // parent fragment manager.
        replaceFragment(
            R.id.new_properties_detail_fragment_container,
            fragment,
            adapter.viewController.parentFragmentManager,
        )
    }
}
