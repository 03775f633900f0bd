/*
 * Submits an enquiry form to the company action endpoint and reports the server's message or an
 * error to a delegate. submitForm sends through a RequestSender that calls back into this object.
 * The loading flag blocks a second submission and is cleared on every callback path. On success,
 * an encrypted payload is decoded first, and a decode error ends in a failure callback. Otherwise
 * the message is read from the data object and dispatched through scope.launch.
 */
package com.torsavio.hse28_2.agencycompany.model

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import org.json.JSONObject
import reporting.ErrorReporter

class EntrustPropertyFormDataModel(context: Context): NewServerRequestDelegate {
    val logTag = "AgencyCompanyFormDM"
    var delegate: EntrustPropertyFormDataModelDelegate? = null
    var loading = false
    var request = RequestSender()
    val gson = Gson()
    private var context: Context? = context

    /**
     * toString on an entry returns its name, "SubmitForm", not the constructor argument. That name
     * is used both as the request tag and as the key matched in didSvrReqSuccess.
     */
    enum class TAG(tag: String){
        SubmitForm("submitForm")
    }

    init {
        request.delegate = this
    }

    fun submitForm(data : List<Pair<String, String>>){
        // While a request is pending, further calls are dropped and the delegate is not told.
        if(!loading) {
            loading = true

            val companyActionUrl =
                    AppConfig.getConfig().optJSONObject("property")
                            ?.optJSONObject("apiUrls")
                            ?.optString("agent_company_action")

            val params = Parameters.build {
                this.append("action", "submitEnquiryForm")
                if (data.count() > 0) {
                    // The joined string is sent without URL encoding here. An empty list leaves
                    // form_data out.
                    this.append("form_data", buildQueryString(data))
                }
            }

            request.sendRequest(context, companyActionUrl, params, TAG.SubmitForm.toString())
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "didSvrReqSuccess - compelete")

        jsonData.optJSONObject("data")?.let{ data ->
            if(data.optString("encrypt") == "1"){
                // Only the decode step is inside this try, so an error in the dispatch below is
                // not caught here.
                try {
                    val jsonString = data.optString("results")
                    parseJsonObject4(jsonString)
                }catch (e: Exception){
                    Log.i(logTag, e.message.toString())
                    ErrorReporter.getInstance().report(e)
                    // A decode failure reports an error and skips the when block below.
                    loading = false
                    scope.launch {
                        delegate?.didFailWithError(null, "Unable to decrypt result for ocr", true, null, null)
                    }
                    return
                }
            }else{
                data.optJSONObject("results")
            }
        }

        scope.launch {
            when(tagName){
                TAG.SubmitForm.toString() -> {
                    loading = false
                    delegate?.let {
                        // Falls back to an empty string when the response has no data object.
                        // optString already gives "" when msg is missing.
                        val msg = jsonData.optJSONObject("data")?.optString("msg") ?: ""
                        it.didSubmit(msg)
                    }
                }
                else -> {
                    // Any other tag only clears the loading flag, and the delegate hears nothing.
                    loading = false
                }
            }
        }
    }


    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String , fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        // Clearing loading here lets submitForm accept a new submission after an error.
        loading = false
        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    override fun destroy() {
        super.destroy()

    }
}
