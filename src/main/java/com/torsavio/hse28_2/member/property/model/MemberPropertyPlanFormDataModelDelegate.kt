/*
 * Receives a fetched plan, possibly null, or a failure with its parsed redirect and request tag
 * from MemberPropertyPlanFormDataModel.
 */
package com.torsavio.hse28_2.member.property.model

import app.search.AppNavigation
import app.plan.PlanInfo

interface MemberPropertyPlanFormDataModelDelegate {

    fun didRequestData(planInfo: PlanInfo?)

    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?,tag: MemberPropertyPlanFormDataModel.TAG? )


}
