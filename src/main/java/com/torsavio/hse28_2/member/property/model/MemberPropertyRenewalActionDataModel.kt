/*
 * Sends the member property plan actions selectPlanPack and agreeContractandCreateOrder to one
 * configured endpoint through a RequestSender, and reports the outcome to a
 * MemberPropertyRenewalActionDataModelDelegate. Each submit call sets requestInFlight and tags the
 * request with a TAG name. The sender then calls back into didSvrReqSuccess or
 * didSvrReqFailWithError, which clear the flag and, inside scope, route the response by tag to the
 * matching delegate method. Set delegate before submitting, or results are dropped.
 */
package com.torsavio.hse28_2.member.property.model

import android.content.Context
import android.util.Log
import app.search.AppNavigation
import reporting.ErrorReporter
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import io.ktor.http.Parameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class MemberPropertyRenewalActionDataModel(context: Context) : NewServerRequestDelegate {
    var context: Context? = null
    val logTag = "MemberPropertyRenewalActionDM"
    var requestManager = RequestSender()
    var delegate: MemberPropertyRenewalActionDataModelDelegate? = null
    /**
     * Shared by both submit methods: while it is true, any further submit call returns without
     * sending, so only one request runs at a time and extra calls are not queued.
     */
    var requestInFlight = false
    val gson = Gson()

    init {
        // Registers this object so the sender's success and failure callbacks arrive here.
        requestManager.setDelegate(this)
        this.context = context
    }

    override fun destroy() {
        super.destroy()
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        requestInFlight = false
        scope.launch {
            // An empty-array redirect such as "[]" is turned into "{}" so Gson can read it as an
            // AppNavigation object; a null redirect stays null.
            val tAppNavigation = redirectTo?.replace("[]", "{}")?.let {
                val ff = gson.fromJson(it, AppNavigation::class.java)
                ff
            }
            // TAG.valueOf matches enum constant names, which is what the submit methods pass as
            // tags, so "selectPlanPack" maps back to TAG.selectPlanPack.
            val tStr = requestManager.getTagStr()
            delegate?.didFailWithError(errorCode, errorMsg, fatal, tAppNavigation, dismissVCOnCancel, tStr?.let {
                TAG.valueOf(it)
            })
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "didSvrReqSuccess - compelete")
        jsonData.optJSONObject("data")?.let { dataJson ->
            if(dataJson.optString("encrypt") == "1") {
                // Encrypted results must be decodable; otherwise report the failure to the delegate
                try {
                    parseJsonObject4(dataJson.optString("results"))
                } catch (e: Exception) {
                    Log.i(logTag, e.message.toString())
                    ErrorReporter.getInstance().recordException(e)
                    requestInFlight = false
                    scope.launch {
                        // If decoding fails, the delegate receives this fatal error, and the
                        // success dispatch below does not run.
                        delegate?.didFailWithError(null, "Unable to decrypt result for plan info", true, null,null, TAG.valueOf(tagName))
                    }
                    return
                }
            } else {
                dataJson.optJSONObject("results")
            }
        }
        // The flag is cleared before the callback is launched, so a delegate may start another
        // submit from inside its callback.
        requestInFlight = false
        scope.launch {
            // Tags without a branch here, such as the download tags, finish without any delegate
            // call.
            when (requestManager.getTagStr()) {
                // SubmitForm reads msg under data and defaults to an empty string, while the other
                // two read a top-level result field.
                TAG.SubmitForm.name -> delegate?.didSubmitForm(jsonData.optJSONObject("data")?.optString("msg") ?: "")
                TAG.selectPlanPack.name -> delegate?.didSelectPlanPack(jsonData.optString("result"))
                TAG.agreeContractandCreateOrder.name -> delegate?.didAgreeContractandCreateOrder(jsonData.optString("result"))
            }
        }

    }

    fun submitSelectPlanPack(data: List<Pair<String, String>>) {
        if(!requestInFlight) {
            requestInFlight = true
            val parName = "[$logTag-selectPlanPack] // Data: ${buildQueryString(data)}"
            print(parName)
            // Null if property or apiUrls is missing from the config; an absent URL key gives an
            // empty string.
            val finalURL = AppConfig.getConfig().optJSONObject("property")?.let { currPropertyJson ->
                currPropertyJson.optJSONObject("apiUrls")?.let { currPropertyAPIJson ->
                    currPropertyAPIJson.optString("property_plan_control_action")
                }
            }
            // The action name is appended first, then every caller pair in order, so a caller pair
            // with key action adds a second value rather than replacing it.
            val reqParams = Parameters.build {
                append("action", "selectPlanPack")
                data.forEach { elem ->
                    append(elem.first, elem.second)
                }
            }

            requestManager.sendRequest(context, finalURL, reqParams,TAG.selectPlanPack.name)
        }
    }

    fun submitAgreeContractandCreateOrder(data: List<Pair<String, String>>) {
        if(!requestInFlight) {
            requestInFlight = true
            val parName = "[$logTag-selectPlanPack] // Data: ${buildQueryString(data)}"
            print(parName)
            val finalURL = AppConfig.getConfig().optJSONObject("property")?.let { currPropertyJson ->
                currPropertyJson.optJSONObject("apiUrls")?.let { currPropertyAPIJson ->
                    currPropertyAPIJson.optString("property_plan_control_action")
                }
            }
            val reqParams = Parameters.build {
                append("action", "agreeContractandCreateOrder")
                data.forEach { elem ->
                    append(elem.first, elem.second)
                }
            }

            requestManager.sendRequest(context, finalURL, reqParams,TAG.agreeContractandCreateOrder.name)
        }
    }

    override val scope: CoroutineScope
        get() = super.scope


    /**
     * Constant names, not the constructor strings, are what requests carry as tags and what
     * valueOf resolves.
     */
    enum class TAG(tag: String) {
        SubmitForm("submitForm"),
        downloadRenewalContract("downloadRenewalContract"),
        downloadinvoice("downloadinvoice"),
        selectPlanPack("selectPlanPack"),
        agreeContractandCreateOrder("agreeContractandCreateOrder");
    }

}
