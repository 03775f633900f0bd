package com.torsavio.hse28_2.member.property.viewController

interface MemberPropertyPlanEditGarviNexOrCouponFormViewControllerDelegate {
    /** [isAdded] is true when the credits or coupons were moved. */
    fun didEditGarviNexOrCoupon(isAdded: Boolean)
}
