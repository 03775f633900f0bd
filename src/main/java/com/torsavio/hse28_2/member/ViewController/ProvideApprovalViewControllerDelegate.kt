/*
 * Declares one callback that receives an adid string and an isUploaded flag.
 */
package com.torsavio.hse28_2.member.ViewController

interface ProvideApprovalViewControllerDelegate {
    fun didDataUpdate(adid:String, isUploaded:Boolean)
}
