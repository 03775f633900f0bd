/*
 * Declares a single no-argument callback that implementers receive for mobile verification.
 */
package com.torsavio.hse28_2.member.ViewController

interface MemberSmsCodeVerifyViewControllerDelegate {
    fun didMobileVerify()
}
