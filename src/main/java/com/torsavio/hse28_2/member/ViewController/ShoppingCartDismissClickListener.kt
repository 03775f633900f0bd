/*
 * Hides the soft keyboard through the controller, then dismisses the given dialog. The keyboard is
 * hidden first so it does not stay on screen after the dialog closes.
 */
package com.torsavio.hse28_2.member.ViewController

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.hideKeyboardForFragment

class ShoppingCartDismissClickListener  constructor(private val controller: ShoppingCartViewController, private val dialog: AlertDialog) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        hideKeyboardForFragment(controller)
        dialog.dismiss()
    }
}
