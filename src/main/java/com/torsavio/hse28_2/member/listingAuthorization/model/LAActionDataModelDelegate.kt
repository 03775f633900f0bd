/*
 * Callbacks through which LAActionDataModel reports outcomes. Only didFailWithError has no default
 * body and must be implemented, while the success callbacks default to doing nothing.
 */
package com.torsavio.hse28_2.member.listingAuthorization.model

import app.agreement.ContractSubTerm
import app.agreement.SignPass
import app.contract.Contract
import app.search.AppNavigation

interface LAActionDataModelDelegate {
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean,redirectTo: AppNavigation?=null,   dismissVCOnCancel: Boolean?=null, tag : LAActionDataModel.TAG?)
    fun didRequestDataWithId(agreement: Contract?) {}
    fun didRequestDataWithToken(agreement: Contract?,signPass: SignPass?) {}

    fun didRequestSubTermWithId(subTerm: List<ContractSubTerm>?) {}

    fun didAgreementActionSubmit(tag: LAActionDataModel.TAG,agreementId: String, termId: String, msg: String?) {}

}
