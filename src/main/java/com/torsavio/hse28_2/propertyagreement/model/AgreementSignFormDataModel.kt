/*
 * Sends property-agreement sign-form requests to the "form_action" URL under
 * "property_agreement.apiUrls" in AppConfig, and passes the parsed replies to a delegate. Each
 * request method first checks and sets busy, then sends with a TAG name that tells
 * didSvrReqSuccess which delegate callback to use. RequestSender reports back through
 * didSvrReqSuccess or didSvrReqFailWithError. Those callbacks clear busy and notify the delegate
 * inside scope.launch. A success reply has its "data.results" read either as a nested object or,
 * when "data.encrypt" is "1", as a string parsed with parseJsonObject4.
 */
package com.torsavio.hse28_2.propertyagreement.model

import agreement.AgreementSignView
import android.content.Context
import android.util.Log
import app.search.AppNavigation
import reporting.ErrorReporter
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import io.ktor.http.ParametersBuilder
import kotlinx.coroutines.launch
import org.json.JSONObject

class AgreementSignFormDataModel(
    context: Context
): NewServerRequestDelegate {
    var delegate: AgreementSignFormDataModelDelegate? = null
    /**
     * Guard that allows one request at a time. A call made while it is true is dropped without
     * telling the delegate. Every callback branch resets it, so a reply that never arrives would
     * block all later requests.
     */
    var busy = false

    val logTag = "AgreementSubTermFormDM"


    private var serverRequest = RequestSender()
    private val gson = Gson()

    var context: Context? = context
    init {
        // Registers this model as the RequestSender's callback target. Without it, neither success
        // nor failure would reach this class.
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
        dismissVCOnCancel: Boolean?
    ) {
        busy = false

        // The delegate is called from a launched coroutine, not from this callback directly.
        scope.launch {
            // The tag is taken from serverRequest.currentTag. TAG.valueOf matches constant names,
            // not the strings given to TAG's constructor, and throws for any other text.
            delegate?.didFailWithError(
                errorCode = errorCode, errorMsg = errorMsg, fatal = fatal,
                redirectTo = redirectTo?.let {
                    // an empty JSON array is read as an empty object
                    return@let gson.fromJson(redirectTo.replace("[]","{}"), AppNavigation::class.java)
                }, dismissVCOnCancel = dismissVCOnCancel,
                tag = serverRequest.currentTag?.let { TAG.valueOf(it) }
            )
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag,"didSvrReqSuccess - compelete")
        // results stays null when "data" or its "results" is missing. The send callback then
        // receives null for every field.
        val datas = jsonData.optJSONObject("data")
        var results: JSONObject? = null
        datas?.let {
            // Only the exact string "1" selects the string-parsing path. Any other value, or a
            // missing key, reads "results" as an object.
            if (it.optString("encrypt") == "1") {
                try {

                     results = it
                        .optString("results")
                        .parseJsonObject4()

                } catch (e: Exception) {
                    Log.i(logTag,e.message.toString())
                    ErrorReporter.getInstance().recordException(e)

                    // Decoding failed, so the error is reported here and the switch below is
                    // skipped.
                    busy = false
                    scope.launch {
                        delegate?.didFailWithError(
                            errorCode = null,
                            errorMsg = "Unable to decrypt result for requestBySignForm",
                            fatal = true,
                            tag = TAG.valueOf(tagName)
                        )
                    }
                    // Returning here skips the tag dispatch below, so the decode error is the only
                    // callback the delegate gets.
                    return
                }
            }else {
                it.optJSONObject("results")?.let {
                    results = it

                }
            }
        }


        scope.launch {
            // requestSignForm and requestSignFormView both send with the requestBySignForm tag, so
            // both replies end up in the same branch.
            when(tagName) {
                TAG.requestWhatsAppSend.name, TAG.requestEmailSend.name ->{
                    busy = false
                    delegate?.didRequestWhatsAppSend(
                        whatsAppMsg = results?.optString("whatsAppMsg"),
                        emailMsg = results?.optString("emailMsg"),
                        rawMsg = results?.optString("rawMsg"),
                        from = results?.optString("from"),
                        tag = tagName
                    )

                }
                TAG.signFormView.name ->{

                    busy = false
                    delegate?.let {
                        // The message is read from "data.msg" of the raw reply, not from results.
                        // It therefore does not depend on decoding and falls back to "".
                        it.didSubmitSignForm(jsonData.optJSONObject("data")?.optString("msg")?:"")
                    }

                }
                TAG.requestBySignForm.name ->{
                    busy = false
                    try {
                        // The decoded results are turned back into a JSON string so Gson can map
                        // them onto AgreementSignView.
                        val agreementSignView = gson.fromJson(
                            results?.toString(),AgreementSignView::class.java
                        )
                        delegate?.didRequestBySignForm(
                            agreementSignView = agreementSignView
                        )
                    }catch (e: Exception) {
                        Log.e(logTag,"[$logTag] ${e.message}")
                        // Mapping failures are reported with the same message and tag as a decode
                        // failure, so the delegate cannot tell the two apart.
                        delegate?.didFailWithError(
                            errorCode = null,
                            errorMsg = "Unable to decrypt result for requestBySignForm",
                            fatal = true,
                            tag = TAG.valueOf(tagName)
                        )
                    }
                }
                else -> {
                    // Replies with any other tag only release the busy guard.
                    busy = false

                }
            }
        }

    }

    fun requestSignForm(
        from: String,
        agreementID: String,
        action: ACTION? = null
    ) {
        if (busy) {
            return
        } else {
            busy = true
        }

        // If the config lacks this section or key, url is null and is passed to send unchanged.
        val apiUrls = AppConfig.getConfig()
            .optJSONObject("property_agreement")?.optJSONObject("apiUrls")

        val url = apiUrls?.optString("form_action")

        val parametersBuilder = ParametersBuilder().apply {
            // With no action given, the server receives "signFormView".
            append("action", action?.name?: ACTION.signFormView.name)
            append("from", from)
            append("agreement_id", agreementID)
        }.build()


        serverRequest.send(
            context = context,
            url = url,
            parameters = parametersBuilder,
            tag = TAG.requestBySignForm.name)
    }

    /**
     * Works like requestSignForm with its default action, but names the form by "term_id" instead
     * of "agreement_id".
     */
    fun requestSignFormView(
        from: String,
        termID: String
    ) {
        if (busy) {
            return
        } else {
            busy = true
        }

        val apiUrls = AppConfig.getConfig()
            .optJSONObject("property_agreement")?.optJSONObject("apiUrls")

        val url = apiUrls?.optString("form_action")


        val parametersBuilder = ParametersBuilder().apply {
            append("action", ACTION.signFormView.name)
            append("from", from)
            append("term_id", termID)
        }.build()

        serverRequest.send(
            context = context,
            url = url,
            parameters = parametersBuilder,
            tag = TAG.requestBySignForm.name)
    }


    /**
     * isEmail only chooses the tag. Both tags go to didRequestWhatsAppSend, which receives the tag
     * name so the two cases can be told apart.
     */
    fun requestSignFormSend(
        action: ACTION,
        agreementID: String,
        from: String,
        termID: String,
        isEmail: Boolean = false
    ) {
        if (busy) {
            return
        } else {
            busy = true
        }

        val apiUrls = AppConfig.getConfig()
            .optJSONObject("property_agreement")?.optJSONObject("apiUrls")

        val url = apiUrls?.optString("form_action")


        val parametersBuilder = ParametersBuilder().apply {
            append("action", action.name)
            append("agreement_id", agreementID)
            append("from", from)
            append("term_id", termID)
        }.build()

        serverRequest.send(
            context = context,
            url = url,
            parameters = parametersBuilder,
            tag = if(isEmail) TAG.requestEmailSend.name else TAG.requestWhatsAppSend.name)
    }

    /**
     * The reply is tagged signFormView, so success goes to didSubmitSignForm.
     */
    fun submitSignForm(action: ACTION?, data: List<Pair<String, String>>) {
        if (busy) {
            return
        } else {
            busy = true
        }

        // A missing action is reported at once on the calling thread, not through scope.launch as
        // server failures are.
        if(action == null){
            busy = false
            delegate?.didFailWithError(
                errorCode = null,
                errorMsg = "Empty Action",
                fatal = true,
                tag = TAG.signFormView
            )
            return
        }

        val apiUrls = AppConfig.getConfig()
            .optJSONObject("property_agreement")?.optJSONObject("apiUrls")

        val url = apiUrls?.optString("form_action")

        val parametersBuilder = ParametersBuilder().apply {
            append("action", action.name)
            // "form_data" is left out entirely when no pairs are given. Otherwise all pairs are
            // sent as one value built by buildQueryString.
            if(data.size > 0) {
                append("form_data", data.buildQueryString())
            }
        }.build()

        serverRequest.send(
            context = context,
            url = url,
            parameters = parametersBuilder,
            tag = TAG.signFormView.name)
    }




    /**
     * Each constant's name is sent verbatim as the "action" parameter, so a rename changes what
     * the server receives.
     */
    enum class ACTION {
        signFormView,
        signFormView_enquiry_sign,
        tenantSign,
        agentSign,
        agentSign_enquiry_sign,
        landlordSign,
        landlordSign_enquiry_sign,
        requestWhatsAppSend,
        requestWhatsAppSend_enquiry_sign,
        requestEmailSend,
        requestEmailSend_enquiry_sign,
        whatsapp,
        email
    }

    /**
     * Requests are tagged with these constant names, and didSvrReqSuccess compares against them.
     */
    enum class TAG(tag: String) {
        requestBySignForm("requestBySignForm"),
        requestWhatsAppSend("requestWhatsAppSend"),
        requestEmailSend("requestEmailSend"),
        signFormView("signFormView"),
        signFormViewEnquirySign("signFormView_enquiry_sign")
    }
}
