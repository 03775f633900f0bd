/*
 * Throttled click handler for a room-type row. It turns the adapter's selection state into a
 * RoomTypeDetailRequest, posts it on GlobalBus, then shows a RoomTypeDetailViewController whose
 * delegate is the row's holder. The request also carries the item's detail code, the property ID,
 * the button flag, and the adapter's detail name and share messages.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import app.listing.Item2
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.newproperties.Controller.RoomTypeDetailRequest
import com.torsavio.hse28_2.newproperties.Controller.RoomTypeDetailViewController
import hk.com.squarefoot.app.R
import me.kosert.flowbus.GlobalBus

/**
 * Opens the room-type detail screen together with the payment scheme and bonus IDs stored in
 * adapter.selectedBonuses.
 */
class RoomTypeClickListener(
    private val adapter: NewPropertiesDetailAdapter,
    private val item: Item2,
    private val newpropertyId: String,
    private val showPaymentSchemeBonusBtn: Int,
    private val holder: NewPropertiesDetailAdapter.RoomTypeViewHolder
): ThrottledClickListener() {


    /**
     * For example, selectedBonuses {paymentSchemes=S1, b1=X, b2=Y} gives schemeId S1 and bonusIds
     * [X, Y].
     */
    override fun onThrottledClick(v: View) {
        Log.i(adapter.logTag, "detailRequestCode: ${item.detailRequestCode}")

        // A missing "paymentSchemes" entry becomes "".
        val schemeId = adapter.selectedBonuses["paymentSchemes"] ?: ""

        // Every other entry in selectedBonuses counts as a bonus ID, in the map's iteration order.
        val bonusIDList = adapter.selectedBonuses
            .filterKeys { it != "paymentSchemes" } // 過濾指定 key
            .map { it.value }

        Log.i(adapter.logTag, "schemeId:$schemeId bonusIDList:${bonusIDList.joinToString(",")} detailRequestCode: ${item.blockId} newpropertyId:$newpropertyId")

        // Apart from the delegate, this request is the only data handed to the detail screen, and
        // it is posted before the controller is created.
        GlobalBus.post(
            RoomTypeDetailRequest(
                newpropertyId = newpropertyId,
                detailRequestCode = item.detailRequestCode,
                showPaymentSchemeBonusBtn = showPaymentSchemeBonusBtn,
                schemeId = schemeId,
                bonusIds = ArrayList(bonusIDList),
                detailName = adapter.detailName,
                shareMsgs = adapter.shareMsgs
            )
        )
        val controller = RoomTypeDetailViewController()
        controller.setDelegate(holder) // Set the delegate
        // Shown through the view controller's parent fragment manager, tagged with the
        // controller's logTag.
        showFragment(
            R.id.new_properties_detail_fragment_container,
            controller,
            adapter.viewController.parentFragmentManager,
            controller.logTag
        )
    }


}
