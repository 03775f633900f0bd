/*
 * Loads agreement forms and submits them through one RequestSender, turning each reply into a call
 * on AgreementFormDataModelDelegate. Every request method checks and sets requesting, then sends
 * with a TAG constant's name. didSvrReqSuccess matches that name to pick the delegate call.
 * Encrypted results are decoded before use. Failures are handed to FormFailureNotifier, which
 * parses the redirect and attaches a TAG taken from the sender's currentTag.
 */
package com.torsavio.hse28_2.propertyagreement.model

import android.content.Context
import android.util.Log
import app.forms.LoadFormResult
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

/**
 * Carries one failure to the model's delegate; didSvrReqFailWithError builds and runs it on scope
 * after clearing requesting.
 */
class FormFailureNotifier(
    redirectTo: String?,
    model: AgreementFormDataModel,
    errorCode: String?, errorMsg: String, fatal: Boolean, dismissVCOnCancel: Boolean?
) {
    private val redirectTo: String?
    private val model: AgreementFormDataModel
    private val errorCode: String?
    private val errorMsg: String
    private val fatal: Boolean
    private val dismissVCOnCancel: Boolean?

    fun run() {
        // an empty array stands for an empty navigation object
        val redirectToParsed: AppNavigation? =
            if (redirectTo != null) model.gson.fromJson(
                redirectTo.replace("[]", "{}"),
                AppNavigation::class.java
            ) else null

        // The delegate is read when run executes, not when the failure arrived.
        val del: AgreementFormDataModelDelegate? = model.delegate
        del?.didFailWithError(
            errorCode, errorMsg, fatal, redirectToParsed, dismissVCOnCancel,
            model.requestManager.currentTag?.let { AgreementFormDataModel.TAG.valueOf(it) }
        )
    }

    init {
        this.redirectTo = redirectTo
        this.model = model
        this.errorCode = errorCode
        this.errorMsg = errorMsg
        this.fatal = fatal
        this.dismissVCOnCancel = dismissVCOnCancel
    }
}

/**
 * Loads the tenancy agreement form (property_agreement.form_format: the empty form of a kind, or
 * an agreement to edit, copy or renew) and submits it (form_action). One request runs at a time;
 * a call made while one is pending is dropped.
 */
class AgreementFormDataModel(context: Context) : NewServerRequestDelegate {
    /** The constant name is the request tag that comes back in didSvrReqSuccess. */
    enum class TAG(tag: String) {
        loadForm("loadForm"),
        loadFormJson("loadFormJson"),
        SubmitForm("submitForm"),
        requestFormFormat("requestFormFormat")
    }

    /** value is the action's name in the form URLs and in the submitted action. */
    enum class ACTION(val value: String) {
        new_("new"), edit("edit"), copy("copy"), second_term_tenancy("second_term_tenancy")
    }

    private val logTag = "AgreementFormDM"
    var context: Context? = context
    var delegate: AgreementFormDataModelDelegate? = null
    val requestManager = RequestSender()
    val gson = Gson()
    /**
     * Cleared only by the two reply handlers and by submit's null-action path.
     */
    var requesting = false
    /**
     * Action of the latest new form, load or submit; submit(null) sets it to null.
     */
    var currentAction: ACTION? = null

    init {
        requestManager.delegate = this
    }

    /**
     * The var delegate already compiles to a JVM setDelegate with this signature, so this function
     * is named assignDelegate for Java to avoid a clash.
     */
    @JvmName("assignDelegate")
    fun setDelegate(delegate: AgreementFormDataModelDelegate?) {
        this.delegate = delegate
    }

    /**
     * optString gives "" when the name is missing; the result is null only when property_agreement
     * or apiUrls is absent.
     */
    private fun apiUrl(name: String): String? =
        AppConfig.getConfig().optJSONObject("property_agreement")?.optJSONObject("apiUrls")?.optString(name)

    /** The notes and sample lease shown above the form. */
    fun requestFormFormat() {
        if (requesting) return
        requesting = true
        requestManager.sendRequest(context, apiUrl("form_format"), Parameters.build { }, TAG.requestFormFormat.name)
    }

