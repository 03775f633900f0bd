/*
 * Receives AgreementFormDataModel's replies: a form, either parsed or as raw JSON, the message
 * after a submit, the sample lease notes and download links, or a failure.
 */
package com.torsavio.hse28_2.propertyagreement.model

import app.forms.LoadFormResult
import org.json.JSONArray
import org.json.JSONObject
import app.search.AppNavigation

interface AgreementFormDataModelDelegate {
    fun didLoadForm(loadFormResult: LoadFormResult?)

    fun didLoadFormJson(loadFormResultJson: JSONObject?)

    fun didSubmit(msg: String)

    fun didRequestFormFormat(
        sampleLeaseNote: String?,
        sampleLeaseUrl: String?,
        sampleAgreementDownloadNotes: String?,
        downloadLinks: JSONArray?
    )

    /**
     * tag is null when the sender had no current tag.
     */
    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?,
        tag: AgreementFormDataModel.TAG?
    )
}
