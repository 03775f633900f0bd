package com.torsavio.hse28_2.propertySubscribe.controller

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key

/**
 * Throttled click listener that runs the rent subscription action and closes the dialog.
 *
 * @property activity The activity hosting this listener
 * @property dialog The bottom sheet dialog
 */
class RentClickListener(
    private val activity: PropertySubscribeActivity,
    private val dialog: BottomSheetDialog
) : ThrottledClickListener() {
    /**
     * Same as the buy listener but with the RENT tag; the dialog closes even when
     * createNavigationAction returns null.
     */
    override fun onThrottledClick(v: View) {
        activity.createNavigationAction(
            activity.createRequest(Property_Key.BuyRent.RENT.tag, activity.formSearchData)
        )?.invoke()
        dialog.dismiss()
    }
}
