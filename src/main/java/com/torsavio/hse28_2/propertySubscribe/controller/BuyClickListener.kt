package com.torsavio.hse28_2.propertySubscribe.controller

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key

/**
 * Throttled click listener that runs the buy subscription action and closes the dialog.
 *
 * @property activity The activity hosting this listener
 * @property dialog The bottom sheet dialog
 */
class BuyClickListener(
    private val activity: PropertySubscribeActivity,
    private val dialog: BottomSheetDialog
) : ThrottledClickListener() {
    /**
     * The action is built from formSearchData at click time, so it reflects the form as it is now;
     * the dialog closes even when no action is created.
     */
    override fun onThrottledClick(v: View) {
        activity.createNavigationAction(
            activity.createRequest(Property_Key.BuyRent.BUY.tag, activity.formSearchData)
        )?.invoke()
        dialog.dismiss()
    }
}
