/*
 * Callbacks from MemberPropertyRenewalActionDataModel: one shared failure method that carries the
 * request's TAG, plus one success method for each action the model routes.
 */
package com.torsavio.hse28_2.member.property.model

import app.search.AppNavigation

interface MemberPropertyRenewalActionDataModelDelegate {
    fun didFailWithError(
        errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?, tag: MemberPropertyRenewalActionDataModel.TAG?
    )

    fun didSubmitForm(msg: String)
    fun didSelectPlanPack(result: String)
    fun didAgreeContractandCreateOrder(result: String)
}
