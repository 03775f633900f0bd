/*
 * Handles a tap on a carpark option in a bottom sheet. It sets the buy carpark skip-once history
 * flag when the button's url contains the buy tag, and the rent flag otherwise, including when the
 * url is null. It then searches a non-null url and dismisses the dialog in every case.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.view.View
import app.card.ButtonInfo
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import prefs.AppPreferences

internal class CarparkHistoryClickListener(private val button: ButtonInfo, private val dialog: BottomSheetDialog, private val adapter: SchoolnetDetailAdapter) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        if (button.url?.contains(Property_Key.BuyRent.BUY.tag) == true)
            AppPreferences.setBoolean("property_previous_search_history_skip_once" + Property_Key.BuyRent.BUY.tag + Property_Key.MobilePageChannel.CARPARK.tag, true)
        else
            AppPreferences.setBoolean("property_previous_search_history_skip_once" + Property_Key.BuyRent.RENT.tag + Property_Key.MobilePageChannel.CARPARK.tag, true)

        button.url?.run {
            adapter.searchHandler.search(this)

        }
        dialog.dismiss()
    }
}
