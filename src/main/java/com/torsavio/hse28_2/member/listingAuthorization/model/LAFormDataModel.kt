/*
 * Sends the network requests for the listing-authorization form: loading a form definition or its
 * raw JSON, requesting sample lease info, and submitting form data. Each request method checks and
 * sets the shared `requesting` flag, reads an endpoint from AppConfig's
 * property_agreement.apiUrls, and sends through a RequestSender whose delegate is this object. In
 * didSvrReqSuccess, the request's tag name decides which LAFormDataModelDelegate callback gets the
 * result, and failures go to didFailWithError. Both paths clear `requesting` so the next request
 * can start.
 */
package com.torsavio.hse28_2.member.listingAuthorization.model

import android.content.Context
import android.util.Log
import app.form3.FormResult
import app.search.AppNavigation
import reporting.ErrorReporter
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.decrypt4
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import org.json.JSONObject

class LAFormDataModel(context: Context) : NewServerRequestDelegate {
    /**
     * Only the constant's name travels as the request tag and is matched in didSvrReqSuccess; the
     * string passed to the constructor is not stored.
     */
    enum class TAG(tag: String) {
        RequestData("requestData"),
        SubmitForm("submitForm"),
        ResetForm("resetForm"),
        RequestPackage("requestPackage"),
        RequestRenewPaymentInfo("requestRenewPaymentInfo"),
        FormForward("FormForward"),
        LoadTemplate("loadTemplate"),
        loadForm("loadForm"),
        loadFormJson("loadFormJson"),
        requestFormFormat("requestFormFormat")
    }
    /**
     * submitForm sends the constant names verbatim as the `action` parameter.
     */
    enum class ACTION {
        new_enquiry_sign, edit_enquiry_sign, copy_enquiry_sign,loadForm,second_term_tenancy
    }
    enum class STEP {
        validate_step, type, main_content, preview, finish
    }
    private val logTag = "LAFormDM"
    var context: Context? = context
    var delegate: LAFormDataModelDelegate? = null
    private var requester = RequestSender()
    var currentAction : ACTION? = null
    /**
     * Each request method sets this before sending, and every result path clears it; while it is
     * true, further request calls return without doing anything.
     */
    var requesting = false
    private val gson = Gson()

    init {
        // Routes RequestSender's success and failure callbacks back into this object.
        requester.delegate = this
    }

    fun requestEditEnquirySign(contactID:String?) {
        if (!requesting) {
            requesting = true
            Log.i(logTag, "[requestData]")
            val apiUrl = AppConfig.getConfigJson()?.optJSONObject("property_agreement")?.optJSONObject("apiUrls")?.optString("form_format")
            // Builds form_format/<contactID>/edit_enquiry_sign; the loadForm tag makes the reply
            // arrive as a parsed FormResult in didLoadForm.
            val url = "$apiUrl/${contactID}/edit_enquiry_sign"
            val params = Parameters.build {
            }
            requester.sendRequest(context, url, params, TAG.loadForm.name)
        }
    }
    fun requestEditSignForm(contactID:String?) {
        if (!requesting) {
            requesting = true
            Log.i(logTag, "[requestData]")
            val apiUrl = AppConfig.getConfigJson()?.optJSONObject("property_agreement")?.optJSONObject("apiUrls")?.optString("form_format")
            val url = "$apiUrl/${contactID}/edit_enquiry_sign"
            val params = Parameters.build {
            }
            requester.sendRequest(context, url, params, TAG.loadForm.name)
        }
    }
    override fun destroy() {
        super.destroy()
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        requesting = false
        scope.launch {
            // An empty JSON array in redirectTo is rewritten to an empty object so Gson can map it
            // into an AppNavigation; the tag is recovered by matching the requester's current tag
            // string to a TAG name.
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo?.replace("[]", "{}")?.let { gson.fromJson(it, AppNavigation::class.java) }, dismissVCOnCancel, requester.currentTag?.let { TAG.valueOf(it) })
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "didSvrReqSuccess - compelete")
        // Results are null when "data" is missing or when plain "results" is not an object.
        val results = jsonData.optJSONObject("data")?.let { data ->
            if (data.optString("encrypt") == "1") {
                try {
                    // When `encrypt` is "1", `results` holds an encrypted string that decrypt4
                    // turns into the results value; any exception here is reported and ends the
                    // request as a failure.
                    val encryptedResult = data.optString("results")
                    decrypt4(encryptedResult)
                } catch (ex: Exception) {
                    Log.i(logTag, ex.message.toString())
                    ErrorReporter.getInstance().report(ex)
                    requesting = false
                    scope.launch {
                        delegate?.didFailWithError(null, "Unable to decrypt result for ocr", true, null, null, TAG.valueOf(tagName))
                    }
                    // After a decrypt failure the delegate gets didFailWithError, and the tag
                    // branch below is skipped.
                    return
                }
            } else {
                // Unencrypted replies carry `results` directly as a JSON object.
                data.optJSONObject("results")
            }
        }

