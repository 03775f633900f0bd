/*
 * Sends member-related server requests (status, member info, logout, push-token checks, push field
 * changes, translation, plan linking) through a RequestSender and routes each reply to a
 * Member_DataModelDelegate. Each request method reads its endpoint URL from
 * AppConfig.loadSettings(), builds form parameters and passes a string tag. The sender answers
 * through didSvrReqSuccess or didSvrReqFailWithError, and the success path switches on that same
 * tag inside a coroutine launched on getScope(). The shared requesting flag blocks overlapping
 * getInfo, logout, googleTranslate and linkToPlan calls, and each reply branch clears it.
 * GetStatus replies also rewrite AppConfig and the stored mockup and debug user IDs.
 */
package com.torsavio.hse28_2.member.Model

import android.content.Context
import android.util.Log
import api.ApiVersion
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import io.ktor.http.Parameters
import io.ktor.http.ParametersBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.login.LoginStatus
import app.member.MemberInfo
import org.json.JSONObject
import prefs.AppPreferences
import reporting.ErrorReporter

class Member_DataModel(context: Context) : NewServerRequestDelegate {
    var delegate: Member_DataModelDelegate? = null
    /**
     * Only getInfo, logout, googleTranslate and linkToPlan check and set this flag. requestStatus,
     * checkFcmToken, changePushFieldStatus2 and fetchPushFieldStatus ignore it, yet their replies
     * still reset it to false, so one of them can unblock a guarded call that is still in flight.
     */
    var requesting = false
    val logTag = "MemberDM"
    private val gson by lazy { Gson() }
    private val requester = RequestSender()
    /**
     * Held as a nullable copy of the constructor argument and passed to every sendRequest call.
     */
    private var context: Context? = context

