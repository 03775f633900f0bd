/*
 * Declares a single no-argument callback that implementers receive for member deletion.
 */
package com.torsavio.hse28_2.member.ViewController

interface MemberDeleteFormViewControllerDelegate {
    fun didDeleteMember()
}
