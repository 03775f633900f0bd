/*
 * Declares two no-argument callbacks: one for the member centre, one for logout.
 */
package com.torsavio.hse28_2.member.ViewController

interface MemberCentreViewControllerDelegate {
    fun didMemberCentre()
    fun didLogout()
}
