/*
 * Fetches one detail record from a caller-supplied URL and hands it to a delegate. requestData
 * sends through a RequestSender that calls back into this object. On success the callback unwraps
 * data.results, either by parsing it from an encrypted string or by reading it as an object, then
 * maps its Detail field with Gson. Every outcome clears the requesting flag and then calls the
 * delegate in a coroutine launched on scope.
 */
package com.torsavio.hse28_2.simple.model

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4

import io.ktor.http.Parameters

import kotlinx.coroutines.launch

import reporting.ErrorReporter
import processing.JsonResultProcessor
import app.listing4.Detail2

import org.json.JSONObject

class SimpleDetailDataModel : NewServerRequestDelegate {
    private val logTag: String = "PropertyDetailDM"
    private val gson = Gson()
    private val serverRequest = RequestSender()
    private var context: Context? = null
    /**
     * Guards against overlapping requests: it is true from send until either callback runs, and
     * while it is true requestData does nothing.
     */
    private var requesting = false

    val isRequesting get() = requesting

    var delegate: SimpleDetailDataModelDelegate? = null

    constructor(context: Context) {
        this.context = context
        // Routes RequestSender's success and failure callbacks to this object, so it must be set
        // before requestData sends anything.
        serverRequest.delegate = this
    }

    fun requestData(detailUrl: String?) {
        if (!requesting) {
            requesting = true
            Log.i(logTag, "[requestData]")

            val params = Parameters.build {

            }
            val tagName = ""
            serverRequest.send(this.context, detailUrl, params, tagName)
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
        // Cleared before the hand-off, so a delegate that retries from its callback is not blocked
        // by the guard.
        requesting = false
        this.scope.launch {
            delegate?.didFailWithError(
                errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel
            )
        }
    }
    /**
     * A missing data or results object is not an error: detailDataRow stays null and the delegate
     * receives a null detail.
     */
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {

        val data = jsonData.optJSONObject("data")
        var detailDataRow : JSONObject? = null
        if(data != null){
            val encrypt = data.optString("encrypt")
            // "results" holds an encrypted string when "encrypt" is "1"
            if(encrypt == "1"){
                try {
                    detailDataRow = data.optString("results").parseJsonObject4()
                }catch (ex: Exception){
                    Log.i(logTag, ex.message.toString())
                    ErrorReporter.getInstance().report(ex)
                    this.requesting = false
                    this.scope.launch {
                        delegate?.didFailWithError(
                            null, "Unable to decrypt result for  Simple Detail", true, null, null
                        )
                    }
                    // Returning here skips the mapping block, so the delegate gets exactly one
                    // failure call.
                    return
                }
            }else{
                detailDataRow = data.optJSONObject("results") ?: null
            }
        }
        try {

            var detail: Detail2? = null
            if (detailDataRow != null) {
                var dataAry: JSONObject? = detailDataRow
                JsonResultProcessor().process(dataAry!!)
                // Detail holds a JSON-encoded string, not a nested object, and Gson parses that
                // string into Detail2; a parse error lands in the catch below.
                detail = gson.fromJson(
                    dataAry.optString("Detail") as String,
                    Detail2::class.java
                )
            }
            this.requesting = false
            this.scope.launch {
                delegate?.didRecieveDataUpdate(detail)
            }
        } catch (ex: Exception) {

            // Any exception from processing or Gson is reported and becomes a fatal failure with
            // no error code or redirect.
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
