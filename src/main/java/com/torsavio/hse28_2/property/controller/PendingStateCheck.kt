/*
 * Either runs the pending callback or hides the loading layout, depending on buyRentTag.
 */
package com.torsavio.hse28_2.property.controller

import com.torsavio.hse28_2.basic.model.setVisibleOrGone

fun PropertyDetailViewController.checkPendingState() {
        // Any tag value other than "0" runs the pending callback.
        if (buyRentTag != "0") {
        propertyDetailPendingAction?.invoke()
    } else {
        loadingLayout?.setVisibleOrGone(false)
    }
}
