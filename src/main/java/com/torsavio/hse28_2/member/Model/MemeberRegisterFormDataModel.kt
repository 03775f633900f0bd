/*
 * Sends member registration and password-recovery requests through one RequestSender and turns the
 * server's replies into delegate callbacks. Each request method checks and sets the shared busy
 * flag, reads an endpoint from AppConfig (or takes a URL), builds Ktor Parameters and sends them
 * under the name of a TAG constant. The sender answers through didSvrReqSuccess or
 * didSvrReqFailWithError, which clear busy, unwrap the data.results payload and pick the delegate
 * method from the sender's tagName. Only one request can be in flight at a time: a call made while
 * busy returns at once and produces no callback.
 */
package com.torsavio.hse28_2.member.Model

import android.content.Context
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.decryptJsonObject
import dispatchers.CoroutineDispatchers
import io.ktor.http.Parameters
import io.ktor.http.ParametersBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import prefs.AppPreferences
import registration.RegisterSettings

/**
 * Registers itself as the RequestSender's delegate and forwards parsed replies to the optional
 * delegate property; with no delegate set, every reply is received and discarded.
 */
class MemeberRegisterFormDataModel(context: Context) : NewServerRequestDelegate {
    var delegate: MemeberRegisterFormDataModelDelegate? = null

    private val tag = "MemberDM"
    private val gson = Gson()

    private val request  = RequestSender()
    /**
     * Held as a nullable var and passed unchanged to every send call.
     */
    var context: Context? = context
    /**
     * Guards every request method; set to true before sending and reset to false only by the two
     * reply callbacks, so a reply that never arrives leaves all later requests ignored.
     */
    var busy = false

