/*
 * Submits the additional-term form to an endpoint taken from AppConfig and reports the outcome to
 * a delegate. submitForm builds the action and form_data parameters and hands them to
 * RequestSender. RequestSender calls back into didSvrReqSuccess or didSvrReqFailWithError, because
 * init registers this object as its delegate. Those callbacks clear isSubmitting and make any
 * delegate call inside a coroutine launched on scope.
 */
package com.torsavio.hse28_2.propertyagreement.model

import android.content.Context
import android.util.Log
import app.search.AppNavigation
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

class AgreementSubTermFormDataModel(
    context: Context,
) : NewServerRequestDelegate {
    val logTag = "AgreementSubTermFormDM"

    /**
     * Guards against overlapping submissions: a call made while a request is in flight returns
     * silently. It is reset on the empty-action, failure and success paths.
     */
    var isSubmitting = false
    var serverRequest = RequestSender()

    var context: Context? = context

    var delegate: AgreementSubTermFormDataModelDelegate? = null
    val gson = Gson()

    var action: AgreementSubTermFormDataModel.ACTION? = null

    enum class ACTION() {
        editAddiontionalTermForm,
        newAddiontionalTermForm,
    }

    init {
        serverRequest.setDelegate(this)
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
        isSubmitting = false
        this.scope.launch {
            // Turning [] into {} lets an empty JSON array such as "[]" parse as an empty
            // AppNavigation object rather than making Gson throw. A null redirectTo gives a null
            // navigation.
            val jsonString = redirectTo?.replace("[]", "{}")
            val redirectToI = jsonString?.let { gson.fromJson(it, AppNavigation::class.java) }
            delegate?.didFailWithError(
                errorCode,
                errorMsg,
                fatal,
                redirectToI,
                dismissVCOnCancel,
                serverRequest.currentTag?.let { TAG.valueOf(it) }
            )
        }
    }

    override fun didSvrReqSuccess(
        jsonData: JSONObject,
        tagName: String,
    ) {
        Log.i(logTag, "didSvrReqSuccess - compelete")

        val data = jsonData.optJSONObject("data")
        if (data != null) {
            // With encrypt "1", results is read as a string and passed through parseJsonObject4,
            // and an exception there ends processing below. Otherwise results is read as a plain
            // JSON object.
            if (data.optString("encrypt") == "1") {
                try {
                    val dataResult = data.optString("results")
                    dataResult.parseJsonObject4()
                } catch (e: Exception) {
                    Log.i(logTag, e.message.toString())
                    ErrorReporter.getInstance().recordException(e)
                    isSubmitting = false
                    // A decode failure reports a fatal error and ends processing, so the delegate
                    // does not also get didSubmit.
                    this.scope.launch {
                        delegate?.didFailWithError(
                            null,
                            "Unable to decrypt result for ocr",
                            true,
                            null,
                            null,
                            TAG.valueOf(tagName)
                        )
                    }
                    return
                }
            } else {
                data.optJSONObject("results")
            }
        }

        this.scope.launch {
            // Matched against the tagName given in submitForm, and any other tag only clears
            // isSubmitting. For SubmitForm, a missing data object or msg hands the delegate an
            // empty string.
            when (tagName) {
                "SubmitForm" -> {
                    isSubmitting = false
                    delegate?.didSubmit(jsonData.optJSONObject("data")?.optString("msg") ?: "")
                }

                else -> {
                    isSubmitting = false
                }
            }
        }
    }

    /**
     * valueOf matches the constant name SubmitForm, not the "submitForm" argument, so tag names
     * given to RequestSender must use the constant's spelling.
     */
    enum class TAG(tag: String) {
        SubmitForm("submitForm")
    }

    fun submitForm(
        action: AgreementSubTermFormDataModel.ACTION?,
        data: List<Pair<String, String>>,
    ) {
        if (isSubmitting) return
        this.action = action
        isSubmitting = true
        print("[${logTag}-submitForm] <Started> Action: ${action?.name ?: "nil"} // Data: ${data.buildQueryString()}")
        // A null action fails at once, before any request, with a fatal error tagged SubmitForm.
        // This delegate call runs directly on the caller rather than being launched on scope.
        if (action == null) {
            isSubmitting = false
            delegate?.didFailWithError(
                null, "Empty Action", true, null, null, TAG.SubmitForm
            )
            return
        }

        val urlApi =
            AppConfig.getConfig().optJSONObject("property_agreement")?.optJSONObject("apiUrls")
                ?.optString("form_action")
        // Example: newAddiontionalTermForm with two pairs sends action=newAddiontionalTermForm
        // plus form_data built by buildQueryString. An empty list leaves out form_data entirely.
        val parameters = Parameters.build {
            append("action", action.name)
            if (data.count() > 0) {
                append("form_data", data.buildQueryString())
            }
        }
        serverRequest.sendRequest(
            context = context,
            urlStr = urlApi,
            data = parameters,
            tagName = "SubmitForm",
        )
    }
}
