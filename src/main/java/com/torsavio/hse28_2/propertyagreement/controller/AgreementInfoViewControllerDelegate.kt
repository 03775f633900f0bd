/*
 * Callback contract through which a controller reports whether its agreement info is valid.
 */
package com.torsavio.hse28_2.propertyagreement.controller

interface AgreementInfoViewControllerDelegate {
    fun didAgreementInfo(vaild: Boolean)
}
