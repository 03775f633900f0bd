/*
 * Fetches and edits a member's profile over HTTP and reports the results back through a
 * MemberProfileDataModelDelegate. Each request method reads its endpoint URL from the AppConfig
 * settings and sends through a shared request manager with a string tag. This class is registered
 * as that manager's delegate, so it receives the reply. Replies are routed by the manager's last
 * request tag and forwarded to the delegate on the main thread. A single loading flag blocks new
 * requests until the current one succeeds or fails.
 */
package com.torsavio.hse28_2.member.Model

import android.content.Context
import android.util.Log
import com.beust.klaxon.JsonObject
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import com.torsavio.hse28_2.basic.model.ServerRequestDelegate
import io.ktor.http.Parameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import member.MemberProfile

class MemberProfileDataModel (context: Context) : ServerRequestDelegate {
    /**
     * The request tags. Each constant's name, not its constructor argument, is what gets sent as
     * the tag and matched in didSvrReqSuccess, so renaming a constant changes the routing string.
     */
    enum class TAG(tag: String) {
        GetStatus("getStatus"),
        GoogleTranslate("googleTranslate"),
        GetInfo("getInfo"),
        Logout("logout"),
        Login("login"),
        GetLoginStatus("getLoginStatus"),
        LinkToPlan("linkToPlan"),
        GetProfileInfo("getProfileInfo"),
        request_email_modify("request_email_modify"),
        verify_code_check("verify_code_check"),
        request_sms_send("request_sms_send"),
        SubmitForm("SubmitForm"),

    }

