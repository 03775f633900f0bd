/*
 * Callbacks from the contact-position form data model: failure with optional redirect and
 * originating TAG, loaded PlanInfo, or submit message.
 */
package com.torsavio.hse28_2.member.property.model

import app.search.AppNavigation
import app.plan.PlanInfo

interface MemberPropertyPlanContactPositionFormDataModelDelegate {

    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: AppNavigation?, dismissVCOnCancel: Boolean?, tag: MemberPropertyPlanContactPositionFormDataModel.TAG?)
    fun didRequestData(planInfo: PlanInfo?)
    fun didSubmitForm(msg: String)
}
