/*
 * Callback that tells a listener the sign form is done, passing no data.
 */
package com.torsavio.hse28_2.propertyagreement.controller

interface AgreementSignFormViewControllerDelegate {
    fun didAgreementSignForm()
}
