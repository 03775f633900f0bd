/*
 * Receives splash results: success identified by tag, or failure with code, message, fatal flag
 * and redirect.
 */
package com.torsavio.hse28_2.Splash.model

interface Splash_DataModelDelegate {
    fun didSubmitSplash(tag: Splash_DataModel.TAG)
    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    )
}
