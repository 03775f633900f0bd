/*
 * Runs a two-step member deletion: requestEmailVerifyCode posts an empty form to the token-request
 * URL, then deleteMember posts the received code as "token" to the deletion URL read from the app
 * settings. Both calls share one RequestSender and the requesting flag, so a call made while a
 * request is outstanding is dropped. Replies come back through the NewServerRequestDelegate
 * callbacks, which clear the flag and pass the "results" message to MemberDeleteDataModelDelegate
 * on scope, choosing the callback by the sender's current tag.
 */
package com.torsavio.hse28_2.member.Model

import android.content.Context

import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject

import io.ktor.http.ParametersBuilder

import kotlinx.coroutines.launch

import org.json.JSONObject

import reporting.ErrorReporter

class MemberDeleteDataModel(context: Context): NewServerRequestDelegate {
    private var context: Context? = null
    private var tag: String = "MemberDeleteDataModel"
    private val gson = Gson()
    public var delegate: MemberDeleteDataModelDelegate? = null
    /**
     * Set when a request starts and cleared by both callbacks; while it is true, both request
     * methods return without sending.
     */
    public var requesting = false
    val serverRequest = RequestSender()

    init {
        this.context = context
        serverRequest.setDelegate(this)
    }

    public fun deleteMember(emailVerifyCode: String) {
        if (requesting) {
            return
        }
        requesting = true
        val settings = AppConfig.loadSettings()
        val memberSettings = settings.optJSONObject("member")
        val apiUrls = memberSettings?.optJSONObject("apiUrls")
        // Prefer the Android deletion endpoint, otherwise fall back to the Apple one
        var url = if (apiUrls != null) {
            // An empty android_deletion_action selects apple_deletion_action; a missing member or
            // apiUrls object leaves url null, and it is passed to postForm as is.
            if (apiUrls.optString("android_deletion_action").count()>0) {
                apiUrls.optString("android_deletion_action")
            } else {
                apiUrls.optString("apple_deletion_action")
            }
        } else {
            null
        }
        val jsonData = ParametersBuilder().apply {
            this["token"] = emailVerifyCode
        }.build()
        // The tag name given here is what didSvrReqSuccess compares with serverRequest.currentTag.
        serverRequest.postForm(context = this.context, url =  url, postParams = jsonData, TAG.deleteUser.name)
    }

    enum class TAG {
        sendEmailVerifyCode,
        deleteUser

    }

    public fun requestEmailVerifyCode() {
        if (requesting) {
            return
        }
        requesting = true
        val settings = AppConfig.loadSettings()
        val memberSettings = settings.optJSONObject("member")
        val apiUrls = memberSettings?.optJSONObject("apiUrls")
        var url = apiUrls?.optString("request_deletion_token")
        // No form fields are sent; the reply only yields a message for didSendEmailVerifyCode.
        val jsonData = ParametersBuilder().build()
        serverRequest.postForm(context = this.context, url =  url, postParams = jsonData, TAG.sendEmailVerifyCode.name)
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Cleared at once, so a delegate that retries from didFailWithError is not stopped by the
        // guard.
        requesting = false
        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        var result: JSONObject? = null
        try {
            jsonData.optJSONObject("data")?.apply {
                // When data.encrypt is "1", results arrives as a string that parseJsonObject turns
                // into an object; otherwise it is read as an object. A missing data object leaves
                // result null, and the delegate then gets an empty message.
                if (optString("encrypt") == "1") {
                    result = optString("results").parseJsonObject()
                } else {
                    result = optJSONObject("results")
                }
            }
            scope.launch {
                requesting = false
                // Branches on the sender's current tag, not on tagName; an unknown tag is reported
                // as a fatal failure.
                when (serverRequest?.currentTag) {
                    TAG.sendEmailVerifyCode.name -> {
                        delegate?.didSendEmailVerifyCode(result?.optString("msg") ?: "")
                    }
                    TAG.deleteUser.name -> {
                        // optInt gives 0 when success is absent; only a null result gives null.
                        delegate?.didDeleteMember(result?.optString("msg") ?: "", result?.optInt("success"))
                    }
                    else -> {
                        delegate?.didFailWithError(null, "Unable action for member delete", true, null, null)
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception while unwrapping results, such as a failed parseJsonObject, ends the
            // request with a fatal error.
            e.printStackTrace()
            ErrorReporter.getInstance().recordException(e)
            requesting = false
            scope.launch {
                delegate?.didFailWithError(null, "Unable to decrypt result for new property menu", true, null, null)
            }
            return
        }
    }

}
