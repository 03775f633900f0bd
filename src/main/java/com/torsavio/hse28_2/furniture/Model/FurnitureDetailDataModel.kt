/*
 * Fetches furniture detail data for a URL through a RequestSender and hands either the parsed
 * bundle or an error to a delegate. requestFurnitureDetail sets requesting and sends the request.
 * The sender then calls didSvrReqSuccess or didSvrReqFailWithError, and each clears requesting
 * before notifying the delegate inside scope.launch. On success the code unwraps "data", decodes
 * or reads "results", and parses the result into a FurnitureBundle.
 */
package com.torsavio.hse28_2.furniture.Model

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender

import io.ktor.http.ParametersBuilder

import kotlinx.coroutines.launch

import org.json.JSONObject

class FurnitureDetailDataModel(context: Context): NewServerRequestDelegate{

    var delegate: FurnitureDetail_DataModelDelegate? = null
    private val tag = "FurnitureDetailDM"

    /**
     * True from the moment a request is sent until a callback arrives; every callback path resets
     * it, otherwise all later requests would be ignored.
     */
    var requesting: Boolean = false
        private set

    private val gson: Gson by lazy { Gson() }
    var client: RequestSender = RequestSender()
    private var forceJsonOnly: Boolean = false
    var context: Context? = null
    init {
        // Registers this object with the sender so its responses reach the two callbacks below.
        client.setDelegate(this)
        this.context = context
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        requesting = false
        scope.launch {
            delegate?.didFurnitureDetailFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {

        // When "encrypt" is "1", "results" is a string decoded by AppUtils.parseJsonObject4;
        // otherwise it is read directly as an object. A missing "data" leaves jsonResults null,
        // which ends in the failure call below.
        val jsonResults = jsonData.optJSONObject("data")?.let {
            if (it.optString("encrypt") == "1") try {
                AppUtils.parseJsonObject4(it.optString("results"))

            } catch (e: Exception) {
                Log.i(tag, e.message.toString())
                reporting.ErrorReporter.getInstance().recordException(e)
                requesting = false

                // A decode failure notifies the delegate here and ends processing, so the final
                // branch below does not report it again.
                scope.launch {
                    delegate?.didFurnitureDetailFailWithError(null,
                            "Unable to decrypt result for Search Furniture", true, null, null)
                }
                return
            } else {
                it.optJSONObject("results")
            }
        }

        val renders = jsonResults?.let {results ->
            try {
                FurnitureBundle(results)
            } catch (e: Exception) {
                reporting.ErrorReporter.getInstance().recordException(e)
                requesting = false
                // The failure is reported once, through scope, by the null branch below.
                null
            }
        }
        // Cleared before the delegate is notified, so the delegate may start a new request from
        // its callback.
        requesting = false
        scope.launch {
            delegate?.apply {
                renders?.apply {
                    didRecieveDataUpdate(this)
                } ?: didFurnitureDetailFailWithError(null, "Unable to decrypt result for Furniture"
                        , true, null, null)
            }
        }

    }


    fun requestFurnitureDetail(detailUrl: String?, forceJsonValue: String? = null){
        // A call made while a request is in flight is dropped, not queued.
        if(requesting){
            return
        }
        requesting = true
        System.out.print("[$tag-requestData]")

        val params = ParametersBuilder()

        if(forceJsonValue != null){
            forceJsonOnly = true
            params.append("force_json_only", forceJsonValue)
        }
        client.sendRequest(context, detailUrl, params.build(), "")
    }
}
