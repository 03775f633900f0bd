/*
 * Callbacks through which MemberPlanStatisticDataModel delivers a parsed PlanStatistic, possibly
 * null, or a server error.
 */
package com.torsavio.hse28_2.member.Model

import app.beltebex.model.PlanStatistic

interface MemberPlanStatisticDataModelDelegate {
    fun didGetChart(planStatistic: PlanStatistic?)
    fun didFailWithError(errorCode:String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
}
