/*
 * Writes a styled title into the transaction-date field of an add form controller, either one
 * second after start() or at once through the companion function. The update is skipped if the
 * controller is no longer added or if O() on the date element returns null.
 */
package com.torsavio.hse28_2.member.dradalio.controller

import android.os.Handler
import android.os.Looper
import com.thejuki.kformmaster.model.FormPickerDateElement
import hk.com.squarefoot.app.R

class TransactionDateTextUpdater(private val controller: AddDradaLioFormViewController) {

    fun start() {
        // The post runs on the main looper and is never cancelled, so the isAdded check below is
        // what stops it from touching a detached controller.
        Handler(Looper.getMainLooper()).postDelayed({
            setTransDateText(controller)
        }, 1000)
    }

    companion object {
        fun setTransDateText(controller: AddDradaLioFormViewController) {
            if (controller.isAdded) {
                val input = controller.formBuilder
                val transDateElement = input.getFormElement<FormPickerDateElement>(AddDradaLioFormViewController.FormTag.transaction_date.ordinal)
                // The cast throws if the transaction_date element is not a FormPickerDateElement.
                val editText = transDateElement.O()
                val text = controller.getString(R.string.trans_news_form_trans_date)
                if (editText != null) {
                    editText.setText(controller.buildTitleSpan(text))
                }
            }
        }
    }
}
