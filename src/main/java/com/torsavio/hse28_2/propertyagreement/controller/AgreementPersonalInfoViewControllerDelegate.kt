/*
 * Lets the personal-info controller report its form type and a validity flag.
 */
package com.torsavio.hse28_2.propertyagreement.controller

interface AgreementPersonalInfoViewControllerDelegate {
    fun didAgreementPersonalInfo(type: AgreementPersonalInfoViewController.TYPE?, vaild: Boolean)
}
