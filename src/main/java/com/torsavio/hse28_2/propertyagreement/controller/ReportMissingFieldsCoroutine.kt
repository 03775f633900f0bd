/*
 * Gives coroutine code a suspend entry point for dismissing the controller's dialogs.
 */
package com.torsavio.hse28_2.propertyagreement.controller

import com.torsavio.hse28_2.basic.model.dismissFragmentDialogs

/** Dismisses the controller's open dialogs. */
class ReportMissingFieldsCoroutine(private val controller: AgreementInfoViewController) {
    /**
     * Switches no dispatcher, so the dismissal runs in the caller's coroutine context.
     */
    suspend fun execute() { controller.dismissFragmentDialogs() }
}
