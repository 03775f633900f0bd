/*
 * Declares one callback that hands an updated contact status string to the delegate.
 */
package com.torsavio.hse28_2.member.realnameregistration.viewcontroller

interface RealNameRegisFormViewControllerDelegate {
    fun didDataUpdate(contactStatus: String)
}
