/*
 * Declares one callback that delivers a possibly null member status and a possibly null result
 * string.
 */
package com.torsavio.hse28_2.member.ViewController

import api.model.MemberStatus

interface MemberLoginViewControllerDelegate {
    fun didLoginWithMemberStatus(memberStatus: MemberStatus?, result: String?)
}
