/*
 * Sends property-agreement API requests and turns the replies into delegate callbacks. Each
 * request method reads its endpoint from the "property_agreement"/"apiUrls" config, sets
 * requestPending, and sends form parameters through RequestSender with a TAG name attached.
 * RequestSender answers through didSvrReqSuccess or didSvrReqFailWithError. These clear
 * requestPending and unpack "data.results", decrypting it when "encrypt" is "1". Inside
 * scope.launch they then call the delegate method that matches the tag.
 */
package com.torsavio.hse28_2.propertyagreement.model

import android.content.Context
import android.util.Log
import reporting.ErrorReporter
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonArray
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import processing.JsonResultProcessor
import org.json.JSONArray
import org.json.JSONObject
import app.search.AppNavigation
import app.agreement.ItemList
import app.agreement.SignPass

class AgreementActionDataModel(context: Context) : NewServerRequestDelegate {
    private val logTag = "AgreementActionDM"
    /**
     * When null, replies are dropped after requestPending is cleared.
     */
    var delegate: AgreementActionDataModelDelegate? = null
    var requestHelper = RequestSender()
    private val gson =  Gson()
    var context :Context? = null

    init {
        this.context = context
        // Registers this object as the receiver of RequestSender's success and failure callbacks.
        this.requestHelper.setDelegate(this)
    }
    /**
     * Only each constant's name is used, both as the request tag and in the comparisons in
     * didSvrReqSuccess. The constructor string is not kept as a property.
     */
    enum class TAG(s:String) {
        RequestDataWithToken("RequestDataWithToken"),
        RequestDataWithId("RequestDataWithId"),
        RequestSubTermWithId("RequestSubTermWithId"),
        DeleteSubTerm("DeleteSubTerm"),
        Delete("Delete")
    }

    /**
     * A single guard shared by all four request methods, so at most one request is outstanding.
     * For example, calling deleteAgreement while fetchAgreementList is pending returns silently
     * and nothing is queued.
     */
    var requestPending = false

    /**
     * Sends agreement_id to the "mylisting_search" endpoint with the RequestDataWithId tag, so the
     * reply is read as an array and reaches didRequestDataWithId.
     */
    fun fetchAgreementList(agreementID: String) {
        if (requestPending) {
            return
        } else {
            val config = AppConfig.getConfig()
            val uploadImageFormAction =
                config?.let {
                    config.optJSONObject("property_agreement")?.optJSONObject(
                        "apiUrls"
                    )?.optString("mylisting_search")
                }

            requestPending = true
            val params = Parameters.build {
                append("agreement_id", agreementID)
            }
            this.requestHelper.sendRequest(this.context, uploadImageFormAction, params, TAG.RequestDataWithId.name)
        }
    }

    /**
     * Sends action "deleteAgreement_enquiry_sign" with agreement_id to the "form_action" endpoint.
     * The reply reaches didAgreementActionSubmit with TAG.Delete.
     */
    fun deleteAgreement(agreementID: String) {
        if (requestPending) {
            return
        } else {
            val config = AppConfig.getConfig()
            val deleteUrl = config?.optJSONObject("property_agreement")?.optJSONObject("apiUrls")?.optString("form_action")
            requestPending = true
            val params = Parameters.build {
                append("action", "deleteAgreement_enquiry_sign")
                append("agreement_id", agreementID)
            }
            this.requestHelper.sendRequest(this.context, deleteUrl, params, TAG.Delete.name)
        }
    }

