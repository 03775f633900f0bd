/*
 * Sends plan actions for a member property to the server and reports the outcome to a delegate.
 * submitForm and transferResource post to the same action endpoint and differ only in the action
 * value and in how the form pairs are packed, and both tag the request SubmitForm. A busy flag
 * drops any call made while a request is outstanding, and every callback path clears it before
 * notifying the delegate inside scope. On success only a message string from the response reaches
 * the delegate.
 */
package com.torsavio.hse28_2.member.property.model

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.decryptJsonObject
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import app.search.AppNavigation
import org.json.JSONObject
import reporting.ErrorReporter

class MemberPropertyPlanUserActionDataModel(context: Context) :
    NewServerRequestDelegate {
    private val logTag: String = "MemberPropertyPlanUserActionDM"

    /**
     * Both request kinds use SubmitForm, so the response handling cannot tell a transfer from a
     * sub-member submission.
     */
    enum class TAG(tag: String) {
        SubmitForm("submitForm")
    }

    var delegate: MemberPropertyPlanUserActionDataModelDelegate? = null

    var busy = false
    private var requestClient = RequestSender()
    var context: Context? = null
    private val gson = Gson()

    init {
        requestClient.setDelegate(this)
        this.context = context
    }

    fun submitForm(data: List<Pair<String, String>>) {
        if (!busy) {
            busy = true
            print("[$logTag-submitForm] // Data: ${data.buildQueryString()}")
            val apiURL = AppConfig.getConfig().optJSONObject("property")?.optJSONObject("apiUrls")?.optString("property_plan_control_action")
            val params = Parameters.build {
                append("action", "addPlanSubMember")
                // Each pair becomes its own parameter beside action, so repeated keys are all
                // sent; e.g. [("name","A"),("name","B")] sends name twice.
                data.forEach { (key, value) ->
                    append(key, value)
                }
            }
            this.requestClient.sendRequest(this.context, apiURL, params, TAG.SubmitForm.toString())
        }
    }

    fun transferResource(data: List<Pair<String, String>>){

        if (!busy) {
            busy = true
            print("[$logTag-submitForm] // Data: ${data.buildQueryString()}")
            val apiURL = AppConfig.getConfig().optJSONObject("property")?.optJSONObject("apiUrls")?.optString("property_plan_control_action")
            val params = Parameters.build {
                append("action", "transfer_resource")
                // Here buildQueryString flattens the whole list into one form_data value instead
                // of separate parameters.
                append("form_data", data.buildQueryString())
            }
            this.requestClient.sendRequest(this.context, apiURL, params, TAG.SubmitForm.toString())
        }
    }


    override fun destroy() {
        super.destroy()
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        // busy is freed first; then the redirect JSON is parsed and the tag is resolved from the
        // sender's current tag, as in the plan-fetch model.
        this.busy = false
        scope.launch {
            // an empty JSON array is read as an empty object
            val redirect: AppNavigation? = redirectTo?.replace("[]", "{}")?.let { gson.fromJson(it, AppNavigation::class.java) }
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirect, dismissVCOnCancel ,requestClient.currentTag?.let {
                TAG.valueOf(it)
            })
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "didSvrReqSuccess - compelete")
        var rawResults: JSONObject? = null
        jsonData.optJSONObject("data")?.also { data: JSONObject ->
            if(data.optString("encrypt") == "1") {
                try {
                    // Encrypted responses carry results as a string that must be decrypted; plain
                    // ones carry a JSON object.
                    rawResults = decryptJsonObject(data.optString("results"))
                } catch (e: Exception) {
                    Log.i(logTag, e.message.toString())

                    // A decryption failure is reported, frees busy and reaches the delegate as a
                    // fatal error, then returns before didSubmitForm can be called.
                    ErrorReporter.getInstance().recordException(e)

                    this.busy = false
                    scope.launch {
                        delegate?.didFailWithError(null, "Unable to decrypt result for plan info", true,null, null ,TAG.valueOf(tagName))
                    }
                    return
                }

            }else{
                rawResults = data.optJSONObject("results")
            }
        }


        this.busy = false
        scope.launch {
            // Only a SubmitForm tag produces a callback; with any other current tag, or none, the
            // delegate hears nothing.
            if (this@MemberPropertyPlanUserActionDataModel.requestClient.currentTag == TAG.SubmitForm.toString()) {
                this@MemberPropertyPlanUserActionDataModel.delegate?.also {
                    // The message is read from data.msg of the raw response; a missing data object
                    // or msg key gives an empty string.
                    val msg: String = jsonData.optJSONObject("data")?.optString("msg") ?: ""
                    it.didSubmitForm(msg)
                }
            }

        }
    }

}
