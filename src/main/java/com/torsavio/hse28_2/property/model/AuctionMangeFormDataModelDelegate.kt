/*
 * Callbacks the auction form model invokes with the parsed FormInfo, or with an error whose
 * redirect is already parsed into AppNavigation.
 */
package com.torsavio.hse28_2.property.model

import auctiondata.FormInfo
import app.search.AppNavigation

interface AuctionMangeFormDataModelDelegate {
    fun didSubmit(mode:String, formInfo:FormInfo?)
    fun didRecieveDataUpdate(formInfo:FormInfo?)
    fun didFailWithError(errorCode: String?, errorMsg:String, fatal: Boolean,redirectTo:AppNavigation?, dismissVCOnCancel:Boolean?)
}
