/*
 * Click handler that asks the controller for its reset confirmation dialog. MapButtonStateUpdater
 * attaches it when a criterion is missing from the menu selections.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View

import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class RefreshClickListener(private val controller: PropertyViewController) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        controller.showResetConfirmDialog()
    }
}
