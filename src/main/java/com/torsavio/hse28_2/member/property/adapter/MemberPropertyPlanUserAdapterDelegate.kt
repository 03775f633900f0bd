/*
 * Callback through which a plan-user adapter asks its owner to open another view of the given
 * VIEW_TYPE, optionally passing a selected PlanUser.
 */
package com.torsavio.hse28_2.member.property.adapter

import com.torsavio.hse28_2.member.property.viewController.MemberPropertyPlanUserFormViewController
import app.plan.PlanUser

interface MemberPropertyPlanUserAdapterDelegate {
    fun openOtherView(
        view: MemberPropertyPlanUserFormViewController.VIEW_TYPE,
        selectedPlanUser: PlanUser? = null
    )
}
