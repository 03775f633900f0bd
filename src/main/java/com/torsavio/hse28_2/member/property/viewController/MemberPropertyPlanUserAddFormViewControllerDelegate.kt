package com.torsavio.hse28_2.member.property.viewController

interface MemberPropertyPlanUserAddFormViewControllerDelegate {
    /** [isAdded] is true when the new user was added to the plan. */
    fun didAddUser(isAdded: Boolean)
}
