/*
 * Fetches one property plan from the server and hands it to a delegate as a PlanInfo. requestData
 * builds the request and sends it through a RequestSender, which calls back into didSvrReqSuccess
 * or didSvrReqFailWithError on this object. The busy flag is set when a request is sent and
 * cleared on every callback path, so a call made while a request is outstanding does nothing.
 * Delegate notifications are launched in scope after busy is cleared, so a delegate may start the
 * next request from inside its callback.
 */
package com.torsavio.hse28_2.member.property.model

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.decryptJsonObject
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import app.search.AppNavigation
import org.json.JSONObject
import app.plan.PlanInfo
import reporting.ErrorReporter

class MemberPropertyPlanFormDataModel(context: Context) :
    NewServerRequestDelegate {
    private val logTag: String = "MemberPropertyPlanFormDataModel"

    /**
     * The tag sent with a request is the constant's name, e.g. "RequestData", which is the string
     * TAG.valueOf turns back into the constant in the callbacks.
     */
    enum class TAG(tag: String) {
        RequestData("requestData")
    }

    var delegate: MemberPropertyPlanFormDataModelDelegate? = null

    var busy = false
    private var requestClient = RequestSender()
    var context: Context? = null
    private val gson = Gson()

    init {
        // Registers this object as the receiver of the sender's success and failure callbacks.
        requestClient.setDelegate(this)
        this.context = context
    }

    fun requestData(planID: String? = null) {
        if (!busy) {
            busy = true
            print("[$logTag-requestData] <Started> Action:")
            // The endpoint is read from the config path property.apiUrls.property_plan_control; a
            // missing object along the way makes this null, and a missing key makes it empty.
            val apiURL = AppConfig.getConfig().optJSONObject("property")?.optJSONObject("apiUrls")?.optString("property_plan_control")
            val params = Parameters.build {
                // With no planID the request carries no parameters at all.
                if (planID != null) {
                    append("plan_id", planID)
                }
            }
            this.requestClient.sendRequest(this.context, apiURL, params, TAG.RequestData.toString())
        }
    }

    override fun destroy() {
        super.destroy()
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        this.busy = false
        scope.launch {
            // an empty JSON array is read as an empty object
            val redirect: AppNavigation? = redirectTo?.replace("[]", "{}")?.let { gson.fromJson(it, AppNavigation::class.java) }
            // The tag comes from the sender's current tag, not from this call, and is null if none
            // is set.
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirect, dismissVCOnCancel ,requestClient.currentTag?.let {
                TAG.valueOf(it)
            })
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "didSvrReqSuccess - compelete")
        var rawResults: JSONObject? = null
        // Decrypt results if encrypted

        jsonData.optJSONObject("data")?.also { data: JSONObject ->
            if(data.optString("encrypt") == "1") {
                try {

                    // Encrypted responses carry results as a string that decryptJsonObject turns
                    // into a JSON object; plain responses carry the object directly.
                    rawResults = decryptJsonObject(data.optString("results"))
                } catch (e: Exception) {
                    Log.i(logTag, e.message.toString())

                    // A decryption failure is reported, frees busy and reaches the delegate as a
                    // fatal error with the response's tag, then returns so no plan is delivered.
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
            // If data or results is missing, rawResults stays null, Gson gets a null string and
            // returns null, so the delegate receives a null plan.
            val plan: PlanInfo? = this@MemberPropertyPlanFormDataModel.gson.fromJson(rawResults?.toString(), PlanInfo::class.java)
            delegate?.didRequestData(plan)
        }
    }

}
