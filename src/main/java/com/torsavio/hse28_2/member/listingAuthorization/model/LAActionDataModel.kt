/*
 * Fetches agreement data from the server and turns the replies into delegate callbacks. It owns a
 * RequestSender whose delegate is this model, sends requests tagged with a TAG constant name, and
 * receives each reply in didSvrReqSuccess or didSvrReqFailWithError. On success, data.results is
 * parsed from a string when data.encrypt is "1" and read directly otherwise. The results are then
 * turned into a ContractInfoList with Gson, and their first Contract is passed to
 * LAActionDataModelDelegate. Delegate calls run in scope, and the requesting flag is cleared on
 * each completion path so the next requestDataWithId can proceed.
 */
package com.torsavio.hse28_2.member.listingAuthorization.model

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonArray
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import reporting.ErrorReporter
import io.ktor.http.ParametersBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import processing.JsonResultProcessor
import org.json.JSONArray
import org.json.JSONObject
import app.contract.ContractInfoList
import app.search.AppNavigation
import app.agreement.SignPass

class LAActionDataModel(context: Context): NewServerRequestDelegate {
    /**
     * Only .name is used as the request tag, and TAG.valueOf turns it back into a constant.
     * valueOf throws IllegalArgumentException for a name not listed here, so every tag sent must
     * be one of these constants.
     */
    enum class TAG(tag:String){
        RequestDataWithToken("RequestDataWithToken"),
        RequestDataWithId("RequestDataWithId"),
        RequestSubTermWithId("RequestSubTermWithId"),
        DeleteSubTerm("DeleteSubTerm"),
        Delete("Delete")
    }

    private var context: Context? = null
    private val logTag = "LAActionDM"
    private lateinit var serverRequest: RequestSender
    private val gson = Gson()
    var delegate: LAActionDataModelDelegate? = null

    /**
     * Blocks requestDataWithId while a call is in flight. It is cleared directly on failure and
     * inside scope on success.
     */
    var requesting = false

    init {
        this.context = context
        this.serverRequest = RequestSender()
        this.serverRequest.delegate = this

    }
    /**
     * Builds the agreement_id parameter, for example agreementID "A12" becomes agreement_id=A12.
     * It sends this to the enquiry_sign_mylisting_search URL from the property_agreement.apiUrls
     * config under the RequestDataWithId tag. A call made while requesting is true returns without
     * sending.
     */
    fun requestDataWithId(agreementID:String) {
        if (requesting) return
        requesting = true

        val url = AppConfig.getConfigJson()
            ?.optJSONObject("property_agreement")
            ?.optJSONObject("apiUrls")
            ?.optString("enquiry_sign_mylisting_search")
        val parameters = ParametersBuilder().apply {
            append("agreement_id", agreementID)
        }.build()
        serverRequest.sendRequest(context, url, parameters, TAG.RequestDataWithId.name)

    }
    override fun destroy() {
        super.destroy()
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String,
                                        fatal: Boolean, redirectTo: String?,
                                        dismissVCOnCancel: Boolean?) {
        requesting = false
        scope.launch {
            // Turns an empty JSON array into an empty object so Gson can read it as AppNavigation:
            // "[]" becomes "{}" and yields an AppNavigation with default fields. The tag passed on
            // comes from serverRequest.currentTag, not from a parameter.
            val action =  gson.fromJson(redirectTo?.replace("[]", "{}"), AppNavigation::class.java)
            delegate?.didFailWithError(errorCode, errorMsg, fatal,action , dismissVCOnCancel,    serverRequest.currentTag?.let { TAG.valueOf(it) })
        }

    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "didSvrReqSuccess - compelete")

        // Filled only for RequestDataWithId and RequestDataWithToken, which expect an array. Other
        // tags leave it null, and their branches below don't read it.
        var results:JSONArray? = null

        jsonData.optJSONObject("data")?.let { dataResult ->
            if (dataResult.optString("encrypt") == "1") {
                try {
                    dataResult.optString("results").let { resultsString  ->
                        when(tagName){
                            TAG.RequestDataWithId.name,
                            TAG.RequestDataWithToken.name-> {
                                results = resultsString.parseJsonArray()
                            }
                            else -> {
                                resultsString.parseJsonObject4()
                            }
                        }
                    } }

                catch (ex: Exception) {
                    Log.i(logTag, ex.message.toString())
                    ErrorReporter.getInstance().report(ex)
                    // After a decrypt failure the delegate gets a fatal error, and the tag branch
                    // below is skipped.
                    requesting = false
                    scope.launch {
                        delegate?.didFailWithError(null, "Unable to decrypt result for ocr", true,null,null,TAG.valueOf(tagName))
                    }
                    return
                }
            }else{
                when(tagName){
                    TAG.RequestDataWithId.name,
                    TAG.RequestDataWithToken.name-> {
                        dataResult.optJSONArray("results")?.let { results = it }
                    }
                    else -> {
                        dataResult.optJSONObject("results")
                    }
                }
            }

        }

        // Every branch clears requesting, so a successful reply of any tag frees the guard.
        scope.launch() {
            when (tagName) {
                TAG.RequestDataWithId.name ->{
                    requesting = false
                    try {
                        JsonResultProcessor().process(results)
                        val data: ContractInfoList?
                        data = (results?.length()?:0).let {
                            if(it > 0){
                                gson.fromJson(results.toString(), ContractInfoList::class.java)
                            }else
                                null
                        }

                        if ( (data?.count()?:0) > 0)
                            delegate?.didRequestDataWithId(data?.get(0))
                    } catch (e: Exception) {
                        ErrorReporter.getInstance().report(e)
                    }
                }
                TAG.RequestSubTermWithId.name ->{
                    requesting = false

                }

                TAG.RequestDataWithToken.name ->{
                    requesting = false

                    // SignPass is read from the data object itself rather than from results, so it
                    // does not depend on the encrypt branch above.
                    val result = jsonData.optJSONObject("data")
                    val signPass = result?.optString("SignPass")
                        ?.let { gson.fromJson(it, SignPass::class.java) }
                    try {
                        JsonResultProcessor().process(results)
                        val data: ContractInfoList?
                        data = (results?.length()?:0).let {
                            if(it > 0){
                                gson.fromJson(results.toString(), ContractInfoList::class.java)
                            }else
                                null
                        }

                        if ( (data?.count()?:0) > 0)

                            delegate?.didRequestDataWithToken(data?.get(0),signPass)
                    } catch (e: Exception) {
                        ErrorReporter.getInstance().report(e)
                    }
                }
                TAG.DeleteSubTerm.name ->{
                    requesting = false

                    // Delete replies carry no ids back, so the delegate receives empty agreement
                    // and term ids.
                    delegate?.didAgreementActionSubmit(TAG.DeleteSubTerm,"", "", "")
                }
                TAG.Delete.name ->{
                    requesting = false

                    delegate?.didAgreementActionSubmit(TAG.Delete,"", "", "")
                }
                else -> {
                    requesting = false

                }
            }
        }
    }

    override val scope: CoroutineScope
        get() = super.scope

}
