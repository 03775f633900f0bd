/*
 * Fetches one serviced-apartment detail record from a URL and turns the server reply into an
 * ApartmentDetail for a SyroLioDetailDataModelDelegate. requestDetail starts a request through
 * RequestSender unless one is pending, and the sender calls back didSvrReqSuccess or
 * didSvrReqFailWithError on this object, which registers itself in init. On success the
 * data.results payload is taken either as an encrypted string to decrypt or as a plain JSON
 * object. Its Detail object is then run through JsonResultProcessor and mapped with Gson, and the
 * result or an error goes to the delegate inside a coroutine on scope. requestInProgress keeps
 * requests to one at a time.
 */
package com.torsavio.hse28_2.serviceaptment.model

import android.content.Context
import android.util.Log
import reporting.ErrorReporter
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.decryptJsonObject
import com.torsavio.hse28_2.serviceaptment.model.syrolio.ApartmentDetail
import hk.com.squarefoot.app.R
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import processing.JsonResultProcessor
import org.json.JSONObject

class SyroLioDetailDataModel constructor(context: Context) : NewServerRequestDelegate {
    var delegate: SyroLioDetailDataModelDelegate? = null
    var requestInProgress = false
    var logTag = "SyroLioDetailDM"
    var requestManager: RequestSender = RequestSender()
    var context: Context? = null
    /**
     * Gson is built on first use, so a model that never parses a reply never creates one.
     */
    private val gsonLazy: Lazy<Gson> = lazy { createGson() }

    private val gsonInstance: Gson get() = gsonLazy.value

    private fun createGson(): Gson {
        return Gson()
    }

    init {
        this.context = context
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
        // Cleared before launching, so the delegate may start another request from its error
        // callback.
        requestInProgress = false
        scope.launch {
            delegate?.didSyroLioDetailFailWithError(
                errorCode,
                errorMsg,
                fatal,
                redirectTo,
                dismissVCOnCancel
            )
        }

    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        var result: JSONObject? = null
        val data: JSONObject? = jsonData.optJSONObject("data")
        data?.let {
            // The string "1" selects the encrypted form, where results holds a string to decrypt;
            // any other value, or none, expects results to be a JSON object.
            if (data.optString("encrypt") == "1") {
                try {
                    val encrypted = data.optString("results")
                    result = decryptJsonObject(encrypted)
                } catch (e: Exception) {
                    Log.i(logTag, e.message.toString())
                    ErrorReporter.getInstance().recordException(e)
                    // A decryption failure sends one error here and processing ends, so the parse
                    // step below does not send a second, invalid-URL error.
                    requestInProgress = false
                    scope.launch {
                        delegate?.didSyroLioDetailFailWithError(
                            null,
                            "Unable to decrypt result for Search Furniture",
                            true,
                            null,
                            null
                        )
                    }
                    return
                }
            } else {
                result = data.optJSONObject("results")
            }
        }
        // parse the detail object and send it to the delegate
    scope.launch {
        // On this path the flag is cleared inside the coroutine, so it stays set until the
        // coroutine runs.
        requestInProgress = false

        try {
            var apaDetail: ApartmentDetail? = null
            // If data, results or Detail is missing, apaDetail stays null and the invalid-URL
            // error below is sent.
            val detail: JSONObject? = result?.optJSONObject("Detail")

            detail?.let {
                val resultProcessor = JsonResultProcessor()
                resultProcessor.process(detail)

                apaDetail =
                    gsonInstance.fromJson(detail.toString(), ApartmentDetail::class.java)

            }

            if (apaDetail == null) {
                delegate?.didSyroLioDetailFailWithError(
                    null,
                    context?.getString(R.string.error_invaild_url) ?: "",
                    true,
                    null,
                    null
                )
            } else {
                delegate?.didRecieveDataUpdate(apaDetail)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.getInstance().recordException(e)
            delegate?.didSyroLioDetailFailWithError(
                null,
                "Unable to decrypt result for service apt",
                true,
                null,
                null
            )
        }
    }
}

fun requestDetail(detail_url:String?) {
    // Calls made while a request is pending are dropped. The request carries no parameters and an
    // empty tag, and detail_url is passed on as given, null included.
    if (!requestInProgress) {
        requestInProgress = true
        print("[" + logTag + "-requestData]")
        val parameters = Parameters.build {

        }
        requestManager.sendRequest(context, detail_url, parameters, "")
    }
}



}
