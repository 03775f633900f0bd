/*
 * Callbacks for receiving a plan's PlanInfo, possibly null, or a failure with its optional
 * navigation target and request tag.
 */
package com.torsavio.hse28_2.member.property.model

import app.plan.PlanInfo
import app.search.AppNavigation

interface MemberPropertyPlanUserFormDataModelDelegate {

    fun didFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?,
        tag: MemberPropertyPlanUserFormDataModel.TAG?
    )
    fun didRequestData(planInfo: PlanInfo?)
}
