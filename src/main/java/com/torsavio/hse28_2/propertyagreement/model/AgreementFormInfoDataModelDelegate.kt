/*
 * Callbacks through which AgreementFormInfoDataModel reports its results, one per request type. A
 * shared failure callback carries the TAG of the failed request, or null when none is known.
 * Nullable parameters carry null when a reply was missing or could not be parsed.
 */
package com.torsavio.hse28_2.propertyagreement.model

import app.forms.LoadFormResult
import app.search.AppNavigation
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import estate2.Estate
import payment.InitPayment

interface AgreementFormInfoDataModelDelegate {
    fun didLoadForm(loadFormResult: LoadFormResult?)

    fun didGetEstatenameBycatId(estate: Estate)

    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?,
        tag: AgreementFormInfoDataModel.TAG?
    )

    fun didCalculateEndDate(endDate: String, desc:String)

    fun didRefreshInitPayment(payment: InitPayment?)

    fun didSearchCatname(filterItemList: MutableList<FilterItem>?, estateList: MutableList<Estate>)

}
