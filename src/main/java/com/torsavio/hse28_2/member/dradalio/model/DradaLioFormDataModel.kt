/*
 * Loads the transaction form definition and submits filled-in form data through a RequestSender,
 * then reports the outcome to a delegate. requestForm and submitForm send requests labelled with a
 * TAG name. The sender calls back didSvrReqSuccess or didSvrReqFailWithError, and these read
 * serverRequest.currentTag to choose a branch. A successful reply has its data.results unwrapped,
 * decrypted when data.encrypt is "1", parsed into FormInfo with a lazily built Gson, and passed on
 * inside scope.launch. The submitting flag is set before a request and cleared on every callback
 * path, and submitForm ignores calls while it is set.
 */
package com.torsavio.hse28_2.member.dradalio.model

import android.content.Context
import android.util.Log
import app.form.FormInfo
import app.search.AppNavigation
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import reporting.ErrorReporter
import io.ktor.http.Parameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class DradaLioFormDataModel(context: Context) : NewServerRequestDelegate {
    private val logTag = "DradaLioFormDM"
    /**
     * init makes this model the sender's delegate, so replies come back to the two overrides
     * below.
     */
    private val serverRequest = RequestSender()

    /**
     * Gson is built on first use and then shared by redirect parsing and result parsing.
     */
    private val gsonHolder = lazy { createGson() }

    /**
     * Prevents duplicate submits. requestForm, submitForm and setSubmitting set it, and every
     * success, failure and decrypt-error path clears it.
     */
    private var submitting = false

    private var context: Context? = context

    private fun getGson(): Gson = gsonHolder.value

    private var delegate : DradaLioFormDataModelDelegate? = null

    private companion object {
        private fun createGson(): Gson = Gson()
    }

    init {
        serverRequest.setDelegate(this)
    }

    override fun destroy() {
        super.destroy()
    }

    fun getDelegate(): DradaLioFormDataModelDelegate? {
        return delegate
    }

    fun getServerRequest(): RequestSender {
        return serverRequest
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        submitting = false
        var appNavigation: AppNavigation? = null
        if (redirectTo != null) {
            // Every "[]" becomes "{}" before parsing, so a redirect of "[]" parses as an empty
            // object, giving an AppNavigation with unset fields.
            appNavigation = redirectTo.replace("[]", "{}")?.let { getGson().fromJson(it, AppNavigation::class.java) }
        }
        // The delegate is notified from a coroutine in scope rather than on the calling thread.
        scope.launch {
            delegate?.didFailWithError(
                errorCode,
                errorMsg,
                fatal,
                appNavigation,
                dismissVCOnCancel
            )
        }

    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, (serverRequest.currentTag ?: "") + "] <Completed>")
        var result: JSONObject? = null
        val data = jsonData.optJSONObject("data")
        if (data != null) {
            val encrypt = data.optString("encrypt")
            // Only the exact string "1" marks an encrypted result. In that case results is read as
            // a string and passed to parseJsonObject4; otherwise it is read as a nested JSON
            // object.
            if (encrypt == "1") {
                try {
                    result = data
                        .optString("results").parseJsonObject4()
                } catch (e: Exception) {
                    Log.i(logTag, e.message.toString())
                    ErrorReporter.getInstance().report(e)
                    submitting = false
                    scope.launch {
                        delegate?.didFailWithError(
                            null,
                            "Unable to decrypt result for trans news",
                            true,
                            null,
                            null
                        )
                    }
                    // Returning here keeps the tag branches from running on a payload that failed
                    // to decode.
                    return
                }

            } else {
                data.optJSONObject("results")?.let {
                    result = it
                }
            }
        }
        // If data or results is missing, result stays null and tmp is the text "null".
        val tmp = result.toString()
        Log.i(logTag, "tmp -  $tmp")

        scope.launch {
            try {
                // The branch is chosen from currentTag as it stands when the coroutine runs; the
                // tagName argument is not used.
                when (serverRequest.currentTag) {
                    TAG.requestData.name -> {
                        submitting = false
                        // When result is null, Gson returns null, model!! then throws, and the
                        // catch below reports a fatal failure.
                        val model = getGson().fromJson(
                            result?.toString(),
                            FormInfo::class.java
                        )
                        delegate?.didGetFormData(model!!)
                    }
                    TAG.requestDataInclubPropertyInfo.name-> {
                        submitting = false
                        val model = getGson().fromJson(
                            result?.toString(),
                            FormInfo::class.java
                        )
                        // true tells the delegate that this form was requested with an ad ID.
                        delegate?.didGetFormData(model!!, true)
                    }
                    // The edit branch clears the flag but does not notify the delegate.
                    TAG.edit.name -> {
                        submitting = false

                    }
                    TAG.submit.name -> {
                        submitting = false
                        delegate?.didSubmit()
                    }
                    else -> {
                        submitting = false
                        delegate?.didFailWithError(
                            null,
                            "Unable action for DradaLioForm",
                            true,
                            null,
                            null
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                submitting = false
                delegate?.didFailWithError(
                    null,
                    "Unable action for  DradaLioForm",
                    true,
                    null,
                    null
                )
            }
        }
    }

    override val scope: CoroutineScope
        get() = super.scope

    /**
     * tag is a plain constructor parameter and is not stored; the code compares against name,
     * which equals that string for every constant.
     */
    enum class TAG(tag: String) {
        requestData("requestData"),
        requestDataInclubPropertyInfo("requestDataInclubPropertyInfo"),
        submit("submit"),
        edit("edit")
    }

    /**
     * The constant's name is sent as the action parameter of a submit.
     */
    enum class ACTION {
        submit_transaction_news
    }

    fun requestForm(adId: String?) {
        val configProperties = AppConfig.getSettings().optJSONObject("member")
        val apiUrls = configProperties?.optJSONObject("apiUrls")
        // If member or apiUrls is missing, endPoint is null; if only the key is missing, optString
        // gives an empty string.
        val endPoint = apiUrls?.optString("transaction_submit_form")
        val temp = Parameters.build {
            // With an ad ID the request carries from_adid and uses the
            // requestDataInclubPropertyInfo tag; without one it sends no parameters and uses
            // requestData.
            if (adId != null) {
                append("from_adid", adId)
            }
        }
        // This method does not check the flag, but setting it makes any submitForm call ignored
        // until the reply arrives.
        submitting = true
        if (adId == null)
            serverRequest.sendRequest(context, endPoint, temp, TAG.requestData.name)
        else
            serverRequest.sendRequest(context, endPoint, temp, TAG.requestDataInclubPropertyInfo.name)
    }

    fun setDelegate(delegate: DradaLioFormDataModelDelegate?) {
        this.delegate = delegate
    }

    fun setSubmitting(submitting: Boolean) {
        this.submitting = submitting
    }

    fun submitForm(action: ACTION?, data: List<kotlin.Pair<String, String>>) {
        if (!submitting) {
            submitting = true
            Log.i(logTag, "[" + TAG.requestData.name + "]")
            // A null action clears the flag and reports a fatal "Empty Action" failure at once,
            // not through scope.
            if (action == null) {
                submitting = false
                delegate?.didFailWithError(null, "Empty Action", true, null, null)
                return
            }

            val configProperties = AppConfig.getSettings().optJSONObject("member")
            val apiUrls = configProperties?.optJSONObject("apiUrls")
            val endPoint = apiUrls?.optString("transaction_submit_form_submit")

            val temp = Parameters.build {
                append("action", action.name)
                // All pairs are packed into the single form_data value by buildQueryString.
                append("form_data", data.buildQueryString())
            }
            serverRequest.sendRequest(context, endPoint, temp, TAG.submit.name)
        }
    }
}