    init {
        // Without this registration the sender's replies would never reach didSvrReqSuccess or
        // didSvrReqFailWithError, and busy would stay true.
        request.setDelegate(this)
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Cleared before the callback is posted, so a retry started from the delegate's error
        // handler passes the busy check.
        busy = false
        // The delegate is called on the main dispatcher, with request.tagName added so it can tell
        // which request failed.
        CoroutineScope(Dispatchers.Main).launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel, request.tagName)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        try {
            var result: JSONObject? = null
            // Derives result from data.results: decrypted when data.encrypt is "1", taken as an
            // object otherwise. If data is missing or results is not an object, result stays null
            // and the branches below fall back to "" or null.
            jsonData.optJSONObject("data")?.let { data ->
                // Results may come back as an encrypted string instead of a JSON object
                if (data.optString("encrypt") == "1") {
                    val results = data.optString("results")
                    // If decryption throws, the outer catch below reports a generic fatal failure
                    // instead of dispatching.
                    result = decryptJsonObject(results)
                } else {
                    data.optJSONObject("results")?.let {
                        result = it
                    }
                }
            }
            busy = false
            // Exceptions inside the launched block don't reach the surrounding try, so the block
            // has its own catch.
            scope.launch {
                try {
                    busy = false
                    // The strings compared are TAG constant names as given by toString. For
                    // example, checkEmail sends TAG.emailCheck as "emailCheck", so it is matched
                    // here by "emailCheck", not by the constructor argument "email_check".
                    when (request.tagName) {
                        "CloudflareTurnstile" -> {
                            // Passes the raw data.results string rather than the parsed result, so
                            // an encrypted payload reaches the delegate undecrypted.
                            delegate?.didCloudflareTurnstile(jsonData.optJSONObject("data")?.optString("results"))
                        }
                        "verify_code_check" -> {
                            // The flag here is result != "1", so a result of "1" yields false;
                            // request_sms_send below uses the same comparison, while the other
                            // branches use ==.
                            delegate?.didVerifyCodeCheck(
                                jsonData.optString("result") != "1",
                                jsonData.optJSONObject("data")?.optString("msg") ?: ""
                            )
                        }
                        "ForgotPasswordWithCode" -> {
                            delegate?.didForgotPasswordWithCode(
                                result?.optString("userEmail") ?: "",
                                result?.optString("userId") ?: "",
                                result?.optString("emailVerifyCode") ?: ""
                            )
                        }
                        "requestPrivacyTerms" -> {
                            // Stored even when result is null, in which case the stored value is
                            // null.
                            AppPreferences.put("termsHtml", result?.optString("termsHtml"))
                            var terms: RegisterSettings? = null
                            if (result != null) {
                                // Gson maps the results object's fields onto RegisterSettings;
                                // when result is null, the delegate receives null.
                                terms = gson.fromJson(result?.toString(), RegisterSettings::class.java)
                            }
                            delegate?.didrequestPrivacyTerms(terms)
                        }
                        "ForgotPasswordChangePassword" -> {
                            // ForgotPasswordChangePassword, EmailVerify, request_email_modify and
                            // ForgetPassword all share this callback and are told apart by the TAG
                            // argument.
                            delegate?.didMemeberRegisterForm(
                                TAG.ForgotPasswordChangePassword,
                                jsonData.optString("result") == "1",
                                jsonData.optJSONObject("data")?.optString("msg")
                            )
                        }
                        "mobileVerifyCodeCheck" -> {
                            delegate?.didMobileVerifyCodeCheck(
                                jsonData.optString("result") == "1",
                                jsonData.optJSONObject("data")?.optString("msg")
                            )
                        }
                        "phone_check" -> {
                            // can_send_sms defaults to false when result or the key is missing;
                            // the other three values may be null, or "" when result exists but
                            // lacks the key.
                            delegate?.didPhoneCheck(
                                result?.optBoolean("can_send_sms") ?: false,
                                result?.optString("phone_email_status"),
                                result?.optString("waiting_for_email_verify"),
                                result?.optString("remind_email_check_msg")
                            )
                        }
                        "EmailVerify" -> {
                            delegate?.didMemeberRegisterForm(
                                TAG.EmailVerify,
                                jsonData.optString("result") == "1",
                                jsonData.optJSONObject("data")?.optString("msg")
                            )
                        }
                        "SubmitForm" -> {
                            delegate?.didSubmitForm(
                                jsonData.optString("result") == "1",
                                jsonData.optJSONObject("data")?.optString("msg")
                            )
                        }
                        "request_email_modify" -> {
                            delegate?.didMemeberRegisterForm(
                                TAG.request_email_modify,
                                jsonData.optString("result") == "1",
                                jsonData.optJSONObject("data")?.optString("msg")
                            )
                        }
                        "request_sms_send" -> {
                            delegate?.didRequestSmsCode(
                                jsonData.optString("result") != "1",
                                jsonData.optJSONObject("data")?.optString("msg")
                            )
                        }
                        "emailCheck" -> {
                            delegate?.didEmailCheck(
                                jsonData.optString("result") == "1",
                                jsonData.optJSONObject("data")?.optString("msg") ?: ""
                            )
                        }
                        "ForgetPassword" -> {
                            delegate?.didMemeberRegisterForm(
                                TAG.ForgetPassword,
                                jsonData.optString("result") == "1",
                                jsonData.optJSONObject("data")?.optString("msg")
                            )
                        }
                        else -> {
                            // Reached for any tag not named above, and reported as a fatal error.
                            busy = false
                            delegate?.didFailWithError(null, "Unable action for Member data", true, null, null, null)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    delegate?.didFailWithError(null, "Unable action for Member data", true, null, null, null)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            busy = false
            scope.launch {
                delegate?.didFailWithError(null, "Unable action for Member data", true, null, null, null)
            }
        }
    }

    fun requestPrivacyTerms2() {
        // The same guard opens every request method: a second call while a reply is pending is
        // silently dropped.
        if (busy) return
        busy = true

        println("[$tag-getStatus] <Started>")

        // org.json yields null here when member or apiUrls is absent, and "" when only the
        // register key is missing.
        val action = AppConfig.getRootConfig().optJSONObject("member")
            ?.optJSONObject("apiUrls")
            ?.optString("register")

        // Sends an empty parameter set; the endpoint alone selects the privacy-terms data.
        val params = ParametersBuilder().build()
        request.send(
            context = context,
            action = action,
            params = params,
            tag = TAG.requestPrivacyTerms.toString()
        )
    }

    fun verifyCodeCheck (verifyCode: String) {
        if (busy) return
        busy = true

        println("[$tag-getStatus] <Started>")

        val action = AppConfig.getRootConfig().optJSONObject("member")
            ?.optJSONObject("apiUrls")
            ?.optString("register_action")

        // The action parameter chooses the server operation on the shared register_action
        // endpoint; input_item carries the code.
        val params = ParametersBuilder().apply {
            append("action", "verify_code_check")
            append("input_item", verifyCode)
        }.build()
        request.send(
            context = context,
            action = action,
            params = params,
            tag = TAG.verify_code_check.toString()
        )
    }

    fun submitForm (data: List<Pair<String, String>>) {
        if (busy) return
        busy = true

        println("[$tag-submitForm] <Started>")

        val action = AppConfig.getRootConfig().optJSONObject("member")
            ?.optJSONObject("apiUrls")
            ?.optString("register_action")

        val params = ParametersBuilder().apply {
            append("action", "register")
            // buildQueryString flattens all pairs into one form_data value, unlike changePassword,
            // which appends each pair as its own parameter.
            append("form_data", buildQueryString(data))
        }.build()

        request.send(
            context = context,
            action = action,
            params = params,
            tag = TAG.SubmitForm.toString()
        )
    }

    /**
     * The Turnstile token is sent as "token" alongside the verify code, phone number and hash.
     */
    fun requestSmsCode (verifyCode: String, phoneNum: String, hash: String, turnsliteToken: String) {
        if (busy) return
        busy = true

        println("[$tag-getStatus] <Started>")

        val action = AppConfig.getRootConfig().optJSONObject("member")
            ?.optJSONObject("apiUrls")
            ?.optString("register_action")

        val params = ParametersBuilder().apply {
            append("action", "request_sms_send")
            append("input_code", verifyCode)
            append("input_phone", phoneNum)
            append("token", turnsliteToken)
            append("hash", hash)
        }.build()
        request.send(
            context = context,
            action = action,
            params = params,
            tag = TAG.request_sms_send.toString()
        )

    }

    fun requestEmailModify (registerEmail: String, verifyCode: String, registerPhone: String?,
                            turnsliteToken: String) {
        if (busy) return
        busy = true

        println("[$tag-getStatus] <Started>")

        val action = AppConfig.getRootConfig().optJSONObject("member")
            ?.optJSONObject("apiUrls")
            ?.optString("register_action")

        val params = ParametersBuilder().apply {
            append("action", "request_email_modify")
            append("verify_code", verifyCode)
            append("token", turnsliteToken)
            append("register_email1", registerEmail)
            // register_phone is added only when non-null; an empty string is still sent.
            registerPhone?.let {
                append("register_phone", it)
            }

        }.build()
        request.send(
            context = context,
            action = action,
            params = params,
            tag = TAG.request_email_modify.toString()
        )
    }

    fun checkPhone(phone: String) {
        if (busy) return
        busy = true

        println("[$tag-getStatus] <Started>")

        val action = AppConfig.getRootConfig().optJSONObject("member")
            ?.optJSONObject("apiUrls")
            ?.optString("register_action")

        val params = ParametersBuilder().apply {
            append("action", "phone_check")
            append("input_item", phone)
        }.build()
        request.send(
            context = context,
            action = action,
            params = params,
            tag = TAG.phone_check.toString()
        )
    }

    fun verifyMobileCode(smsCode: String, phoneNum: String) {
        if (busy) return
        busy = true

        println("[$tag-getStatus] <Started>")

        val action = AppConfig.getRootConfig().optJSONObject("member")
            ?.optJSONObject("apiUrls")
            ?.optString("register_action")

        val params = ParametersBuilder().apply {
            // The server action is mobile_verify_code_check, while the reply is routed under the
            // tag name mobileVerifyCodeCheck.
            append("action", "mobile_verify_code_check")
            append("input_code", smsCode)
            append("input_phone", phoneNum)
        }.build()
        request.send(
            context = context,
            action = action,
            params = params,
            tag = TAG.mobileVerifyCodeCheck.toString()
        )

    }

    /**
     * Takes the full request URL from the caller instead of AppConfig and sends no parameters.
     */
    fun forgotPasswordWithCode(url: String) {
        if (busy) return
        busy = true

        println("[$tag-forgotPasswordWithCode] <Started>")
        request.send(
            context = context,
            action = url,
            params = Parameters.Empty,
            tag = TAG.ForgotPasswordWithCode.toString()
        )
    }

    fun changePassword(data: List<Pair<String, String>>) {
        if (busy) return
        busy = true

        println("[$tag-forgotPasswordChangePassword] <Started>")

        val action = AppConfig.getRootConfig().optJSONObject("member")
            ?.optJSONObject("apiUrls")
            ?.optString("register_action")

        val params = ParametersBuilder().apply {
            append("action", "request_password_change")
            // Each pair becomes its own parameter; ParametersBuilder.append keeps every value, so
            // a repeated key is sent more than once.
            data.forEach {
                append(it.first, it.second)
            }
        }.build()
        request.send(
            context = context,
            action = action,
            params = params,
            tag = TAG.ForgotPasswordChangePassword.toString()
        )
    }

    fun requestPasswordChangeEmail(data: List<Pair<String, String>>) {
        if (busy) return
        busy = true

        println("[$tag-getStatus] <Started>")

        val action = AppConfig.getRootConfig().optJSONObject("member")
            ?.optJSONObject("apiUrls")
            ?.optString("register_action")

        val params = ParametersBuilder().apply {
            append("action", "request_password_change_email")
            data.forEach {
                append(it.first, it.second)
            }
        }.build()
        // The reply is routed as ForgetPassword and reaches didMemeberRegisterForm with
        // TAG.ForgetPassword.
        request.send(
            context = context,
            action = action,
            params = params,
            tag = TAG.ForgetPassword.toString()
        )
    }

    fun verifyEmail(url: String) {
        if (busy) return
        busy = true

        // Like forgotPasswordWithCode, the caller supplies the whole URL; only the tag differs, so
        // the reply arrives as TAG.EmailVerify.
        println("[$tag-forgotPasswordWithCode] <Started>")
        request.send(
            context = context,
            action = url,
            params = Parameters.Empty,
            tag = TAG.EmailVerify.toString()
        )
    }

    /**
     * register_phone is appended only when a non-null phone is passed; by default only the email
     * is checked.
     */
    fun checkEmail(email: String, registerPhone: String? = null) {
        if (busy) return
        busy = true

        println("[$tag-getStatus] <Started>")

        val action = AppConfig.getRootConfig().optJSONObject("member")
            ?.optJSONObject("apiUrls")
            ?.optString("register_action")

        val params = ParametersBuilder().apply {
            append("action", "email_check")
            append("input_item", email)
            registerPhone?.let {
                append("register_phone", it)
            }
        }.build()

        request.send(
            context = context,
            action = action,
            params = params,
            tag = TAG.emailCheck.toString()
        )
    }

    /** Loads the form's Cloudflare Turnstile again (answered through didCloudflareTurnstile). */
    fun refreshForm() = refreshCaptcha()

    fun refreshCaptcha(mode: String? = null, visible: String? = null) {
        if (busy) return
        busy = true

        println("[$tag-getStatus] <Started>")

        // Builds a GET-style URL from the root base_action. For example, with mode "light" and
        // visible "" the URL becomes base_action + "?action=refreshCaptchaT&mode=light"; empty or
        // null options are left out.
        var action = AppConfig.getRootConfig().optString("base_action")
        val sb = StringBuilder("$action?action=refreshCaptchaT")
        mode?.let {
            if (it.isNotEmpty()) {
                sb.append("&mode=$it")
            }
        }
        visible?.let {
            if (it.isNotEmpty()) {
                sb.append("&visible=$it")
            }
        }
        action = sb.toString()

        val params = ParametersBuilder().build()

        // Only this request names an explicit IO dispatcher; the others use the sender's default.
        request.send(
            context = context,
            action = action,
            params = params,
            tag = TAG.CloudflareTurnstile.toString(),
            dispatcher = CoroutineDispatchers.io
        )
    }

    /**
     * The constructor argument is not stored, so toString returns the constant's name, and that
     * name is what send receives and what didSvrReqSuccess compares. For example, ForgetPassword
     * travels as "ForgetPassword", not as "request_password_change_email".
     */
    enum class TAG(tag: String) {
        verify_code_check("verify_code_check"),
        registerRequest("verify_code_check"),
        request_sms_send("request_sms_send"),
        requestPrivacyTerms("requestPrivacyTerms"),
        phone_check("phone_check"),
        emailCheck("email_check"),
        mobileVerifyCodeCheck("mobile_verify_code_check"),
        GoogleTranslate("googleTranslate"),
        GetInfo("getInfo"),
        SubmitForm("SubmitForm"),
        request_email_modify("request_email_modify"),
        ForgetPassword("request_password_change_email"),
        ForgotPasswordWithCode("forgotPasswordWithCode"),
        ForgotPasswordChangePassword("ForgotPasswordChangePassword"),
        EmailVerify("email_verify"),
        CloudflareTurnstile("CloudflareTurnstile")
    }
}
