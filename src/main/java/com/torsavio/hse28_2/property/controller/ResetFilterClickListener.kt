/*
 * Click handler that asks the controller for its reset confirmation dialog. MapButtonStateUpdater
 * attaches it when a menu key carries a non-default value.
 */
package com.torsavio.hse28_2.property.controller

import android.view.View

import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener

class ResetFilterClickListener(private val controller: PropertyViewController) : ThrottledClickListener() {

    override fun onThrottledClick(v: View) {
        controller.showResetConfirmDialog()
    }
}