    /**
     * Uses the same "form_action" endpoint as deleteAgreement but sends term_id and a different
     * action. The reply reaches didAgreementActionSubmit with TAG.DeleteSubTerm.
     */
    fun deleteSubTerm(termID: String) {
        if (requestPending) {
            return
        } else {
            val config = AppConfig.getConfig()
            val deleteUrl = config?.optJSONObject("property_agreement")?.optJSONObject("apiUrls")?.optString("form_action")
            requestPending = true
            val params = Parameters.build {
                append("action", "deleteAdditionalTermsView")
                append("term_id", termID)
            }
            this.requestHelper.sendRequest(this.context, deleteUrl, params, TAG.DeleteSubTerm.name)
        }
    }
    /**
     * Sends agreement_id and token to "mylisting_sign_view"; the reply yields both an item and a
     * SignPass.
     */
    fun fetchSignView(agreementID: String, token :String) {
        if (requestPending) {
            return
        } else {
            val config = AppConfig.getConfig()
            val uploadImageFormAction =
                config?.let {
                    config.optJSONObject("property_agreement")?.optJSONObject(
                        "apiUrls"
                    )?.optString("mylisting_sign_view")
                }

            requestPending = true
            val params = Parameters.build {
                append("agreement_id", agreementID)
                append("token", token)
            }
            this.requestHelper.sendRequest(this.context, uploadImageFormAction, params, TAG.RequestDataWithToken.name)
        }
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
    ) {
        // Cleared first so that a retry can be sent even before the delegate runs.
        requestPending = false
        scope.launch {
            // Every "[]" is rewritten as "{}", so an empty JSON array parses into an empty
            // AppNavigation object instead of failing as an array.
            val redirectObj = redirectTo?.replace("[]", "{}", false)?.let {
                gson.fromJson(it, AppNavigation::class.java)
            }
            delegate?.didFailWithError(
                errorCode,
                errorMsg,
                fatal,
                redirectObj,
                dismissVCOnCancel,
                requestHelper.getCurrentTag()?.let { TAG.valueOf(it) }
            )
        }
    }
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "didSvrReqSuccess - compelete")
        // When "data" is absent, both results stay null and the dispatch below still runs. The
        // fetch tags then deliver a null item, and the delete tags still report submission.
        val data: JSONObject? = jsonData.optJSONObject("data")
        val tagValue = tagName
        var resultJsonObject :JSONObject? = null
        var resultJsonArray :JSONArray? = null


        if (data != null) {
            // Only the exact string "1" counts as encrypted.
            val isEncrypted = data.optString("encrypt") == "1"
            if (isEncrypted) {
                try {
                    val res = data.optString("results")
                    // The two fetch tags expect an array of items; the delete tags expect an
                    // object.
                    if (tagValue == TAG.RequestDataWithId.name || tagValue == TAG.RequestDataWithToken.name) {
                        resultJsonArray = res.parseJsonArray()
                    } else {
                        resultJsonObject = res.parseJsonObject4()
                    }
                } catch (e: Exception) {
                    Log.i(logTag, e.message.toString())
                    ErrorReporter.getInstance().recordException(e)
                    // After a decrypt failure the delegate gets an error and the dispatch below is
                    // skipped, so no delete callback fires either.
                    requestPending = false

                    scope.launch {
                        delegate?.didFailWithError(null, "Unable to decrypt result for ocr", true, null, null, TAG.valueOf(tagValue))
                    }
                    return
                }
            } else {
                if (tagValue == TAG.RequestDataWithId.name || tagValue == TAG.RequestDataWithToken.name) {
                    resultJsonArray = data.optJSONArray("results")
                } else {
                    resultJsonObject = data.optJSONObject("results")
                }

            }
        }

        // Dispatch happens inside scope.launch, after this method has returned.
        scope.launch {
            when (tagValue) {
                TAG.RequestDataWithToken.name -> {
                    requestPending = false
                    // Parsed from the "SignPass" string of "data", apart from results, so it is
                    // passed along whether or not an item is found.
                    val signPassObj = jsonData.optJSONObject("data")?.optString("SignPass")?.let {
                        gson.fromJson(
                            it,
                            SignPass::class.java
                        )
                    };
                    try {
                        JsonResultProcessor().process(resultJsonArray);
                        // An empty or missing array yields null, and the delegate then receives a
                        // null item.
                        val itemListObj = if((resultJsonArray?.length()?:0) > 0){resultJsonArray?.toString()?.let {
                            gson.fromJson(
                                it,
                                ItemList::class.java)
                        }} else {null};
                        // Only the first element is delivered: a list of three items passes item
                        // 0.
                        if ((itemListObj?.size ?: 0) > 0) {
                            delegate?.didRequestDataWithToken(itemListObj?.get(0),signPassObj);
                        } else {
                            delegate?.didRequestDataWithToken(null, signPassObj);
                        }
                    } catch (e: Exception) {
                        // A parse or delegate exception is recorded and no callback follows;
                        // requestPending is already cleared.
                        ErrorReporter.getInstance().recordException(e)
                    }
                }
                TAG.RequestDataWithId.name -> {
                    requestPending = false
                    // Does the same as the RequestDataWithToken branch without SignPass: the first
                    // item, or null for an empty or missing array, goes to didRequestDataWithId.
                    try {JsonResultProcessor().process(resultJsonArray);val itemListObj = if((resultJsonArray?.length()?:0) > 0){resultJsonArray?.toString()?.let { gson.fromJson(it, ItemList::class.java) }} else {null}; if ((itemListObj?.size ?: 0) > 0) {delegate?.didRequestDataWithId(itemListObj?.get(0)) } else {delegate?.didRequestDataWithId(null) }} catch (e: Exception) {ErrorReporter.getInstance().recordException(e) }
                }
                TAG.DeleteSubTerm.name -> {
                    requestPending = false
                    // Delete callbacks carry no server data: three empty strings are passed
                    // whatever results held.
                    delegate?.let {it.didAgreementActionSubmit(TAG.DeleteSubTerm, "", "", "") }
                }
                TAG.Delete.name -> {
                    requestPending = false
                    delegate?.let {it.didAgreementActionSubmit(TAG.Delete, "", "", "") }
                }
                else -> { requestPending = false }
            }
        }
    }

}
