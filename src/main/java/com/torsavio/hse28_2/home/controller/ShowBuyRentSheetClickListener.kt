/*
 * Handles a throttled tap by building a fresh sheet from bottom_sheet_dialog. The sheet's buy and
 * rent rows are relabeled as residential and office, its shop and car park rows are made visible,
 * and each of the four rows gets its own listener. The sheet that received the tap is dismissed
 * just before the new one is shown.
 */
package com.torsavio.hse28_2.home.controller

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import hk.com.squarefoot.app.R

/**
 * Replaces the current sheet with one listing residential, office, shop and car park options.
 */
class ShowBuyRentSheetClickListener(
    private val controller: HomeViewController,
    private val dialog: BottomSheetDialog
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        val view = LayoutInflater.from(controller.requireContext()).inflate(R.layout.bottom_sheet_dialog, null)
        // This local dialog shadows the constructor's dialog, so the four listeners below get the
        // new sheet, not the one that was tapped.
        val dialog = BottomSheetDialog(controller.requireContext()).apply {
            setContentView(view)
        }
        view.findViewById<TextView>(R.id.tv_buy).apply {
            text = context.getString(R.string.home_residential)
        }
        view.findViewById<TextView>(R.id.tv_rent).apply {
            text = context.getString(R.string.home_office)
        }
        view.findViewById<TextView>(R.id.tv_shop).apply {
            text = context.getString(R.string.home_shop)
            visibility = View.VISIBLE
        }
        view.findViewById<TextView>(R.id.tv_carpark).apply {
            text = context.getString(R.string.home_car_park)
            visibility = View.VISIBLE
        }

        //add action listener
        view.findViewById<TextView>(R.id.tv_buy).setOnClickListener(
            RentResidentialOptionListener(controller, dialog)
        )
        view.findViewById<TextView>(R.id.tv_rent).setOnClickListener(
            RentOfficeOptionListener(controller, dialog)
        )
        view.findViewById<TextView>(R.id.tv_shop).setOnClickListener(
            RentShopOptionListener(controller, dialog)
        )
        view.findViewById<TextView>(R.id.tv_carpark).setOnClickListener(
            RentCarparkOptionListener(controller, dialog)
        )
        // The this. prefix is needed to reach the tapped sheet past the shadowing local.
        this.dialog.dismiss()
        dialog.show()
    }
}
