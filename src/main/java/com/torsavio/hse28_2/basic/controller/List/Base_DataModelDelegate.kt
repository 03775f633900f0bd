package com.torsavio.hse28_2.basic.controller.List

import app.search.AppNavigation

/* This protocol provides methods that allow the reciever to update item list data. */
interface Base_DataModelDelegate {
    /* This method will be called while there is updated  item list data recieved. */
    fun didRecieveDataUpdate(data: List<Any>?, grantTotalCount: String?, vipTotalCount: String?)

    /* This method will be called while there is updated item list data and note recieved. */
    fun didRecieveDataUpdateWithNote(
        data: List<Any>?,
        grantTotalCount: String?,
        otherData: Map<String, String>? = null
    )

    /*This method will be called while there is updated item list data and other data(you own definded datatype) recieved.*/
    fun didRecieveDataUpdateWithOther(
        data: List<Any>?,
        grantTotalCount: String?,
        otherData: Any? = null
    )

    /* This method will be called while there is a fail request in DataModel.*/
    fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: AppNavigation?,
        dismissVCOnCancel: Boolean?
    )
}
