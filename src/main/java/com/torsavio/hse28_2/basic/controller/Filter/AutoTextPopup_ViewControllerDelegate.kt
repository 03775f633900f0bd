/*
 * Receives AutoTextPopupController's outcome: a chosen suggestion's key, or a request for manual
 * input.
 */
package com.torsavio.hse28_2.basic.controller.Filter

interface AutoTextPopup_ViewControllerDelegate {
    fun didSelectFilter(seleted : String?)
    fun didManualInput()
}
