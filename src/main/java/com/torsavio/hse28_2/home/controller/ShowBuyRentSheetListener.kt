/*
 * On a throttled tap, swaps one bottom sheet for a new one that offers four buy choices. The new
 * sheet's buy and rent rows are relabelled residential and office, the shop and car park rows are
 * labelled and made visible, and each row gets the matching Buy option listener.
 */
package com.torsavio.hse28_2.home.controller

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import hk.com.squarefoot.app.R

class ShowBuyRentSheetListener(private val controller:HomeViewController, private val bottomSheet:BottomSheetDialog): ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        val sheetView = LayoutInflater.from(controller.requireContext()).inflate(R.layout.bottom_sheet_dialog, null)
        val sheetDialog = BottomSheetDialog(controller.requireContext())
        sheetDialog.setContentView(sheetView)

        val buy = sheetView.findViewById<TextView>(R.id.tv_buy)
        // The tv_buy and tv_rent views are reused for residential and office, so these ids no
        // longer match their labels.
        buy.text = buy.context.getString(R.string.home_residential)
        val rent = sheetView.findViewById<TextView>(R.id.tv_rent)
        rent.text = rent.context.getString(R.string.home_office)

        val shop = sheetView.findViewById<TextView>(R.id.tv_shop)
        shop.text = shop.context.getString(R.string.home_shop)
        shop.visibility = View.VISIBLE

        val carpark = sheetView.findViewById<TextView>(R.id.tv_carpark)
        carpark.text = carpark.context.getString(R.string.home_car_park)
        carpark.visibility = View.VISIBLE

        // Each listener gets the new dialog rather than bottomSheet, so choosing an option closes
        // the sheet it was picked from.
        buy.setOnClickListener(BuyResidentialOptionListener(controller, sheetDialog))
        rent.setOnClickListener(BuyOfficeOptionListener(controller, sheetDialog))
        shop.setOnClickListener(BuyShopOptionListener(controller, sheetDialog))
        carpark.setOnClickListener(BuyCarparkOptionListener(controller, sheetDialog))

        bottomSheet.dismiss()
        sheetDialog.show()
    }
}
