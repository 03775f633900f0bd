/*
 * Refreshes the controller's form, then invokes its retryAction when not null.
 */
package com.torsavio.hse28_2.basic.controller.InputForm

class FormReadyCoroutine(private val controller: InputFormViewController) {
    fun execute() {
        controller.refreshForm()
        controller.retryAction?.invoke()
    }
}
