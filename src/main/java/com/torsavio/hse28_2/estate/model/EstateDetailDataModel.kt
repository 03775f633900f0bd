/*
 * Fetches one estate detail from a given URL through RequestSender and turns the reply into a
 * Detail for the delegate. On success it takes the response's data.results, decrypting it with
 * parseJsonObject4 when data.encrypt is "1". It then runs JsonResultProcessor and Gson on that
 * value. Outcomes are sent to the delegate inside scope.launch. running_lock is set when
 * requestData sends and cleared on each reply path, so calls made while a request is pending are
 * dropped.
 */
package com.torsavio.hse28_2.estate.model

import android.content.Context
import android.net.Uri
import android.util.Log
import reporting.ErrorReporter
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail
import io.ktor.http.ParametersBuilder
import kotlinx.coroutines.launch
import processing.JsonResultProcessor
import org.json.JSONObject

/**
 * Loads one estate detail through RequestSender and reports the parsed result or a failure
 * to the delegate on the coroutine scope.
 */
class EstateDetailDataModel(context: Context): NewServerRequestDelegate {
    override fun destroy() {
        super.destroy()
    }
    /**
     * Set by requestData and cleared on every success and failure path; while true, further
     * requestData calls are ignored rather than queued.
     */
    var running_lock = false
    var delegate: EstateDetailDataModelDelegate? = null
    val CLASS_NAME = "NewPropertiesDetailDataModel"

    private val gson = Gson()
    private var context: Context? = null

    /**
     * Replies come back to this object's didSvrReq callbacks only after init registers it as the
     * sender's delegate.
     */
    private var svrRequest = RequestSender()


    /**
     * The lock is cleared before the coroutine is launched, so the delegate can start a new
     * request from inside its failure callback.
     */
    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        running_lock = false
        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {


        // A missing "data" object leaves results null, which Gson maps to a null Detail that is
        // still delivered as an update.
        val data = jsonData.optJSONObject("data")
        var results: JSONObject? =
        if(data != null) {
            // Only the exact string "1" selects decryption; any other or absent value reads
            // results as a plain JSON object.
            if (data.optString("encrypt") == "1") {
                try {
                    data.optString("results").parseJsonObject4()
                } catch (e: Exception) {
                    Log.i(CLASS_NAME, e.message.toString())
                    ErrorReporter.getInstance().report(e)
                    running_lock = false
                    scope.launch {
                        delegate?.didFailWithError(null, "Unable to decrypt result for estate detail", true, null, null)
                    }
                    // Returning here means the delegate gets only this failure and no data update.
                    return
                }
            } else {
                data.optJSONObject("results")

            }
        }else{
            null
        }
        var estatesItem: Detail? = null
        try {
            // A throw here or from Gson leaves estatesItem null, so the update below carries null
            // after the failure callback.
            JsonResultProcessor().process(results)
            estatesItem = gson.fromJson(results?.toString(), Detail::class.java)
        }catch(e: Exception){
            e.printStackTrace()
            running_lock = false
            scope.launch {
                delegate?.didFailWithError(null, "Unable to decrypt result for estate detail", true, null, null)
            }
        }
        // This runs unless decryption failed, so the delegate gets an update even on a null or
        // failed result.
        scope.launch {
            running_lock = false
            delegate?.didRecieveDataUpdate(estatesItem)
        }
        return
    }


///////////// MODEL ////////////////

    init{
        this.context = context
        // Must run before requestData so RequestSender routes its reply to didSvrReqSuccess or
        // didSvrReqFailWithError.
        svrRequest.setDelegate(this)
    }

    fun requestData(detail_url: String?, application: AppNavigationDataModel.APPLICATION? = null) {
        if (running_lock == false) {
            running_lock = true
            Log.i(CLASS_NAME, "[requestData]")
            // Characters in the allowed set, including '/', '?', '&', '=' and '%', stay as they
            // are, so URL structure and existing escapes survive; a space becomes "%20", as in "a
            // b" to "a%20b".
            val escaped = Uri.encode(detail_url, "@#&=*+-_.,:!?()/~'%")
            val parameters = ParametersBuilder().build()
            // The tag is empty and no parameters are added, since the whole query travels in the
            // URL; didSvrReqSuccess does not check tagName.
            svrRequest.sendRequest(context, escaped, parameters, "", application = application)
        }
    }

}
