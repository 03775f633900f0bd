/*
 * Runs the controller's search for renting car parks on a throttled tap, then closes the bottom
 * sheet holding the option.
 */
package com.torsavio.hse28_2.home.controller

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.BuyRent
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.MobilePageChannel

class RentCarparkOptionListener(private val controller: HomeViewController, private val bottomSheet: BottomSheetDialog) :
    ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        // Passes the rent tag with the car park channel tag; a null result skips the search.
        controller.getPropertySearchAction(
            BuyRent.RENT.tag,
            MobilePageChannel.CARPARK.tag
        )?.invoke()
        bottomSheet.dismiss()
    }
}
