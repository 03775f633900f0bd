/*
 * Loads slider card data from a URL read from app configuration and passes it to a delegate.
 * requestData looks up the URL and sends through a RequestSender whose callbacks come back into
 * this object. On success the callback unwraps data.results, either by parsing it from an
 * encrypted string or by reading it as an object, and maps the whole results object with Gson.
 * Each outcome clears the requesting flag and then calls the delegate in a coroutine launched on
 * scope.
 */
package com.torsavio.hse28_2.simple.model

import app.card.InnovationMobileCardSlider

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4

import io.ktor.http.Parameters

import kotlinx.coroutines.launch

import reporting.ErrorReporter
import processing.JsonResultProcessor

import org.json.JSONObject

class SimpleSliderCardDataModel : NewServerRequestDelegate {
    private val logTag: String = "SimpleSliderCardDM"
    private val gson = Gson()
    private val serverRequest = RequestSender()
    private var context: Context? = null
    /**
     * True between send and either callback, so repeated requestData calls during that window are
     * ignored.
     */
    private var requesting = false

    var delegate: SimpleSliderCardDataModelDelegate? = null

    constructor(context: Context) {
        this.context = context
        serverRequest.delegate = this
    }

    fun requestData() {
        if (!requesting) {
            requesting = true
            Log.i(logTag, "[requestData]")
            // Null when sample or apiUrls is absent; if only slidercard is missing, org.json's
            // optString returns an empty string instead.
            val sliderUrl: String? = AppConfig.getConfig()
                .optJSONObject("sample")
                ?.optJSONObject("apiUrls")
                ?.optString("slidercard")

            val params = Parameters.build {

            }
            val tagName = ""
            serverRequest.send(this.context, sliderUrl, params, tagName)
        }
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
        // The flag is cleared before launching, so the delegate may request again from its failure
        // callback.
        requesting = false
        this.scope.launch {
            delegate?.didFailWithError(
                errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel
            )
        }
    }
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {

        val data = jsonData.optJSONObject("data")
        var detailDataRow : JSONObject? = null

        if(data != null) {
            val encrypt = data.optString("encrypt")
            // "results" holds an encrypted string when "encrypt" is "1"
            if (encrypt == "1") {
                try {
                    detailDataRow = data.optString("results").parseJsonObject4()
                } catch (ex: Exception) {
                    Log.i(logTag, ex.message.toString())
                    ErrorReporter.getInstance().report(ex)
                    this.requesting = false
                    this.scope.launch {
                        delegate?.didFailWithError(
                            null, "Unable to decrypt result for  Simple Detail", true, null, null
                        )
                    }
                    // Ends the callback after the single failure report, so no success is also
                    // delivered.
                    return
                }
            } else {
                detailDataRow = data.optJSONObject("results") ?: null
            }
        }


        try {

            // Stays null when data or results was missing, and the delegate then receives null
            // rather than an error.
            var data: InnovationMobileCardSlider? = null
            if (detailDataRow != null) {
                var dataAry: JSONObject? = detailDataRow
                JsonResultProcessor().process(dataAry!!)
                // The entire processed results object is re-serialized and mapped onto
                // InnovationMobileCardSlider, not a single nested field.
                data = gson.fromJson(
                    dataAry.toString(),
                    InnovationMobileCardSlider::class.java
                )
            }
            this.requesting = false
            this.scope.launch {
                delegate?.didRecieveDataUpdate(data)
            }
        } catch (ex: Exception) {

            // Errors from processing or mapping become a fatal failure with no error code or
            // redirect.
            ErrorReporter.getInstance().report(ex)
            this.requesting = false
            this.scope.launch {
                delegate?.didFailWithError(
                    null, "Unable to decrypt result for  Simple Detail", true, null, null
                )
            }
        }
    }
}