    private val gson: Gson = Gson()
    private var requestManager = ServerRequest()
    var delegate: MemberProfileDataModelDelegate? = null
    var context: Context? = null
    /**
     * True while a request is in flight. Each request method returns without doing anything while
     * it is set. Every success branch and the failure callback clear it.
     */
    var loading: Boolean = false
    val logTag = "MemberProfileDataModel"
    init {
        this.context = context
        // Registers this object with the manager so the manager's success and failure callbacks
        // reach this class; without it, no reply would be routed.
        this.requestManager.setDelegate(this)
    }
    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
    ) {
        // Cleared before the dispatch, so the delegate can start a new request from inside its
        // error handler.
        loading = false
        CoroutineScope(Dispatchers.Main).launch {
            // Passes the last request tag so the delegate can tell which call failed.
            delegate?.didReqFailWithError(
                errorCode,
                errorMsg,
                fatal,
                redirectTo,
                dismissVCOnCancel,
                requestManager.lastRequestTag(),
            )
        }
    }

    override fun didSvrReqSuccess(jsonData: JsonObject) {
        println("[$logTag-${requestManager.lastRequestTag()?:""}] <Completed>")
        CoroutineScope(Dispatchers.Main).launch {
         // Routes on the tag given at send time. A reply for any tag not listed here is reported
         // as a fatal error with a null tag.
         when(requestManager.lastRequestTag()){
             "GetProfileInfo"->{


                 // results come either as an encrypted string or as a plain JSON object
                 val profileJsonObject = jsonData.obj("data")?.let {
                     // Only the exact string "1" selects the decryption path; any other value
                     // takes the plain-object path.
                     if (AppUtils.jsonValueAsString(it, "encrypt") == "1")
                         try {
                             // If results is absent, the let yields null and the profile ends up
                             // null without any error being reported.
                             AppUtils.jsonValueAsString(it, "results")?.let { content ->
                                 AppUtils.parseJsonObject3(content)
                             }
                         } catch (e: Exception){
                             Log.i(logTag,"[${logTag}] ${e.message}")
                             loading = false
                             delegate?.didReqFailWithError(
                                 null,
                                 "Unable to decrypt result for property detail",
                                 true,
                                 null,
                                 null,
                                 requestManager.lastRequestTag(),
                             )
                             // Processing ends here, so the delegate gets the fatal error and
                             // no null profile.
                             return@launch
                         }
                     else{
                         Log.i(logTag,"result ${AppUtils.jsonValueAsString(it, "results")}")
                         it.obj("results")
                     }

                 }
                 // Stays null when the JSON is missing or when Gson fails to parse it, because
                 // Gson yields null for a null string. The delegate must therefore handle a null
                 // profile.
                 var memberProfile: MemberProfile? =null
                try {
                     memberProfile = gson.fromJson(
                         profileJsonObject?.toJsonString(),
                         MemberProfile::class.java)

                 }catch (e:Exception){
                     Log.e(logTag,"[$logTag] ${e.message}")
                 }




                 loading = false
                 delegate?.didGetProfileInfo(
                     memberProfile
                 )
             }
             "SubmitForm"->{
                 // The result flag is read at the top level of the reply and msg is read under
                 // data. If the data object is missing, msg is null.
                 val msg =jsonData.obj("data")?.let { AppUtils.jsonValueAsString(it, "msg") }
                 loading = false
                 delegate?.didMemeberProfileForm(
                     TAG.SubmitForm,
                     AppUtils.jsonValueAsString(jsonData,"result")!="1",
                     msg
                 )
             }
             "request_email_modify"->{
                 val msg =jsonData.obj("data")?.let { AppUtils.jsonValueAsString(it, "msg") }
                 loading = false
                 delegate?.didMemeberProfileForm(
                     TAG.request_email_modify,
                     AppUtils.jsonValueAsString(jsonData,"result")=="1",
                     msg

                 )
             }
             "request_sms_send"->{
                 val msg =jsonData.obj("data")?.let { AppUtils.jsonValueAsString(it, "msg") }
                 loading = false
                 delegate?.didMemeberProfileForm(
                     TAG.request_sms_send,
                     AppUtils.jsonValueAsString(jsonData,"result")!="1",
                     msg

                 )
             }
             "verify_code_check"->{
                 val msg =jsonData.obj("data")?.let { AppUtils.jsonValueAsString(it, "msg") }
                 loading = false
                 delegate?.didMemeberProfileForm(
                     TAG.verify_code_check,
                     AppUtils.jsonValueAsString(jsonData,"result")!="1",
                     msg

                 )
             }
             else->{
                 loading = false
                 delegate?.didReqFailWithError(
                     null,
                     "Unable action for Member Profile data",
                     true,
                     null,
                     null,
                     null,
                 )
             }
         }
        }
    }

    fun requestProfileInfo(){
        // The call is ignored while another request is pending, and the caller gets no callback
        // for a dropped call.
        if (!loading) {
            loading = true
            println("[$logTag-getProfileInfo] <Started>")


            // The config is reset before the settings are read. The URL comes from
            // member.apiUrls.profile.
            AppConfig.setConfig(JSONObject())
            var urlP = AppConfig.loadSettings().optJSONObject("member")
                ?.optJSONObject("apiUrls")?.optString("profile")
            // This tag string must exactly match the GetProfileInfo branch in didSvrReqSuccess.
            requestManager.send(
                context,
                urlP,
                Parameters.Empty,
                "GetProfileInfo",
                true,
            )
        }
    }
    fun requestEmailModify(registerEmail: String, token:String){
        if (!loading) {
            loading = true
            println("[$logTag-getStatus] <Started>")


            AppConfig.setConfig(JSONObject())
           val   url = AppConfig.loadSettings().optJSONObject("member")
                ?.optJSONObject("apiUrls")?.optString("profile_action")
            // Sent as a form body. The action field selects the server operation, and token and
            // register_email carry the user's input.
            val bodyValue =Parameters.build {
                append("action", "request_email_modify")
                append("token",token)
                append("register_email",registerEmail)
            }


            // Uses TAG.name so that the reply lands in the request_email_modify branch.
            requestManager.sendForm(
                context,
                url,
                bodyValue,
                MemberProfileDataModel.TAG.request_email_modify.name
            )
        }
    }
    fun submitForm(data:List<Pair<String,String>>){
        if (!loading) {
            loading = true
            println("[$logTag-submitForm] <Started>")



           val   url = AppConfig.loadSettings().optJSONObject("member")
                ?.optJSONObject("apiUrls")?.optString("profile_action")
            val bodyValue =Parameters.build {
                append("action", "profile_edit")
                // All the field pairs are packed into one form_data value by buildQueryString, so
                // the server receives a single string rather than one form field per pair.
                append("form_data",AppUtils.buildQueryString(data) )


            }


            requestManager.sendForm(
                context,
                url,
                bodyValue,
                MemberProfileDataModel.TAG.SubmitForm.name
            )
        }
    }
}
