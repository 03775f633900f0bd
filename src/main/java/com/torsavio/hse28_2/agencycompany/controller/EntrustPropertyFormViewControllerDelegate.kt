/*
 * Interface with a single no-argument callback that a delegate implements for the entrust-property
 * form.
 */
package com.torsavio.hse28_2.agencycompany.controller

interface EntrustPropertyFormViewControllerDelegate {
    fun didEntrustPropertyForm()
}
