/*
 * Declares the callbacks that SyroLioAction_DataModel calls on the main thread: success callbacks
 * for its actions and one shared error callback.
 */
package com.torsavio.hse28_2.serviceapartment.Model

import com.beust.klaxon.JsonArray

interface SyroLioAction_DataModelDelegate {
    fun didFailWithError(errorCode:String?, errorMsg:String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel:Boolean?)
    fun didChangedCurrency(currency: String)
    fun didIncrementPhoneCounter()
    fun didIncrementWhatsappCounter(results: JsonArray<String>?)
}
