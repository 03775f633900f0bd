/*
 * Declares two no-argument callbacks: one for the member profile, one for member deletion.
 */
package com.torsavio.hse28_2.member.ViewController

interface MemberProfileViewControllerDelegate {
    fun didMemberProfile()
    fun didDeleteMember()
}
