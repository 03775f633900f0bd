/*
 * Receives the server message after a plan action succeeds, or a failure with its parsed redirect
 * and request tag from MemberPropertyPlanUserActionDataModel.
 */
package com.torsavio.hse28_2.member.property.model

import app.search.AppNavigation

interface MemberPropertyPlanUserActionDataModelDelegate {

    fun didSubmitForm(msg: String)

    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?, tag: MemberPropertyPlanUserActionDataModel.TAG?)


}
