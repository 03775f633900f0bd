/*
 * Sends one-off actions for a service apartment to the server, such as setting the currency or
 * bumping phone, website and WhatsApp counters, and reports each outcome to a delegate. Each
 * public action builds form parameters, tags the request with a TAG value and hands it to a shared
 * request object whose callbacks come back to this class. The success callback reads that tag to
 * choose the delegate method. Both callbacks switch to the main thread before calling the
 * delegate. A single running_lock flag lets only one request be outstanding at a time.
 */
package com.torsavio.hse28_2.serviceapartment.Model

import android.content.Context
import android.util.Log

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import com.torsavio.hse28_2.basic.model.ServerRequestDelegate
import com.torsavio.hse28_2.basic.model.jsonValueAsString

import io.ktor.http.Parameters

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SyroLioAction_DataModel (context: Context): ServerRequestDelegate {


    var delegate: SyroLioAction_DataModelDelegate? = null
    /**
     * Set before each request is sent and cleared in every callback path. While it is true, each
     * action method returns at once, without sending anything or notifying the delegate.
     */
    var running_lock = false

    var CLASS_NAME = "SyroLioActionDM"

    /**
     * One request object is shared by all actions. The lock keeps a second request from being
     * started on it before the first one answers.
     */
    val svrRequest = ServerRequest()
    private var context: Context? = null

    init {
        this.context = context
        this.svrRequest.setDelegate(this)
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // The lock is released before the delegate is notified, so the delegate's error handler
        // can start a new action.
        this.running_lock = false
        CoroutineScope(Dispatchers.Main).launch {
            this@SyroLioAction_DataModel.delegate?.didFailWithError(
                errorCode,
                errorMsg,
                fatal,
                redirectTo,
                dismissVCOnCancel
            )
        }

    }
    override fun didSvrReqSuccess(jsonData: JsonObject) {
        Log.i(CLASS_NAME, "${this.svrRequest.getTag() ?: ""}] <Completed>")
        CoroutineScope(Dispatchers.Main).launch {
            // The request tag tells which action this response belongs to
            when(svrRequest.getTag()) {
                TAG.SetCurrency.toString() -> {
                    running_lock = false
                    val d: SyroLioAction_DataModelDelegate? = this@SyroLioAction_DataModel.delegate
                    if (d != null) {
                        // A missing data, infos or currency key gives an empty string, so the
                        // delegate is still called when the response has no currency.
                        val currency = jsonData.obj("data")?.obj("infos")?.jsonValueAsString("currency") ?: ""
                        d.didChangedCurrency(currency)
                    }
                    return@launch
                }
                TAG.IncrementPhoneCounter.toString() -> {
                    running_lock = false
                    val d: SyroLioAction_DataModelDelegate? = this@SyroLioAction_DataModel.delegate
                    if (d != null) {
                        d.didIncrementPhoneCounter()
                    }
                    return@launch
                }
                TAG.IncrementWebSiteCounter.toString() -> {
                    running_lock = false
                    val d: SyroLioAction_DataModelDelegate? = this@SyroLioAction_DataModel.delegate
                    if (d != null) {
                        d.didIncrementPhoneCounter()
                    }
                    return@launch
                }
                TAG.IncrementWhatsappCounter.toString() -> {
                    running_lock = false
                    val d: SyroLioAction_DataModelDelegate? = this@SyroLioAction_DataModel.delegate
                    // The results array is passed on as found. It is null when either data or
                    // results is absent.
                    val data: JsonObject? = jsonData.obj("data");
                    if (d != null) {
                        d.didIncrementWhatsappCounter(data?.array("results"))
                    }
                    return@launch
                }
            }


            // Reached only when the tag matches no branch above. The lock is cleared and the
            // delegate gets a fatal error with no error code.
            running_lock = false
            val d: SyroLioAction_DataModelDelegate? = this@SyroLioAction_DataModel.delegate
            if (d != null) {
                d.didFailWithError(null, "Unable action for SyroLio data", true, null, null)
            }


        }
    }
    /**
     * Requests are tagged and matched with toString(). For an enum constant this gives its name,
     * such as SetCurrency, not the string passed to the constructor.
     */
    enum class TAG(tag: String) {
        SetCurrency("setCurrency"),
        IncrementPhoneCounter("incrementPhoneCounter"),
        IncrementWhatsappCounter("incrementWhatsappCounter"),
        IncrementWebSiteCounter("IncrementWebSiteCounter")
    }


    /**
     * The argument is the request URL itself, and only the action parameter is sent with it.
     */
    fun setCurrency(url: String) {
        if(this.running_lock) return
        // An empty URL is dropped before the lock is taken, so it does not block later actions.
        if(url.length <= 0) return
        this.running_lock = true
        Log.i(CLASS_NAME, "[setCurrency] <Started> currency: $url")
        val params = Parameters.build {
            append("action", "set_svcapt_currency")
        }
        this.svrRequest.sendRequest(this.context, url, params, TAG.SetCurrency.toString())
    }
    fun incrementPhoneCounter(apartment_id: String) {
        if(this.running_lock) return
        this.running_lock = true
        Log.i(CLASS_NAME, "[incrementPhoneCounter] <Started> apartment_id: $apartment_id")
        // optJSONObject gives null when a section is missing, which makes api null. A missing
        // detaildoaction key inside apiUrls gives an empty string instead.
        val api: String? = (AppConfig.getConfig().optJSONObject("service-apartment"))?.optJSONObject("apiUrls")?.optString("detaildoaction")
        val params = Parameters.build {
            append("action", "get_phone_number")
            append("apartment_id", apartment_id)
        }
        this.svrRequest.sendRequest(this.context, api, params, TAG.IncrementPhoneCounter.toString())
    }
    fun incrementWebSiteCounter(apartment_id: String) {
        if(this.running_lock) return
        this.running_lock = true
        Log.i(CLASS_NAME, "[incrementWhatsappCounter] <Started> apartment_id: $apartment_id")
        val api: String? = (AppConfig.getConfig().optJSONObject("service-apartment"))?.optJSONObject("apiUrls")?.optString("detaildoaction")
        val params = Parameters.build {
            append("action", "website_url_count")
            append("apartment_id", apartment_id)
        }
        this.svrRequest.sendRequest(this.context, api, params, TAG.IncrementWebSiteCounter.toString())
    }


    /**
     * Uses the same endpoint lookup as incrementPhoneCounter. The reply's data.results array goes
     * to didIncrementWhatsappCounter.
     */
    fun incrementWhatsappCounter(apartment_id: String) {
        if(this.running_lock) return
        this.running_lock = true
        Log.i(CLASS_NAME, "[incrementWhatsappCounter] <Started> apartment_id: $apartment_id")
        val api: String? = (AppConfig.getConfig().optJSONObject("service-apartment"))?.optJSONObject("apiUrls")?.optString("detaildoaction")
        val params = Parameters.build {
            append("action", "get_whatsapp_number")
            append("apartment_id", apartment_id)
        }
        this.svrRequest.sendRequest(this.context, api, params, TAG.IncrementWhatsappCounter.toString())
    }


}
