/*
 * Callbacks through which AgreementSignFormDataModel reports results: one per kind of reply, plus
 * an error callback whose redirect, dismiss flag and tag default to null.
 */
package com.torsavio.hse28_2.propertyagreement.model

import agreement.AgreementSignView
import app.search.AppNavigation

interface AgreementSignFormDataModelDelegate {
    fun didRequestBySignForm(
        agreementSignView: AgreementSignView
    )
    /**
     * Called for both WhatsApp and email send replies; tag holds the request's TAG name.
     */
    fun didRequestWhatsAppSend(
        whatsAppMsg: String?,
        emailMsg: String?,
        rawMsg: String?,
        from: String?,
        tag: String?
    )
    fun didSubmitSignForm(msg: String)
    fun didFailWithError(errorCode: String?,
                         errorMsg: String,
                         fatal: Boolean,
                         redirectTo: AppNavigation? = null,
                         dismissVCOnCancel: Boolean? = null,
                         tag: AgreementSignFormDataModel.TAG? = null)
}