    /**
     * Registering here makes every reply to a request sent by this instance come back to the two
     * overrides below.
     */
    init {
        requester.setDelegate(this)
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        // Every matched branch ends with return@launch, so only an unknown tag falls through to
        // the generic error at the end of this block.
        getScope().launch {
            // The branch is picked from the tagName argument, so each reply is matched to the
            // request it answers.
            when (tagName) {
                "Login" -> {
                    requesting = false
                    delegate?.didLogin(
                        jsonData.optJSONObject("data")?.optString("msg"),
                        jsonData.optString("result")
                    )
                    return@launch
                }
                "Logout" -> {
                    requesting = false
                    // The stored config is emptied before the delegate is told, so a delegate that
                    // reads AppConfig in didLogout already sees the cleared state.
                    AppConfig.setConfig(JSONObject())
                    delegate?.didLogout()
                    return@launch
                }
                "GetInfo" -> {
                    requesting = false
                    var data =
                        jsonData.optJSONObject("data")?.let {
                            // The results arrive in one of two forms. With encrypt "1" they are a
                            // string that parseJsonObject4 decodes. Otherwise they are a plain
                            // JSON object.
                            if (it.optString("encrypt") == "1") {
                                try {
                                    var encryptedResults = it.optString("results")
                                    parseJsonObject4(encryptedResults)
                                } catch (ex: Exception) {
                                    val e = ex
                                    Log.i(logTag, e.message.toString())
                                    ErrorReporter.getInstance().recordException(e)
                                    // After a decryption failure the delegate hears only
                                    // didFailWithError here, not didGetMemberInfo(null) below.
                                    requesting = false
                                    delegate?.didFailWithError(
                                        null,
                                        "Unable to decrypt result for member info",
                                        true,
                                        null,
                                        null
                                    )
                                    // This return skips the Gson step and the didGetMemberInfo
                                    // call below.
                                    return@launch
                                }
                            } else {
                                it.optJSONObject("results")
                            }
                        }

                    // When data is null, data?.toString() is null and Gson returns null for a null
                    // string, so the delegate receives null. A Gson parse error is only logged,
                    // and didGetMemberInfo(null) is still called.
                    var memberInfo: MemberInfo? = null
                    try {
                        memberInfo =
                            gson.fromJson(data?.toString(), MemberInfo::class.java)
                    } catch (ex: Exception) {
                        Log.e(logTag, "[$logTag] ${ex.message}")
                    }
                    requesting = false
                    delegate?.didGetMemberInfo(memberInfo)
                    return@launch
                }
                "GetStatus" -> {
                    // This differs from GetInfo. On a decrypt failure the lambda yields null
                    // instead of returning, so the delegate gets didFailWithError and afterwards
                    // also didSubmitMember(GetStatus, null).
                    val data: JSONObject? =
                        jsonData.optJSONObject("data")?.let {
                            if (it.optString("encrypt") == "1") {
                                try {
                                    val encryptedResults = it.optString("results")
                                    parseJsonObject4(encryptedResults)
                                } catch (ex: Exception) {
                                    val e = ex
                                    Log.i(logTag, e.message.toString())
                                    ErrorReporter.getInstance().recordException(e)
                                    requesting = false
                                    delegate?.didFailWithError(
                                        null,
                                        "Unable to decrypt result for member info",
                                        true,
                                        null,
                                        null
                                    )
                                    null
                                }
                            } else {
                                it.optJSONObject("results")
                            }
                        }

                    // Only a non-null status object replaces AppConfig and updates the stored IDs.
                    // A null object leaves both untouched.
                    data?.takeIf { it != null }?.let {
                        Log.i(logTag, "[$logTag] ${it.toString()}")
                        AppConfig.setConfig(it)
                        // When login_status is "0", both stored IDs are blanked.
                        if (it.optString("login_status") == "0") {
                            AppPreferences.putString(
                                "debugUserID",
                                ""
                            )
                            AppPreferences.putString(
                                "mockupUserID",
                                ""
                            )
                        } else {
                            // A mockup ID other than "0" takes priority over user_id. With
                            // debug.mockup_user_id "0" and user_id "57", debugUserID becomes "57".
                            // If the debug object is absent, the chain yields null, null != "0"
                            // holds, and setString receives null for mockupUserID.
                            if (it.optJSONObject("debug")?.optString("mockup_user_id") != "0") {
                                AppPreferences.setString(
                                    "mockupUserID",
                                    it.optJSONObject("debug")?.optString("mockup_user_id")
                                )
                            } else if (it.optString("user_id") != "0") {
                                AppPreferences.setString(
                                    "debugUserID",
                                    it.optString("user_id")
                                )
                            }
                        }
                    }
                    requesting = false
                    // The result is null whether or not status data was present.
                    delegate?.didSubmitMember(Member_DataModel.TAG.GetStatus, null)
                    return@launch
                }
                "GoogleTranslate" -> {
                    requesting = false
                    delegate?.didSubmitMember(
                        Member_DataModel.TAG.GoogleTranslate,
                        jsonData.optString("data")
                    )
                    return@launch
                }
                "LinkToPlan" -> {
                    requesting = false
                    delegate?.didSubmitMember(
                        Member_DataModel.TAG.LinkToPlan,
                        jsonData.optJSONObject("data")?.optString("msg")
                    )
                    return@launch
                }
                "GetPushFieldStatus" -> {
                    requesting = false
                    // optString returns "" for a missing key. So push_id is null only when data or
                    // results is missing, and a results object without push_id stores an empty
                    // string.
                    val push_id = jsonData.optJSONObject("data")?.optJSONObject("results")?.optString("push_id")
                    if (push_id != null) {
                        AppPreferences.putString("push_id", push_id)
                    }
                    delegate?.didSubmitMember(
                        Member_DataModel.TAG.GetPushFieldStatus,
                        jsonData.optJSONObject("data")?.optJSONObject("results")?.optString("push_field")
                    )
                    return@launch
                }
                "CheckFcmToken" -> {
                    requesting = false
                    val push_id = jsonData.optJSONObject("data")?.optJSONObject("results")?.optString("push_id")
                    if (push_id != null) {
                        AppPreferences.putString("push_id", push_id)
                    }
                    // Each entry's key/value pair is stored as a boolean preference, where only
                    // value "1" counts as true. For example {"key":"news","value":"0"} stores news
                    // = false.
                    val push_fields = jsonData.optJSONObject("data")?.optJSONObject("results")?.optJSONArray("push_field")
                    val len = push_fields?.length() ?: 0
                    if (push_fields != null && len > 0) {
                        // 0..len-1 visits every index. The len > 0 check keeps an empty array out
                        // of the loop.
                        for(i in 0..len-1) {
                            val push_field = push_fields.get(i) as JSONObject
                            if (push_field != JSONObject.NULL) {
                                val key = push_field?.optString("key") ?: ""
                                val value = push_field?.optString("value")
                                AppPreferences.putBoolean(key, if(value == "1") true else false)
                            }
                        }

                    }
                    delegate?.didSubmitMember(
                        Member_DataModel.TAG.CheckFcmToken,
                        jsonData.optJSONObject("data")?.optString("msg")
                    )
                    return@launch
                }
                "changePushFieldStatus" -> {
                    requesting = false
                    delegate?.didSubmitMember(
                        Member_DataModel.TAG.changePushFieldStatus,
                        ""
                    )
                    return@launch
                }
                "GetLoginStatus" -> {
                    requesting = false
                    // optString turns a nested results object into its JSON text, which Gson then
                    // parses. A missing data object gives a null string, and Gson returns null for
                    // it.
                    val loginStatus = gson.fromJson(
                        jsonData.optJSONObject("data")?.optString("results")?.toString(),
                        LoginStatus::class.java
                    )
                    delegate?.didGetLoginStatus(
                        jsonData.optJSONObject("data")?.optString("msg"),
                        loginStatus
                    )
                    return@launch
                }
            }

            // Missing or unhandled request tag
            requesting = false
            delegate?.didFailWithError(
                null,
                "Unable to decrypt result for property detail",
                true,
                null,
                null
            )
        }
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Unlike the success path, the flag is cleared right away, before the coroutine runs the
        // callback.
        requesting = false
        getScope().launch {
            delegate?.didFailWithError(
                errorCode,
                errorMsg,
                fatal,
                redirectTo,
                dismissVCOnCancel
            )
        }
    }

