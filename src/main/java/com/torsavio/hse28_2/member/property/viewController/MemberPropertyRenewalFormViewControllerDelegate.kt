package com.torsavio.hse28_2.member.property.viewController

interface MemberPropertyRenewalFormViewControllerDelegate {
    /** The renewal was chosen or agreed; [toShoppingCart] asks to open the cart with its order. */
    fun didRenewalForm(toShoppingCart: Boolean)
}
