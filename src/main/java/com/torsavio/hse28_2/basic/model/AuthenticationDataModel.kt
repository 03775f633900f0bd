/*
 * Requests a captcha refresh from the server and passes the outcome to an
 * AuthenticationDataModelDelegate. requestCaptchaRefresh builds a URL from the base_action setting
 * plus optional mode and visible query values, then hands it to a RequestSender. The init block
 * registers this object as that sender's delegate, so replies arrive through didSvrReqSuccess or
 * didSvrReqFailWithError. A loading flag shared by the three methods drops new requests until one
 * of the callbacks clears it.
 */
package com.torsavio.hse28_2.basic.model

import android.content.Context
import com.google.gson.Gson
import dispatchers.CoroutineDispatchers
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import org.json.JSONObject

class AuthenticationDataModel(val context: Context) : NewServerRequestDelegate {
    var delegate: AuthenticationDataModelDelegate? = null
    /**
     * Set when a request starts and cleared in both callbacks, so a call made while one is in
     * flight is ignored, not queued.
     */
    private var loading: Boolean = false
    private var tag = "AuthenticationDataModel"
    val serverRequest: RequestSender = RequestSender()
    init {
        serverRequest.setDelegate(this)
    }

    /**
     * The tag name travels with the request so didSvrReqSuccess can tell which action the response
     * answers.
     */
    enum class TAG {
        CloudflareTurnstile
    }

    val gson = Gson()

    fun requestCaptchaRefresh(mode: String?, visible: String?) {
        if (!loading) {
            loading = true
            println("[$tag-getStatus] <Started>")
            // The action is joined after a question mark, and values are appended as given, so
            // mode "1" with no visible gives base?action=refreshCaptchaT&mode=1; optString yields
            // an empty base if the setting is absent.
            val baseAction = AppConfig.loadSettings().optString("base_action")
            val actionBuilder = StringBuilder(baseAction + "?action=refreshCaptchaT")
            if (!mode.isNullOrEmpty()) {
                actionBuilder.append("&mode=$mode")
            }
            if (!visible.isNullOrEmpty()) {
                actionBuilder.append("&visible=$visible")
            }
            // No form fields are sent; all input travels in the URL query.
            val data = Parameters.build {
            }
            val serverUrl = actionBuilder.toString()
            serverRequest.send(
                context,
                serverUrl,
                data,
                TAG.CloudflareTurnstile.name,
                dispatcher = CoroutineDispatchers.IoDispatcher
            )
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        try {
            loading = false
            val data = jsonData.optJSONObject("data")
            if (data != null) {
                // An encrypt flag of "1" means results is a string to parse, and a parse exception
                // lands in the catch below, which reports a decryption failure instead of any
                // result.
                if (data.optString("encrypt") == "1") {
                    val results = data.optString("results")
                    // The parsed result is not used here
                    results.parseJsonObject4()
                } else {
                    data.optJSONObject("results")
                }
            }

            scope.launch {
                // The delegate always receives data.results read as a string, encrypted or not;
                // when results is an object, optString gives its JSON text. Any tag other than
                // CloudflareTurnstile is reported as a fatal error.
                if (tagName == TAG.CloudflareTurnstile.name) {
                    delegate?.didCloudflareTurnstile(
                        jsonData.optJSONObject("data")?.optString(
                            "results"
                        )
                    )
                } else {
                    delegate?.didFailWithError(
                        null,
                        "Unable action for Authentication", true, null, null,
                        tagName
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            context?.reportException(e)
            scope.launch {
                delegate?.didFailWithError(
                    null, "Unable to decrypt result for Authentication",
                    true, null, null, tagName
                )
            }
        }
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {

        // This callback gets no tag, so the delegate is given serverRequest.currentTag instead.
        loading = false

        scope.launch {
            delegate?.didFailWithError(
                errorCode,
                errorMsg,
                fatal,
                redirectTo,
                dismissVCOnCancel,
                serverRequest.currentTag
            )
        }
    }

}
