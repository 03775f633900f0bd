package com.torsavio.hse28_2.property.controller

/**
 * Told when the valuation form closes, with the verification token it held (null when it had none),
 * so that the next form can start with it.
 */
interface ValuationDetailViewControllerDelegate {
    fun didValuationDetail(turnsliteToken: String?)
}
