/*
 * Handles a throttled tap on the buy option of a bottom sheet. It asks the controller for a
 * property-search navigation marked as buy for the given channel, runs the action the controller
 * returns for it, then dismisses the sheet.
 */
package com.torsavio.hse28_2.home.controller

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel.APPLICATION
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel.SUBAPPLICATION
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.BuyRent
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key.MobilePageChannel

class BuyOptionClickListener(
    private val controller: HomeViewController,
    private val channel: MobilePageChannel,
    private val dialog: BottomSheetDialog
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        val appNavigation = controller.buildAppNavigation(
            APPLICATION.property.tag,
            listOf(SUBAPPLICATION.search.tag),
            BuyRent.BUY.tag,
            channel
        )
        // A null action means no navigation happens, but the sheet below is still dismissed.
        controller.getNavigationAction(appNavigation)?.invoke()
        dialog.dismiss()
    }
}
