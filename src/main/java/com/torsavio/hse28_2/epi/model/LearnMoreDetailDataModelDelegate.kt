/*
 * Declares callbacks that deliver a nullable LearnMoreDetail result or an error to a client.
 */
package com.torsavio.hse28_2.epi.model

import me.LearnMoreDetail

interface LearnMoreDetailDataModelDelegate {
fun didRecieveDataUpdate(detail: LearnMoreDetail?)
fun didFailWithError(errorCode:String?, errorMsg:String, fatal:Boolean, redirectTo: String?, dismissVCOnCancel:Boolean?)
}
