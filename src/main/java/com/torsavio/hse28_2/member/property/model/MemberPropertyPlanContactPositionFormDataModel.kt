/*
 * Loads plan info and submits contact-position changes through a RequestSender that reports back
 * to this object as its delegate. requestData and submitForm each read an endpoint from AppConfig,
 * build ktor Parameters and send them tagged with a TAG name. The isRequesting flag allows only
 * one request at a time and is cleared on every callback path. On success the payload under
 * data.results is unwrapped (decrypted when data.encrypt is "1") and passed to the delegate
 * according to the tag. Delegate calls run inside scope.launch.
 */
package com.torsavio.hse28_2.member.property.model

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import app.search.AppNavigation
import org.json.JSONObject
import app.plan.PlanInfo
import reporting.ErrorReporter

class MemberPropertyPlanContactPositionFormDataModel(
    context: Context,
) : NewServerRequestDelegate {

    private val logTag: String = "MemberPropertyPlanContactPositionFormDM"
    private var serverRequest: RequestSender = RequestSender()

    private val gson: Gson = Gson()

    private var context: Context? = null
    var delegate: MemberPropertyPlanContactPositionFormDataModelDelegate? = null
    /**
     * Set before sending and reset in both callbacks; while true, further requestData or
     * submitForm calls return without doing anything.
     */
    private var isRequesting: Boolean = false
    init {
        this.context = context
        this.serverRequest.setDelegate(this)
    }
    /**
     * Only the constant's name is sent as the request tag and turned back with valueOf; the
     * constructor string is not stored.
     */
    enum class TAG(tag: String) {
        RequestData("requestData"),
        SubmitForm("submitForm")
    }

    /**
     * A null planID leaves plan_id out of the parameters instead of sending an empty value.
     */
    fun requestData(planID: String?) {
        if (isRequesting) return
        isRequesting = true
        val t = "[$logTag-requestData] <Started> Action:"
        print(t)
        val property = AppConfig.getConfigJson().optJSONObject("property")
        val apiUrls = property?.optJSONObject("apiUrls")
        // Stays null if the config lacks property.apiUrls or the key, and is passed on unchanged
        // to sendRequest.
        val url = apiUrls?.optString("property_plan_control")
        val parameters = Parameters.build {
            if (planID != null) {
                this.append("plan_id", planID)
            }
        }
        val tag = TAG.RequestData
        serverRequest.sendRequest(context, url, parameters, tag.name)
    }

    override fun destroy() {
        super.destroy()
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
    ) {
        // Cleared before dispatching, so the delegate may start a new request from its failure
        // callback.
        isRequesting = false
        scope.launch {
            var redirectApp: AppNavigation? =
                null
            if (redirectTo != null) {
                // Every "[]" is replaced with "{}" so an empty array can be parsed as an empty
                // AppNavigation object; for example "[]" becomes "{}".
                redirectApp = gson.fromJson(
                    redirectTo.replace("[]", "{}"),
                    AppNavigation::class.java
                )
            }
            // valueOf throws IllegalArgumentException if currentTag is not a TAG constant name; a
            // null currentTag gives a null tag.
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectApp, dismissVCOnCancel, serverRequest.currentTag?.let { TAG.valueOf(it) })
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "didSvrReqSuccess - compelete")
        var results: JSONObject? = null
        val data = jsonData.optJSONObject("data")
        if (data != null) {
            val encrypt = data.optString("encrypt")
            // Only the exact string "1" means encrypted; otherwise results is read as a plain JSON
            // object, and if it is missing, results stays null.
            if (encrypt == "1") {
                // result is encrypted
                // need to decrypt it
                try {
                    val encodeStr = data.optString("results")!!
                    results = AppUtils.parseJsonObject4(encodeStr)
                } catch (ex: Exception) {
                    Log.i(logTag, ex.message.toString())
                    ErrorReporter.getInstance().recordException(ex)
                    isRequesting = false
                    scope.launch {

                        // After this failure the method returns, so the success dispatch below
                        // does not run.
                        delegate?.didFailWithError(null, "Unable to decrypt result for plan info", true, null, null,TAG.valueOf(tagName))
                    }
                    return
                }
            } else {
                val obj = data.optJSONObject("results")
                if (obj != null) {
                    results = obj
                }
            }
        }
        isRequesting = false
        scope.launch {
            // Dispatch uses serverRequest.currentTag rather than the tagName argument; a tag
            // matching neither branch notifies nobody.
            when (serverRequest.currentTag) {
                TAG.RequestData.name -> {
                    // If results is null, Gson returns null for a null string, so the delegate
                    // receives didRequestData(null).
                    val planIndo = gson.fromJson(results?.toString(), PlanInfo::class.java)
                    delegate?.didRequestData(planIndo)
                }

                TAG.SubmitForm.name -> {
                    delegate?.let {
                        // The message comes from data, not results, and falls back to "" when data
                        // is absent.
                        val msg: String = data?.optString("msg") ?: ""
                        it.didSubmitForm(msg)
                    }
                }
            }
        }
    }

    /**
     * The form pairs are flattened by AppUtils.buildQueryString into one form_data value, sent
     * with the fixed action contactPositionChange.
     */
    fun submitForm(data: List<Pair<String, String>>) {
        if (isRequesting) return
        isRequesting = true
        val t = "[$logTag-submitForm] // Data: ${AppUtils.buildQueryString(data)}"
        print(t)
        val property = AppConfig.getConfigJson().optJSONObject("property")
        val apiUrls = property?.optJSONObject("apiUrls")
        val url = apiUrls?.optString("property_plan_control_action")
        val parameters = Parameters.build {
            this.append("action", "contactPositionChange")
            this.append("form_data", AppUtils.buildQueryString(data))
        }
        val tag = TAG.SubmitForm
        serverRequest.sendRequest(context, url, parameters, tag.name)
    }
}
