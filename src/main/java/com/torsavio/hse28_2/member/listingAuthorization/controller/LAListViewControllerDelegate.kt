/*
 * Declares one callback, didTokenData, taking an optional string map that defaults to null.
 */
package com.torsavio.hse28_2.member.listingAuthorization.controller

interface LAListViewControllerDelegate {
    abstract fun didTokenData(otherData: Map<String, String>? = null)
}
