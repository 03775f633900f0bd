/*
 * Callbacks that receive fetched HTML with its request tag, or a request failure.
 */
package com.torsavio.hse28_2.Settings

interface AboutUsDataModelDelegate {
    // ========= Asynchronous Event======================
    fun didRecieveAboutUsData( html:String? = null, tag : String
    )
    fun didFailWithError(errorCode:String?, errorMsg: String, fatal: Boolean, redirectTo:String?, dismissVCOnCancel:Boolean?)

}