    /**
     * Empties AppConfig first, then loads settings for the status URL. This is the only request
     * sent with ApiVersion.Old, and it neither checks nor sets requesting.
     */
    fun requestStatus() {
        println("[$logTag-getStatus] <Started>");
        AppConfig.setConfig(JSONObject())
        var appConfig = AppConfig.loadSettings();
        var url: String? =
            appConfig?.optJSONObject("member")?.optJSONObject("apiUrls")?.optString("status")
        Log.i(logTag, "[$logTag] url:" + url)
        requester.sendRequest(context, url, Parameters.Empty, "GetStatus", true, ApiVersion.Old)
    }

    fun getInfo() {
        // A call made while another guarded request is pending is dropped silently, with no
        // callback.
        if (!requesting) {
            requesting = true
            println("[$logTag-getInfo] <Started>");
            var settings = AppConfig.loadSettings();
            var apiUrl =
                settings?.optJSONObject("member")?.optJSONObject("apiUrls")?.optString("member")
            requester.sendRequest(context, apiUrl, Parameters.Empty, "GetInfo", true);
        }
    }

    fun logout() {
        if (!requesting) {
            requesting = true
            println("[$logTag-getInfo] <Started>");
            var settings = AppConfig.loadSettings();
            var apiUrl =
                settings?.optJSONObject("member")?.optJSONObject("apiUrls")?.optString("logout")
            requester.sendRequest(context, apiUrl, Parameters.Empty, "Logout", true);
        }
    }

    /**
     * Uses the top-level push_notifications URL rather than member.apiUrls. The current and
     * previous tokens go out together, and enable_push is "1" or "0" from the flag. The cid field
     * is added only when cid is non-null.
     */
    fun checkFcmToken(
        fcmToken: String,
        oldFcmToken: String,
        cid: String?,
        notificationsIsEnabled: Boolean
    ) {
        Log.i(logTag, "fcmToken:" + fcmToken)
        var settings = AppConfig.loadSettings();
        var apiUrl =
            settings?.optString("push_notifications")

        var dto = ParametersBuilder()
        dto.append("action", "check_device_id")
        dto.append("device_id", fcmToken);
        dto.append("old_device_id", oldFcmToken);
        dto.append("enable_push", if (notificationsIsEnabled) "1" else "0");
        if (cid != null) {
            dto.append("cid", cid)
        }

        requester.sendRequest(context, apiUrl, dto.build(), "CheckFcmToken", true)

    }

