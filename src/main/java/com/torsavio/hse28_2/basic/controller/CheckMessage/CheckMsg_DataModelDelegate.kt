/*
 * Receives a data model's results: the updated data list, or a failed server request's error
 * details.
 */
package com.torsavio.hse28_2.basic.controller.CheckMessage

interface CheckMsg_DataModelDelegate {
    fun didRecieveDataUpdate(data: List<Any>)
    fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    )
}
