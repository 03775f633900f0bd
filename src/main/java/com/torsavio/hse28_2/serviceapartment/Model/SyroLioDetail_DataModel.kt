/*
 * Fetches a service-apartment detail from the server and posts phone and WhatsApp counter actions,
 * reporting results to a SyroLioDetail_DataModelDelegate. Each public request method sets
 * running_lock and sends through one RequestSender whose delegate is this model, so replies return
 * through didSvrReqSuccess or didSvrReqFailWithError, which clear the lock. Replies are told apart
 * by the tag given to sendRequest: counter tags end quietly, and any other tag is parsed into a
 * SyroLio. While the lock is held, calls to any of the three request methods are dropped, not
 * queued.
 */
package com.torsavio.hse28_2.serviceapartment.Model

import android.content.Context
import android.util.Log
import reporting.ErrorReporter
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.decryptJsonObject
import io.ktor.http.Parameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class SyroLioDetail_DataModel (context: Context) : NewServerRequestDelegate {
    var CLASS_NAME = "SyroLioDetailDM"

    /**
     * Shared by all three request methods: true from when one sends until its reply or failure is
     * handled, and any call made meanwhile does nothing.
     */
    var running_lock = false

    var svrRequest: RequestSender = RequestSender()
    private var context: Context? = null
    var delegate: SyroLioDetail_DataModelDelegate? = null

    override val scope: CoroutineScope
        get() = super.scope

    init {
        this.context = context
        // Routes the sender's replies back into this object, so it must be set before any request
        // is sent.
        svrRequest.delegate = this
    }

    override fun destroy() {
        super.destroy()
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?) {
        // Cleared before the callback is launched, so the delegate can start a new request from
        // inside it.
        running_lock = false
        scope.launch {
            delegate?.didSyroLioDetailFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    /**
     * A counter reply only clears the lock: it carries no detail, and the delegate has no counter
     * callback. Every other reply is parsed as a detail.
     */
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        if (tagName == "IncrementPhoneCounter" || tagName == "IncrementWhatsappCounter") {
            running_lock = false
            return
        }
        var detail: JSONObject? = null
        val data = jsonData.optJSONObject("data")

        if (data != null) {
            // Results arrive as an encrypted string when "encrypt" is "1"
            if (data.optString("encrypt") == "1") {
                // If decryption throws, the failure is reported here and processing ends, so the
                // final block does not report it again.
                try {
                    detail = decryptJsonObject(data.optString("results"))
                } catch (ex: Exception) {
                    Log.i(CLASS_NAME, ex.message.toString())
                    ErrorReporter.getInstance().recordException(ex)
                    running_lock = false
                    scope.launch {
                        delegate?.didSyroLioDetailFailWithError(null, "Unable to decrypt result for Search Furniture", true, null, null)
                    }
                    return
                }
            } else {
                // Plain replies carry results as a JSON object; if it is missing, detail stays
                // null and the delegate later gets a failure.
                detail = data.optJSONObject("results")
            }
        }

        // If the detail is null or SyroLio construction throws, this stays null and the
        // delegate gets a failure, not an update.
        var sa: SyroLio? = null
        if (detail != null) {
            try {
                sa = SyroLio(detail)
            } catch (ex: Exception) {
                ErrorReporter.getInstance().recordException(ex)
                running_lock = false

                delegate?.didSyroLioDetailFailWithError(null, "Unable to decrypt result for service apt", true, null, null)
                return
            }
        }

        running_lock = false

        // Delegate callbacks run in a coroutine on scope rather than directly inside this reply
        // handler.
        scope.launch {
            val syroLio = sa
            if (syroLio == null) {
                delegate?.didSyroLioDetailFailWithError(null, "Unable to decrypt result for service apt", true, null, null)
            } else {
                delegate?.didRecieveDataUpdate(syroLio)
            }
        }

    }

    fun incrementPhoneCounter(apartment_id: String) {
        if (!running_lock) {
            running_lock = true
            Log.i(CLASS_NAME, "[incrementPhoneCounter] <Started> apartment_id: " + apartment_id)
            // The endpoint is the detaildoaction entry under service-apartment apiUrls in
            // AppConfig.settings; if either object is missing, apiUrl is null and is passed on as
            // is.
            val sa_settings = AppConfig.settings.optJSONObject("service-apartment")

            val apiUrl = sa_settings?.optJSONObject("apiUrls")?.optString("detaildoaction")
            val params = Parameters.build {
                append("action", "get_phone_number")
                append("apartment_id", apartment_id)
            }

            // This tag marks the reply so didSvrReqSuccess only clears the lock and skips parsing.
            svrRequest.sendRequest(context, apiUrl, params,"IncrementPhoneCounter")
        }
    }

    /**
     * Same endpoint and flow as incrementPhoneCounter, differing only in the action value and the
     * reply tag.
     */
    fun incrementWhatsappCounter(apartment_id: String) {
        if (!running_lock) {
            running_lock = true
            Log.i(CLASS_NAME, "[incrementWhatsappCounter] <Started> apartment_id: " + apartment_id)
            val sa_settings = AppConfig.settings.optJSONObject("service-apartment")

            val apiUrl = sa_settings?.optJSONObject("apiUrls")?.optString("detaildoaction")
            val params = Parameters.build {
                append("action", "get_whatsapp_number")
                append("apartment_id", apartment_id)
            }

            svrRequest.sendRequest(context, apiUrl, params,"IncrementWhatsappCounter")
        }
    }

    /**
     * Requests the detail at detail_url with no parameters; the empty tag sends the reply through
     * full parsing into a SyroLio.
     */
    fun requestData(detail_url: String?) {
        if (!running_lock) {
            running_lock = true
            var message = "[" + this.CLASS_NAME + "-requestData]"
            print(message)

            val params = Parameters.build {
            }

            svrRequest.sendRequest(context, detail_url, params,"")
        }
    }
}
