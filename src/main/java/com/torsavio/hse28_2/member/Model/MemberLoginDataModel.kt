/*
 * Sends member login requests and reports their outcome to a MemberLoginDataModelDelegate. Each
 * entry point reads its URL from the member.apiUrls settings, sets the shared requesting flag and
 * sends through one FileDownloader with shouldDecrypt true and an ACTION tag; any call made while
 * requesting is set returns at once. The ServerRequestDelegate callbacks run on the main
 * dispatcher, branch on the downloader's current tag, clear the flag and pass the message to the
 * delegate, together with a Gson-parsed LoginStatus for status checks.
 */
package com.torsavio.hse28_2.member.Model

import android.content.Context

import com.beust.klaxon.JsonObject
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import com.torsavio.hse28_2.basic.model.ServerRequestDelegate
import com.torsavio.hse28_2.basic.model.jsonValueAsString

import io.ktor.http.Parameters
import io.ktor.http.ParametersBuilder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.login.LoginStatus

class MemberLoginDataModel(context: Context): ServerRequestDelegate {
    private var context: Context? = null
    private val tag: String = "MemberDM"
    private val gson = Gson()
    /**
     * One downloader serves every action, so its currentTag shows which reply has arrived.
     */
    private var request: ServerRequest = ServerRequest()

    public var delegate: MemberLoginDataModelDelegate? = null
    var requesting = false

    init {
        this.context = context
        request.setDelegate(this)
    }

    public fun requestLoginStatus() {
        if (requesting) {
            return
        }
        requesting = true
        println("[${tag}-getLoginStatus] <Started>")
        val settings = AppConfig.loadSettings()
        val memberSettings = settings.optJSONObject("member")
        val apiUrls = memberSettings?.optJSONObject("apiUrls")
        // Uses the same login URL as login(), but sends no form fields and the GetLoginStatus tag
        // instead.
        val url = apiUrls?.optString("login")
        request.send(context = this.context, url =  url, postParams = Parameters.Empty, action = ACTION.GetLoginStatus.tag, shouldDecrypt = true)
    }

    public fun login(loginID: String, password: String, captchaCode: String, isCheckedToShortName: Boolean) {
        if (requesting) {
            return
        }
        requesting = true
        println("[${tag}-getInfo] <Started>")
        val settings = AppConfig.loadSettings()
        val memberSettings = settings.optJSONObject("member")
        val apiUrls = memberSettings?.optJSONObject("apiUrls")
        val url = apiUrls?.optString("login")
        val jsonData = ParametersBuilder().apply {
            this["action"] = ACTION.Login.tag
            this["username"] = loginID
            this["password"] = password
            // The captcha field is sent only when it is non-empty, and login_by_name only when the
            // short-name option is checked.
            if (captchaCode.count()>0)
                this["login_verifycode"] = captchaCode
            if (isCheckedToShortName)
                this["login_by_name"] = "1"
        }.build()
        request.send(context = this.context, url =  url, postParams = jsonData, action = ACTION.Login.tag, shouldDecrypt = true)
    }



    public fun loginWithCode(code: String, action: ACTION) {
        if (requesting) {
            return
        }
        requesting = true
        println("[${tag}-getInfo] <Started>")
        val settings = AppConfig.loadSettings()
        val memberSettings = settings.optJSONObject("member")
        val apiUrls = memberSettings?.optJSONObject("apiUrls")
        // The ACTION tag is also the apiUrls key, so GoogleLogin reads login_google and
        // FacebookLogin reads login_facebook; passing Login uses the same URL as login().
        val url = apiUrls?.optString(action.tag)

        val jsonData = ParametersBuilder().apply {
            this["code"] = code
        }.build()
        request.send(context = this.context, url =  url, postParams = jsonData, action = action.tag, shouldDecrypt = true)
    }

    /**
     * Each tag names the action passed to send and, in loginWithCode, the settings key for the
     * URL.
     */
    enum class ACTION(val tag: String) {
        Login("login"),
        GoogleLogin("login_google"),
        FacebookLogin("login_facebook"),
        GetLoginStatus("getLoginStatus")
    }
    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        // Cleared before the main-thread dispatch, so a retry made from the delegate is accepted.
        requesting = false
        CoroutineScope(Dispatchers.Main).launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JsonObject) {
        println("[${tag}-${request.currentTag ?: ""}] <Completed>")
        CoroutineScope(Dispatchers.Main).launch {
            // Only the listed tags clear requesting and call the delegate; a reply with any other
            // tag produces no callback.
            when (request.currentTag) {
                ACTION.Login.tag, ACTION.FacebookLogin.tag, ACTION.GoogleLogin.tag -> {
                    requesting = false
                    val data = jsonData.obj("data")
                    // msg comes from the data object, while result is read from the top level of
                    // the reply.
                    delegate?.didLogin(data?.jsonValueAsString("msg"), jsonData.jsonValueAsString("result"))
                }
                ACTION.GetLoginStatus.tag -> {
                    requesting = false
                    val data = jsonData.obj("data")
                    val result = data?.obj("results")
                    // Unless both data and results are present, json stays null, and Gson returns
                    // null for null input, so the delegate then gets a null status.
                    val json = if (data!=null && result!=null) result.toJsonString(prettyPrint = false, canonical = false) else null
                    val loginStatus = gson.fromJson(json, LoginStatus::class.java)
                    delegate?.didGetLoginStatus(data?.jsonValueAsString("msg"), loginStatus)
                }
            }

        }
    }

}
