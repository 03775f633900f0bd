/*
 * Callback that returns contact details of a given TYPE, with a validity flag, from
 * LAUserInfoViewController.
 */
package com.torsavio.hse28_2.member.listingAuthorization.controller

import app.form3.Contact2

interface LAUserInfoViewControllerDelegate {
    fun didAgreementPersonalInfo(contactList: List<Contact2>? = null,
                                 type: LAUserInfoViewController.TYPE?,
                                 vaild: Boolean)
}