    /** The empty form of an agreement of the chosen kind: buy or rent, lease type, with an agency or not. */
    fun saveNew(agreementBuyRents: String?, agreementLeaseType: String?, isWithAgency: String?) {
        if (requesting) return
        requesting = true
        currentAction = ACTION.new_
        val params = Parameters.build {
            // Null choices go as empty strings, so all three keys are always sent.
            append("agreementBuyRents", agreementBuyRents ?: "")
            append("agreementLeaseType", agreementLeaseType ?: "")
            append("isWithAgency", isWithAgency ?: "")
        }
        requestManager.sendRequest(context, apiUrl("form_format"), params, TAG.loadForm.name)
    }

    fun save(agreementBuyRents: String?, agreementLeaseType: String?, isWithAgency: String?) =
        saveNew(agreementBuyRents, agreementLeaseType, isWithAgency)

    /** An existing agreement in the form of [action]: parsed (didLoadForm) or as JSON (didLoadFormJson). */
    private fun load(action: ACTION, agreementId: String?, outputJson: Boolean) {
        if (requesting) return
        requesting = true
        currentAction = action
        // For id "123" and copy this is "<form_format URL>/123/copy"; a null id or URL is written
        // as "null".
        val url = "${apiUrl("form_format")}/$agreementId/${action.value}"
        requestManager.sendRequest(context, url, Parameters.build { }, if (outputJson) TAG.loadFormJson.name else TAG.loadForm.name)
    }

    fun loadEdit(agreementId: String?, outputJson: Boolean) = load(ACTION.edit, agreementId, outputJson)
    fun loadCopy(agreementId: String?, outputJson: Boolean) = load(ACTION.copy, agreementId, outputJson)
    fun loadSecondTerm(agreementId: String?, outputJson: Boolean) = load(ACTION.second_term_tenancy, agreementId, outputJson)

    fun submit(action: ACTION?, data: List<Pair<String, String>>) {
        if (requesting) return
        requesting = true
        currentAction = action
        // The flag is set first and cleared again here, and this failure reaches the delegate at
        // once rather than on scope.
        if (action == null) {
            requesting = false
            delegate?.didFailWithError(null, "Empty Action", true, null, null, TAG.SubmitForm)
            return
        }
        val params = Parameters.build {
            append("action", action.value)
            // The pairs are packed into one form_data value; an empty list sends only the action.
            if (data.isNotEmpty()) append("form_data", data.buildQueryString())
        }
        requestManager.sendRequest(context, apiUrl("form_action"), params, TAG.SubmitForm.name)
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        // Cleared before the notifier runs, unlike the success path, which clears it inside the
        // launched block.
        requesting = false
        scope.launch { FormFailureNotifier(redirectTo, this@AgreementFormDataModel, errorCode, errorMsg, fatal, dismissVCOnCancel).run() }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "didSvrReqSuccess - $tagName")
        val data = jsonData.optJSONObject("data")
        // data is non-null in this branch. A failed decode is reported and results becomes null,
        // so the delegate calls below get null.
        val results = if (data?.optString("encrypt") == "1") {
            try {
                data.optString("results").parseJsonObject4()
            } catch (ex: Exception) {
                ErrorReporter.getInstance().report(ex)
                null
            }
        } else data?.optJSONObject("results")
        scope.launch {
            // A request made between the reply and this line is still dropped. A tagName that
            // matches no TAG only clears the flag.
            requesting = false
            when (tagName) {
                TAG.loadForm.name -> {
                    val result: LoadFormResult? = try {
                        // Gson returns null for a null string, so a missing results and a failed
                        // parse both reach didLoadForm as null.
                        gson.fromJson(results?.toString(), LoadFormResult::class.java)
                    } catch (ex: Exception) {
                        ErrorReporter.getInstance().report(ex)
                        null
                    }
                    delegate?.didLoadForm(result)
                }
                TAG.loadFormJson.name -> delegate?.didLoadFormJson(results)
                // With results present, missing text keys come as "" from optString; with results
                // null, every argument is null.
                TAG.requestFormFormat.name -> delegate?.didRequestFormFormat(
                    results?.optString("sampleLeaseNote"), results?.optString("sampleLeaseUrl"),
                    results?.optString("sampleAgreementDownloadNotes"), results?.optJSONArray("downloadLinks")
                )
                // The message is read from data, not from results, so it is there even when
                // decoding failed; a missing message gives "".
                TAG.SubmitForm.name -> delegate?.didSubmit(data?.optString("msg") ?: "")
            }
        }
    }
}
