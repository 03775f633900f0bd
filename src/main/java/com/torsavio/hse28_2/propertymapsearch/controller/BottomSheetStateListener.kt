/*
 * Handles only the hidden state of a bottom sheet for the new-properties card; onSlide does
 * nothing. When the sheet closes with a new property selected, it hides the card and its shadow,
 * shows the list button, clears the selection and draws the new properties on the map again.
 */
package com.torsavio.hse28_2.propertymapsearch.controller

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetStateListener(
    private val behavior: BottomSheetBehavior<FrameLayout?>,
    private val controller: PropertyMapSearchViewController
) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        Log.d("BottomSheet", "state changed: $newState" + "   behavior.state:" + behavior.state)
        when (newState) {
            BottomSheetBehavior.STATE_HIDDEN -> {
                // Nothing happens if no new property was selected. The redraw is skipped unless
                // both googleMap and newProperties are non-null.
                if (controller.selectedNewProperty != null) {
                    controller.binding.listButton.visibility = View.VISIBLE
                    controller.binding.propertyCard.visibility = View.GONE
                    controller.binding.propertyCardShadow.visibility = View.GONE
                    controller.selectedNewProperty = null
                    controller.googleMap?.let {
                        controller.newProperties?.let { data ->
                            controller.showNewProperties(
                                it,
                                data
                            )
                        }
                    }
                }
            }
        }
    }
}
