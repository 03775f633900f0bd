/*
 * Receives the form model's outcomes: parsed form data, flagged when loaded for an ad ID,
 * submission success, or failure with optional navigation.
 */
package com.torsavio.hse28_2.member.dradalio.model

import app.form.FormInfo
import app.search.AppNavigation

interface DradaLioFormDataModelDelegate {

    fun didGetFormData(formInfo: FormInfo, inclubPropertyInfo:Boolean = false)

    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?
    )

    fun didSubmit()
}
