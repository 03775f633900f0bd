/*
 * Sends two kinds of requests for a serviced apartment, a counter increment and a currency change,
 * through one RequestSender and hands the outcome to a SyroLioActionDataModelDelegate. Each
 * request method sets requestInProgress and tags the request with a TAG constant name. The sender
 * then calls back didSvrReqSuccess or didSvrReqFailWithError on this object, which is registered
 * as its delegate in init. Success is routed by the sender's currentTag, and every outcome clears
 * the flag before the delegate hears of it inside a coroutine on scope. Only one request runs at a
 * time, and calls made while one is pending are dropped silently.
 */
package com.torsavio.hse28_2.serviceaptment.model

import android.content.Context
import android.util.Log
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import org.json.JSONObject

class SyroLioActionDataModel constructor(context: Context) : NewServerRequestDelegate {
    var delegate: SyroLioActionDataModelDelegate? = null
    var action: ACTION? = null
    /**
     * Stored by incrementCounter and passed back through didIncrementCounter when the request
     * succeeds.
     */
    var field: FIELD? = null
    /**
     * Held from setCurrency until success, then passed to didChangedCurrency; the request itself
     * does not carry it.
     */
    var currency: String? = null
    /**
     * Single-request guard: set when a request starts, and cleared on success, on failure or on an
     * unknown tag.
     */
    var requestInProgress = false
    var logTag = "SyroLioActionDM"
    val requestManager = RequestSender()
    var context: Context? = null

    enum class ACTION {
        add_whatsapp_phone_counter,
        add_website_counter,
        add_apartment_counter,
        add_brochure_counter
    }

    enum class FIELD {
        phone_click,
        whatsapp_click,
        wechat_click,
        website_url_click,
        page_visit,
        brochure_click
    }

    /**
     * Only the constant names are used as request tags. The string argument is not kept as a
     * property, so "SetCurrency" and "IncrementCounter" are what didSvrReqSuccess compares.
     */
    enum class TAG(tag: String) {
        SetCurrency("setCurrency"),
        IncrementCounter("incrementCounter");


    }

    init {
        this.context = context
        // Registers this model so that the sender's success and failure callbacks land here.
        requestManager.setDelegate(this)
    }

    override fun destroy() {
        super.destroy()
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Cleared before the coroutine is launched, so a new request may be started as soon as
        // this returns.
        requestInProgress = false
        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, (requestManager.currentTag ?: "") + "] <Completed>")
        scope.launch {
            // Dispatches on the sender's currentTag rather than the tagName argument; a tag
            // matching neither constant is reported to the delegate as a fatal error.
            when (requestManager.currentTag) {
                TAG.SetCurrency.name -> {
                    requestInProgress = false
                    delegate?.didChangedCurrency(currency ?: "")
                }
                TAG.IncrementCounter.name -> {
                    requestInProgress = false
                    delegate?.didIncrementCounter(field)
                }
                else -> {
                    requestInProgress = false
                    delegate?.didFailWithError(
                        null,
                        "Unable action for SyroLio data",
                        true,
                        null,
                        null
                    )
                }
            }
        }
    }

    fun incrementCounter(action: ACTION, field: FIELD, id: String, timestamp: String) {
        if (!requestInProgress) {
            this.action = action
            this.field = field
            requestInProgress = true
            Log.i(logTag, "[incrementWhatsappCounter] <Started> apartment_id: $id")
            // The endpoint is looked up in the app settings under service-apartment, apiUrls,
            // detaildoaction_new; if either object is missing, the URL is null.
            val apiUrl = AppConfig.settingsObject().optJSONObject("service-apartment")
                ?.optJSONObject("apiUrls")
                ?.optString("detaildoaction_new")
            // Sent as parameters, for example action=add_website_counter and
            // field=website_url_click, with id and timestamp as given.
            val parameters: Parameters = Parameters.build {
                append("action", action.name)
                append("field", field.name)
                append("id", id)
                append("timestamp", timestamp)
            }
            requestManager.sendRequest(context, apiUrl, parameters, TAG.IncrementCounter.name)
        }
    }

    fun setCurrency(url: String, currency: String) {
        // An empty url is ignored, just like a call made while busy; the currency is not sent,
        // only the fixed set_svcapt_currency action.
        if (!requestInProgress && url.length > 0) {
            this.currency = currency
            requestInProgress = true
            Log.i(logTag, "[setCurrency] <Started> currency: $url")
            val parameters: Parameters = Parameters.build {
                append("action", "set_svcapt_currency")
            }
            requestManager.sendRequest(context, url, parameters, TAG.SetCurrency.name)
        }
    }

}
