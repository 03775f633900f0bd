/*
 * Declares callbacks for real-name registration: loaded form data, a submitted contact's message
 * and details, data updates, and failures with a redirect string.
 */
package com.torsavio.hse28_2.member.realnameregistration.model

import form.FormData
import realname.RealNameRegistration

interface RealNameRegisDataModelDelegate {
    fun didLoadFormData(formData : FormData?)
    fun didSubmitContact(resultMsg : String?, detail : RealNameRegistration?)
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo:String?, dismissVCOnCancel:Boolean?)
    fun didRecieveDataUpdate(detail : RealNameRegistration?)
}