    fun changePushFieldStatus2(field: String, pushID: String, value: Boolean) {
        Log.i(logTag, "changePushFieldStatus:" + field)
        var settings = AppConfig.loadSettings();

        var apiUrl = settings?.optString("push_notifications")
        // Every "en/" in the URL is removed. For example "a/en/push" becomes "a/push".
        apiUrl = apiUrl?.replace("en/", "")

        var dto = ParametersBuilder()
        dto.append("action", "changePushFieldStatus")
        dto.append("field", field)
        dto.append("push_id", pushID)
        dto.append("value", if (value) "1" else "0")
        requester.sendRequest(context, apiUrl, dto.build(), "changePushFieldStatus", true)
    }

    /**
     * Sends the same check_device_id action as checkFcmToken, but with enable_push fixed at "1".
     * Its GetPushFieldStatus tag makes the reply read push_field as a single string rather than an
     * array of key/value entries.
     */
    fun fetchPushFieldStatus(fcmToken: String, oldFcmToken: String, cid: String?) {
        Log.i(logTag, "fcmToken:" + fcmToken)
        var settings: JSONObject? = AppConfig.loadSettings();

        var apiUrl = settings?.optString("push_notifications");
        var dto = ParametersBuilder()
        dto.append("action", "check_device_id")
        dto.append("device_id", fcmToken);
        dto.append("old_device_id", oldFcmToken);
        dto.append("enable_push", "1");
        if (cid != null) {
            dto.append("cid", cid)
        }
        requester.sendRequest(context, apiUrl, dto.build(), "GetPushFieldStatus", true);
    }

    /**
     * chiToEng picks between the google_translate and google_translate_rev actions. This is the
     * only request sent without the fifth sendRequest argument.
     */
    fun googleTranslate(chiToEng: Boolean, text: String, resultWordLimit: Int) {
        if (!requesting) {
            requesting = true
            println(
                "[$logTag-googleTranslate] <Started> ChiToEng: $chiToEng // Text: $text // Result Word Limit: $resultWordLimit"
            );
            var settings = AppConfig.loadSettings();
            var apiUrl =
                settings?.optJSONObject("member")?.optJSONObject("apiUrls")?.optString("action")

            var dto = ParametersBuilder()
            dto.append(("action"), if (chiToEng) "google_translate" else "google_translate_rev")
            dto.append("text", text)
            dto.append("word_limit", resultWordLimit.toString())

            requester.sendRequest(
                context,
                apiUrl,
                dto.build(),
                "GoogleTranslate"
            )
        }
    }

    fun linkToPlan(linkPlanId: String) {
        if (!requesting) {
            requesting = true
            println("[$logTag-getInfo] <Started>");
            var settings = AppConfig.loadSettings();
            var apiUrl =
                settings?.optJSONObject("member")?.optJSONObject("apiUrls")?.optString("action")

            var dto = ParametersBuilder()
            dto.append(("action"), "link_plan_confirm")
            dto.append("link_plan_id", linkPlanId)

            // The reply branch passes data.msg to didSubmitMember with the LinkToPlan tag.
            requester.sendRequest(context, apiUrl, dto.build(), "LinkToPlan", true);
        }
    }

    /**
     * The delegate receives these values in didSubmitMember. The constructor string is not
     * declared as a property, so only the enum constant itself can be read.
     */
    enum class TAG(tag: String) {
        GetStatus("getStatus"),
        GoogleTranslate("googleTranslate"),
        GetInfo("getInfo"),
        Logout("logout"),
        Login("login"),
        GetLoginStatus("getLoginStatus"),
        LinkToPlan("linkToPlan"),
        CheckFcmToken("CheckFcmToken"),
        changePushFieldStatus("changePushFieldStatus"),
        GetPushFieldStatus("GetPushFieldStatus"),
    }

    override fun destroy() {
        super.destroy()
    }

    /**
     * Java callers see this accessor as requestScope.
     */
    @JvmName("requestScope")
    fun getScope(): CoroutineScope = scope

}