        // Every branch clears `requesting`, including unknown tags, so the model is not left
        // locked after a successful reply.
        scope.launch {
            when (tagName) {
                TAG.loadFormJson.name -> {
                    requesting = false
                    delegate?.didLoadFormJson(results)
                }
                TAG.loadForm.name -> {
                    requesting = false
                    val mResults: FormResult? = try {
                        // A null results object gives a null string, which Gson turns into a null
                        // FormResult; malformed JSON is reported and also yields null.
                        gson.fromJson(results?.toString(), FormResult::class.java)
                    } catch (ex: Exception) {
                        ErrorReporter.getInstance().report(ex)
                        ex.printStackTrace()
                        null
                    }
                    delegate?.didLoadForm(mResults)
                }
                TAG.SubmitForm.name -> {
                    requesting = false
                    // Reads `msg` straight from `data`, so submit replies need no `results`
                    // object; a missing message becomes an empty string.
                    delegate?.didSubmit(jsonData.optJSONObject("data")?.optString("msg") ?: "")
                }
                TAG.requestFormFormat.name -> {
                    requesting = false
                    // Both values come from results and are null when results is null.
                    delegate?.didRequestFormFormat(results?.optString("sampleLeaseNote"), results?.optString("sampleLeaseUrl"))
                }
                else -> {
                    requesting = false
                }
            }
        }
    }

    fun requestTermTenancy(contactID:String?,outputJson:Boolean) {
        if (!requesting) {
            requesting = true
            Log.i(logTag, "[requestData]")
            val apiUrl = AppConfig.getConfigJson()?.optJSONObject("property_agreement")?.optJSONObject("apiUrls")?.optString("form_format")
            val url = "$apiUrl/${contactID}/second_term_tenancy"
            val params = Parameters.build {
            }
            // outputJson picks the tag and so the callback: raw JSON via didLoadFormJson, or a
            // parsed FormResult via didLoadForm.
            if(outputJson){
                requester.sendRequest(context, url, params, TAG.loadFormJson.name)
            }else {
                requester.sendRequest(context, url, params, TAG.loadForm.name)
            }

        }
    }
     fun submitForm(action: ACTION?, data: List<Pair<String, String>>) {
        if (!requesting) {
            currentAction = action
            requesting = true
            System.out.print("[$logTag-submitForm] <Started> Action: ${action?.name ?: "nil"} // Data: ${data.buildQueryString()}")
            // A null action fails synchronously, without launching on `scope`, and clears
            // `requesting` first.
            if (action == null) {
                requesting = false
                delegate?.didFailWithError(null, "Empty Action", true, null, null, TAG.SubmitForm)
            } else {
                val apiUrl = AppConfig.getConfigJson()?.optJSONObject("property_agreement")?.optJSONObject("apiUrls")?.optString("form_action")
                val params = Parameters.build {
                    append("action", action.name)
                    // form_data is left out when the list is empty; otherwise buildQueryString
                    // joins the pairs into one parameter value.
                    if (data.size > 0) {
                        append("form_data", data.buildQueryString())
                    }
                }
                requester.sendRequest(context, apiUrl, params, TAG.SubmitForm.name)
            }
        }
    }
    fun requestAgreementForm(agreementBuyRents:String?,agreementLeaseType: String?,isWithAgency:String?) {
        if (!requesting) {
            currentAction = currentAction
            requesting = true
            // Fails only when both agreementBuyRents and agreementLeaseType are null; if either is
            // set, the enquiry_sign_form_format URL is requested with the loadForm tag.
            if (agreementBuyRents==null && agreementLeaseType==null) {
                requesting = false
                delegate?.didFailWithError(null, "Empty Adid", true, null, null, TAG.RequestData)
            } else {
                val apiUrl = AppConfig.getConfigJson()?.optJSONObject("property_agreement")?.optJSONObject("apiUrls")?.optString("enquiry_sign_form_format")
                val params = Parameters.build {
                }
                requester.sendRequest(context, apiUrl, params, TAG.loadForm.name)
            }
        }
    }
}
