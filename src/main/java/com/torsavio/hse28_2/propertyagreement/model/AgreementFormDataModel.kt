package com.torsavio.hse28_2.propertyagreement.model

import app.search.AppNavigation

/**
 * Turns a form request failure into the delegate's didFailWithError, parsing the redirect and
 * naming the tag of the request in flight.
 */
class FormFailureNotifier(
    redirectTo: String?,
    model: AgreementFormDataModel,
    errorCode: String?, errorMsg: String, fatal: Boolean, dismissVCOnCancel: Boolean?
) {
    private val redirectTo: String?
    private val model: AgreementFormDataModel
    private val errorCode: String?
    private val errorMsg: String
    private val fatal: Boolean
    private val dismissVCOnCancel: Boolean?

    fun run() {
        // an empty array stands for an empty navigation object
        val redirectToParsed: AppNavigation? =
            if (redirectTo != null) model.gson.fromJson(
                redirectTo.replace("[]", "{}"),
                AppNavigation::class.java
            ) else null

        val del: AgreementFormDataModelDelegate? = model.delegate
        del?.didFailWithError(
            errorCode, errorMsg, fatal, redirectToParsed, dismissVCOnCancel,
            model.requestManager.currentTagName()?.let { AgreementFormDataModel.TAG.valueOf(it) }
        )
    }

    init {
        this.redirectTo = redirectTo
        this.model = model
        this.errorCode = errorCode
        this.errorMsg = errorMsg
        this.fatal = fatal
        this.dismissVCOnCancel = dismissVCOnCancel
    }
}
