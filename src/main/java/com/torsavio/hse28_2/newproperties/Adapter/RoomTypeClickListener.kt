package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import android.view.View
import app.listing.Item2
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.showFragment
import com.torsavio.hse28_2.newproperties.Controller.PaymentSchemeParams
import com.torsavio.hse28_2.newproperties.Controller.RoomTypeDetailViewController
import hk.com.squarefoot.app.R
import me.kosert.flowbus.GlobalBus

/**
 * Opens the room-type detail screen together with the payment scheme and bonus IDs stored in
 * adapter.jsonObject.
 */
class RoomTypeClickListener(
    private val adapter: NewHomesDetailAdapter,
    private val item: Item2,
    private val newpropertyId: String,
    private val showPaymentSchemeBonusBtn: Int,
    private val holder: NewHomesDetailAdapter.RoomTypeViewHolder
): ThrottledClickListener() {


    override fun onThrottledClick(v: View) {
        Log.i(adapter.logTag, "detailRequestCode: ${item.detailRequestCode}")

        // A missing "paymentSchemes" entry becomes "". A value that is not a String throws a
        // ClassCastException.
        val schemeId = adapter.jsonObject["paymentSchemes"] as String? ?: ""

        // Every other entry in jsonObject counts as a bonus ID, in the map's iteration order.
        val bonusIDList = adapter.jsonObject
            .filterKeys { it != "paymentSchemes" } // 過濾指定 key
            .map { it.value }

        // The log labels blockId as "detailRequestCode", but the value posted below is
        // item.detailRequestCode.
        Log.i(adapter.logTag, "schemeId:$schemeId bonusIDList:${bonusIDList.joinToString(",")} detailRequestCode: ${item.blockId} newpropertyId:$newpropertyId")

        // The detail parameters are posted on GlobalBus before the controller is shown, so it can
        // read them when it starts.
        GlobalBus.post(
            PaymentSchemeParams(
                newpropertyId = newpropertyId,
                detailRequestCode = item.detailRequestCode,
                showPaymentSchemeBonusBtn = showPaymentSchemeBonusBtn,
                schemeId = schemeId,
                bonusIDList = bonusIDList,
                companyName = adapter.companyName ?: "",
                isDeveloper = adapter.isDeveloper
            )
        )
        val controller = RoomTypeDetailViewController()
        controller.setDelegate(holder) // Set the delegate
        showFragment(
            R.id.new_properties_detail_fragment_container,
            controller,
            adapter.fragment.parentFragmentManager,
            controller.logTag
        )
    }


}
