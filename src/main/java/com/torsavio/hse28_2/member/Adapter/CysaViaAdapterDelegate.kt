/*
 * Declares one callback that passes a phone number string to its implementer.
 */
package com.torsavio.hse28_2.member.Adapter

interface CysaViaAdapterDelegate {
    fun searchPhone(phone:String)
}
