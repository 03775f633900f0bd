/*
 * Callbacks through which InputForm_DataModel reports a failed submission with its details, or
 * success with an optional message.
 */
package com.torsavio.hse28_2.basic.controller.InputForm

interface InputForm_DataModelDelegate {
    fun didFailSubmitWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
    fun didSubmitInputForm(result: String?)

}
