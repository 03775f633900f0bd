/*
 * Sends a form to the webadmin action URL taken from AppConfig settings and turns the reply into
 * calls on a WebadminMessageDataModelDelegate. sendRemoteMessage posts the action field plus the
 * caller's pairs through a RequestSender whose delegate is this object. The sender then calls
 * didSvrReqSuccess or didSvrReqFailWithError. On success the data object is decrypted when flagged
 * and dispatched by the sender's currentTag. Every delegate call runs inside scope.launch.
 * requestInFlight drops any second send until a reply clears it.
 */
package com.torsavio.hse28_2.basic.model

import android.content.Context
import com.google.gson.Gson
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import org.json.JSONObject

class WebadminMessageDataModel(context: Context) : NewServerRequestDelegate {
    enum class TAG { get_token_remote_webadmin_message, set_remote_webadmin_message };

    private var context: Context? = null
    var delegate: WebadminMessageDataModelDelegate? = null
    /**
     * Set by sendRemoteMessage and cleared in each callback path.
     */
    var requestInFlight: Boolean = false
    private var logTag = "WebadminMessageDataModel"
    val serverRequest: RequestSender = RequestSender()
    private val gson: Gson = Gson()

    init {
        this.context = context
        serverRequest.delegate = this
    }

    fun sendRemoteMessage(data: List<Pair<String, String>>) {
        // A call made while a request is pending returns without sending and gets no callback.
        if (!requestInFlight) requestInFlight = true else return
        val url = AppConfig.settings.optString("webadmin_action")
        // The action field is appended first and the caller's pairs after it, so a pair keyed
        // "action" adds a second value instead of replacing the first.
        val params: Parameters = Parameters.build {
            append("action", "set_remote_webadmin_message")
            data.forEach {
                append(it.first, it.second)
            }
        }
        // The tag name travels with the request so the reply can be routed through
        // serverRequest.currentTag.
        serverRequest.sendForm(context, url, params, TAG.set_remote_webadmin_message.name)
    }

    override fun destroy() {
        super.destroy()
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        requestInFlight = false
        scope.launch {
            // Failures are passed on with the fixed code "3" in place of the incoming errorCode.
            delegate?.didFailWithError("3", errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        try {
            val json = jsonData
            val dataDict = json.optJSONObject("data")
            // When data.encrypt is "1", data.results is a string that AppUtils.parseJsonObject4
            // turns into the object used below. Otherwise data itself is used.
            val decrypted: JSONObject? = if (dataDict != null && dataDict.optString("encrypt") == "1") {
                AppUtils.parseJsonObject4(dataDict.optString("results"))
            } else {
                dataDict
            }
            val results = decrypted
            scope.launch {
                requestInFlight = false
                // Routing reads the sender's currentTag, not the tagName parameter.
                when (serverRequest.currentTag) {
                    TAG.get_token_remote_webadmin_message.name -> {
                        requestInFlight = false
                        // A missing field at any step yields an empty captcha string rather than
                        // null.
                        delegate?.didGetTokenRemoteWebadminMessage((results?.optString("results") ?: "").let {
                            // Long values are encrypted payloads; short ones mean the results are plain JSON
                            if (it.length > 30) {
                                AppUtils.parseJsonObject4(it)?.optString("captcha_text") ?: ""
                            } else {
                                // Here results is read as a nested object. If it is a plain string
                                // instead, optJSONObject yields null.
                                results?.optJSONObject("results")?.optString("captcha_text") ?: ""
                            }
                        })
                    }
                    TAG.set_remote_webadmin_message.name -> {
                        requestInFlight = false
                        delegate?.didSetRemoteWebadminMessage((results?.optString("msg")))
                    }
                    else -> {
                        requestInFlight = false
                        // Any other tag is reported as a fatal error.
                        delegate?.didFailWithError(null, "Unable action", true, null, null)
                    }
                }
            }

        } catch (ex: Exception) {
            // Only the parsing before scope.launch is covered here. An exception thrown inside the
            // launched block is not caught by this handler.
            ex.printStackTrace()
            context?.let { AppUtils.reportException(it,ex) }
            requestInFlight = false
            scope.launch {
                delegate?.didFailWithError(null, "Unable to decrypt result", true, null, null)
            }
        }
    }
}
