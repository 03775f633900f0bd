/*
 * Refreshes the controller's form, then runs its retry action if one is set.
 */
package com.torsavio.hse28_2.basic.controller.InputForm

class FormLoadCoroutine(private val controller: InputForm_ViewController) {
    fun execute() {
        controller.refreshForm()
        controller.getRetryAction()?.invoke()
    }
}
