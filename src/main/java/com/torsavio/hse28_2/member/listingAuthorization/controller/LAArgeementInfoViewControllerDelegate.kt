package com.torsavio.hse28_2.member.listingAuthorization.controller

/**
 * Receives the collected agreement fields and whether they passed validation.
 */
interface LAArgeementInfoViewControllerDelegate {
    /**
     * @param vaild return if form is valid
     */
    abstract fun didAgreementInfo(formData: List<Pair<String, String>>, vaild: Boolean)
}
