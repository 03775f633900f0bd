/*
 * Declares what a listener of agreement actions is told: an action submitted on an agreement term
 * with an optional message, an agreement fetched by token with its SignPass or by id, its
 * sub-terms, or a failure.
 */
package com.torsavio.hse28_2.propertyagreement.model

import app.agreement.AgreementListItem
import app.agreement.ContractSubTerm
import app.agreement.SignPass
import app.search.AppNavigation

interface AgreementActionDataModelDelegate {
    fun didAgreementActionSubmit(tag: AgreementActionDataModel.TAG, agreementId: String, termId: String, msg: String?)

    fun didRequestDataWithToken(agreement: AgreementListItem?, signPass: SignPass?)

    fun didRequestDataWithId(agreement: AgreementListItem?)

    fun didRequestSubTermWithId(subTerm: List<ContractSubTerm>?)

    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?,
        tag: AgreementActionDataModel.TAG?
    )
}
