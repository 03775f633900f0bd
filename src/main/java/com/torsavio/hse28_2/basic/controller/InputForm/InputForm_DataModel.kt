/*
 * Sends an input-form submission (complaint, message or enquiry) to an endpoint looked up in
 * AppConfig's JSON and reports the outcome to a delegate. submitForm validates its inputs, picks
 * the endpoint for the action and application pair, and packs the id, the caller's pairs, the
 * action tag and an optional token into Parameters for FileDownloader (imported as ServerRequest).
 * The class implements ServerRequestDelegate and registers itself in init, so results come back
 * through didSvrReqSuccess and didSvrReqFailWithError. The submitting flag is set when a
 * submission starts and is cleared on each validation return and in both callbacks.
 */
package com.torsavio.hse28_2.basic.controller.InputForm

import android.content.Context
import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import com.torsavio.hse28_2.basic.model.ServerRequestDelegate
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.jsonValueAsString
import io.ktor.http.Parameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InputForm_DataModel(context: Context?) : ServerRequestDelegate {
    /**
     * While true, submitForm returns at once with no delegate callback.
     */
    private var submitting: Boolean = false
    val logTag = "InputFormDM"
    var delegate: InputForm_DataModelDelegate? = null
    private val requestManager = ServerRequest()
    private var context: Context? = context

    /**
     * The tag is sent as the top-level "action" parameter.
     */
    enum class ACTION(val tag: String) {
        Complaint("newcomplaint"),
        Message("newmessage"),
        MessageComplaint("commentcomplaint"),
        EnquiryServiceApartme("submitEnquiryForm"),
    }
    /**
     * The tag goes into the form data only for Complaint and for MessageComplaint with Furniture
     * or property; SyroLio also changes the id key to apartment_id.
     */
    enum class APPLICATION(val tag: String) {
        Furniture("furniture"),
        SyroLio("SyroLio"),
        property("property"),
        newProperty("newProperty"),
    }

    init {
        requestManager.setDelegate(this)
    }

    fun submitForm(action: ACTION?, adid: String, application: APPLICATION?, data: List<Pair<String,String>>, turnsliteToken: String?) {
        if(submitting) return
        submitting = true
        print("[$logTag-submitForm]")
        // Validation failures reach the delegate synchronously on the caller's thread, unlike
        // server results, and are always marked fatal.
        if (action == null) {
            submitting = false
            delegate?.didFailSubmitWithError(null, "Empty Action", true, null, null)
            return
        }
        // Only the exact empty string is rejected; a blank value such as " " passes.
        if (adid == "") {
            submitting = false
            delegate?.didFailSubmitWithError(null, "Empty Adid", true, null, null)
            return
        }
        if (application == null) {
            submitting = false
            delegate?.didFailSubmitWithError(null, "Empty Application", true, null, null)
            return
        }

        // If the config JSON is missing, or the action and application pair has no branch below
        // (for example Message with newProperty), endPoint stays null and is still passed to
        // sendRequest.
        var endPoint: String? = null
        var list: MutableList<Pair<String,String>> = mutableListOf()

        when (action) {
            ACTION.Complaint -> {
                endPoint = AppConfig.getConfigJson()?.optString("base_action")
                list.add(Pair("application", application.tag))
            }
            ACTION.Message -> {
                // SyroLio messages use the "detaildoaction" key under "service-apartment", and no
                // "application" pair is added for Message.
                endPoint = when (application) {
                    APPLICATION.Furniture -> {
                        AppConfig.getConfigJson()?.optJSONObject("furniture")?.optJSONObject("apiUrls")?.optString("msg")
                    }
                    APPLICATION.property -> {
                        AppConfig.getConfigJson()?.optJSONObject("property")?.optJSONObject("apiUrls")?.optString("msg")
                    }
                    APPLICATION.SyroLio -> {
                        AppConfig.getConfigJson()?.optJSONObject("service-apartment")?.optJSONObject("apiUrls")?.optString("detaildoaction")
                    }
                    else -> null
                }
            }
            ACTION.MessageComplaint -> {
                endPoint = when (application) {
                    APPLICATION.Furniture -> {
                        val m = AppConfig.getConfigJson()?.optJSONObject("furniture")?.optJSONObject("apiUrls")?.optString("msg")
                        list.add(Pair("application", application.tag))
                        m
                    }
                    APPLICATION.property -> {
                        val m = AppConfig.getConfigJson()?.optJSONObject("property")?.optJSONObject("apiUrls")?.optString("msg")
                        list.add(Pair("application", application.tag))
                        m
                    }
                    else -> null
                }
            }
            ACTION.EnquiryServiceApartme -> {
                // The key here is "doaction_detail", not the "detaildoaction" used for SyroLio
                // messages.
                endPoint = AppConfig.getConfigJson()?.optJSONObject("service-apartment")?.optJSONObject("apiUrls")?.optString("doaction_detail")
            }
        }
        // For example, adid "42" becomes ("apartment_id","42") for SyroLio and ("adid","42") for
        // any other application.
        if(application == APPLICATION.SyroLio) {
            list.add(Pair("apartment_id", adid))
        } else {
            list.add(Pair("adid", adid))
        }
        // The caller's pairs come after the application and id pairs; duplicate keys are kept as
        // given.
        list.addAll(data)
        // The form fields travel as one query-string value under "form_data", beside the top-level
        // action and token; for example, Complaint for property with adid "7" and data
        // [("name","A")] builds form_data from
        // [("application","property"),("adid","7"),("name","A")].
        val urlParameters = Parameters.build {
            append("action", action.tag)
            if (turnsliteToken != null) {
                append("token", turnsliteToken)
            }
            append("form_data", buildQueryString(list))
        }

        requestManager.sendRequest(context, endPoint, urlParameters, "")
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        submitting = false
        // The flag is cleared on the calling thread, then the delegate is called on the main
        // dispatcher, where views can be updated.
        CoroutineScope(Dispatchers.Main).launch {
            delegate?.didFailSubmitWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    /**
     * The result stays null unless a "data" object exists and jsonValueAsString gives a value for
     * its "msg".
     */
    override fun didSvrReqSuccess(jsonData: JsonObject) {
        val jData = jsonData.obj("data")
        var result: String? = null
        if (jData != null) {
            jsonValueAsString(jData, "msg")?.let {
                result = it
            }
        }

        // Clearing the flag before posting lets the delegate start another submission from inside
        // its callback.
        submitting = false
        CoroutineScope(Dispatchers.Main).launch {
            delegate?.didSubmitInputForm(result)
        }
    }

}
