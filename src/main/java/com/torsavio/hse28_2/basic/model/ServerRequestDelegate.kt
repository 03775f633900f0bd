/*
 * Callback contract for a request: success receives a Klaxon JsonObject, and failure receives an
 * error code, a message and handling hints.
 */
package com.torsavio.hse28_2.basic.model

import com.beust.klaxon.JsonObject

interface ServerRequestDelegate {

    fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)

    fun didSvrReqSuccess(jsonData: JsonObject)

}
