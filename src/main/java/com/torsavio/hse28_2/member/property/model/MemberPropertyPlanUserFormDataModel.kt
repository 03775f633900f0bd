/*
 * Fetches plan details for one plan ID from a URL held in AppConfig and passes the parsed result
 * or an error to a delegate. requestPlanData posts a form through RequestSender. Because init
 * registers this object as the sender's delegate, the sender reports back through didSvrReqSuccess
 * or didSvrReqFailWithError. The requesting flag blocks further requests until one of those
 * callbacks clears it. Both callbacks reach the delegate inside scope.launch.
 */
package com.torsavio.hse28_2.member.property.model

import android.content.Context
import android.util.Log
import app.plan.PlanInfo
import app.search.AppNavigation
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import reporting.ErrorReporter
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import org.json.JSONObject

class MemberPropertyPlanUserFormDataModel(context: Context) : NewServerRequestDelegate {

    /**
     * The constructor string is not stored. Only the constant's name, "RequestData", travels with
     * the request, and the callbacks turn it back into a constant with TAG.valueOf.
     */
    enum class TAG(tag: String) { RequestData("requestData") }

    private val logTag: String = "MemberPropertyPlanUserFormDM"

    private var delegate: MemberPropertyPlanUserFormDataModelDelegate? = null

    private val serverRequest: RequestSender = RequestSender()
    private val gson: Gson = Gson()

    /**
     * While true, requestPlanData ignores calls. Every success and failure path resets it to
     * false.
     */
    private var requesting: Boolean = false
    private var context: Context? = null
    init {
        this.context = context
        serverRequest.setDelegate(this)
    }

    fun getDelegate(): MemberPropertyPlanUserFormDataModelDelegate? {
        return this.delegate
    }
    fun setDelegate(delegate: MemberPropertyPlanUserFormDataModelDelegate?) {
        this.delegate = delegate
    }

    /**
     * A call made while a request is in flight is dropped without notice. A null planID sends a
     * form with no plan_id field.
     */
    fun requestPlanData(planID: String?) {
        if (!this.requesting) {
            this.requesting = true
            var actionStart = "Action:"
            print("[$logTag-requestData] <Started> $actionStart")

            // If any level of the config is absent, url becomes null and is still passed to
            // sendForm.
            val url = AppConfig.getConfig().optJSONObject("property")
                ?.optJSONObject("apiUrls")
                ?.optString("property_plan_control")

            val actionParameters = Parameters.build{
                planID?.let { append("plan_id", it) }
            }
            serverRequest.sendForm(context, url, actionParameters, TAG.RequestData.name)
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
        this.requesting = false
        scope.launch {
            // Each "[]" is rewritten to "{}" before Gson parses the text. For example, a
            // redirectTo of "[]" becomes "{}" and parses to an AppNavigation rather than failing
            // as an array.
            var redirectToItem = redirectTo?.replace("[]","{}")?.let { this@MemberPropertyPlanUserFormDataModel.gson.fromJson(it,
                AppNavigation::class.java) }
            // If the sender has no current tag, the delegate receives a null tag.
            delegate?.didFailWithError(errorCode,errorMsg,fatal, redirectToItem, dismissVCOnCancel, serverRequest.getCurrentTag()?.let {
                TAG.valueOf(it)
            })
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "didSvrReqSuccess - compelete")
        val data = jsonData.optJSONObject("data")

        // Stays null when data is missing or when the unencrypted branch finds no results object.
        var results: JSONObject? = null
        data?.let {
            // When the encrypt flag is set, results arrive as an encrypted string
            if (data.optString("encrypt") == "1") {
                // If decryption throws, the failure callback is launched and the method returns
                // without delivering didRequestData with null.
                try {
                    results = data.optString("results").parseJsonObject4()
                } catch (e: Exception) {
                    Log.i(logTag, e.message.toString())
                    ErrorReporter.getInstance().report(e)
                    this.requesting = false
                    scope.launch {
                        this@MemberPropertyPlanUserFormDataModel.delegate?.didFailWithError(null,"Unable to decrypt result for plan info",true,null, null,TAG.valueOf(tagName))
                    }
                    return
                }
            } else {
                data.optJSONObject("results")?.let {
                    results = it
                }
            }
        }

        this.requesting = false
        scope.launch {
            // When results is null, Gson receives a null string and returns null, so the delegate
            // gets a null PlanInfo.
            val data = gson.fromJson(results?.toString(), PlanInfo::class.java)
            getDelegate()?.didRequestData(data)
        }
    }
}
