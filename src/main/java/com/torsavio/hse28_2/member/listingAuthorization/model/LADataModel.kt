/*
 * Loads a paged list of signing contracts from the server and passes them to a delegate.
 * requestData chooses the page, sets running_lock and sends the request through RequestSender.
 * RequestSender then calls didSvrReqSuccess or didSvrReqFailWithError on this object, because init
 * registers it as the sender's delegate. Both callbacks clear running_lock and post their result
 * to the delegate inside scope. A successful response supplies the next page token, the total
 * count, the result rows and an optional SignPass block, which is returned as a string map.
 */
package com.torsavio.hse28_2.member.listingAuthorization.model

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.ViewUtilsKt
import app.contract.ContractInfoList
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import app.listing2.ListRequestState
import app.search.AppNavigation
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import processing.JsonResultProcessor
import reporting.ErrorReporter

/**
 * nextPage and running_lock are read and written through this, so they belong to ListRequestState
 * and are shared between requestData and the response callbacks.
 */
class LADataModel(context: Context, tokenUrl: String? = null) : ListRequestState(),
    NewServerRequestDelegate {
    var logTag: String = "LADM"
    var context: Context? = context
    private val gson: Gson
    /**
     * When this is set, every request goes to this URL and the config lookup and page parameter
     * are skipped.
     */
    var tokenUrl: String?

    internal var searchCriteria: List<Pair<String, String>>? = null
    /**
     * Its callbacks reach this object only because init passes this to setDelegate.
     */
    internal var serverRequest: RequestSender = RequestSender()
    internal var refreshing: Boolean = true
    enum class TAG { RequestData, RequestDetail }

    override fun destroy() {
        super.destroy()
    }

    init {
        Log.i(logTag, "PropertyDataModel init")
        gson = Gson()
        this.tokenUrl = tokenUrl
        this.serverRequest.setDelegate(this)
    }

    override fun requestData(
        isRefresh: Boolean,
        criteria: List<Pair<String, String>>?,
        isStoreHistory: Boolean,
        historyDefaultsKey: List<HistoryItem>? ) {
        refreshing = isRefresh
        searchCriteria = criteria

        Log.i("propertyList", "requestData property list - start")

        // With isRefresh true the page is "1". With isRefresh false and nextPage "3" the page is
        // "3". If nextPage is "" or "null", no request is sent and the delegate receives three
        // nulls.
        val nextPageToUse = if (isRefresh) "1" else {
            Log.i(logTag, "this.nextPage " + this.nextPage)
            // The text "null" covers a pagination next value that was JSON null, because optString
            // turns it into that string.
            if (nextPage == "" || nextPage == "null") {
                this.running_lock = false
                delegate?.didRecieveDataUpdate(null, null, null)
                return
            }
            this.nextPage// a full refresh starts from page "1"
        }

        // Each callback path below clears this lock again, including the decode failure.
        this.running_lock = true

        if (tokenUrl == null) {
            val act = "property_agreement"
            val subject = "enquiry_sign_mylisting_search"
            // Any missing level of property_agreement.apiUrls.enquiry_sign_mylisting_search makes
            // url null through the safe calls.
            val url = AppConfig.getConfig()?.optJSONObject(act)?.optJSONObject("apiUrls")?.optString(subject)
            serverRequest.sendRequest(context, url, Parameters.build { append("page", nextPageToUse) }, "")
        } else {
            // No page parameter is added here, so paging through nextPage has no effect on a token
            // URL.
            serverRequest.sendRequest(context, tokenUrl, Parameters.build { }, "")
        }
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: kotlin.Boolean, redirectTo: String?, dismissVCOnCancel: kotlin.Boolean?) {
        this.running_lock = false
        scope.launch {
            var jsonParameters: AppNavigation? = null
            if (redirectTo != null) {
                // An empty array becomes an empty object so Gson can read it into AppNavigation,
                // for example {"a":[]} becomes {"a":{}}.
                val newJsonString = redirectTo.replace("[]", "{}")
                jsonParameters = gson.fromJson(newJsonString, AppNavigation::class.java)
            }
            delegate?.didSvrReqFailWithError(errorCode, errorMsg, fatal, jsonParameters, dismissVCOnCancel)
        }
    }

    @Throws(JSONException::class)
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {

        Log.i(logTag, "[didSvrReqSuccess] <Completed>")
        var totalNumberStr = ""
        var contractList: ContractInfoList? = null
        var SignPassContractId: String
        var SignPassContractDate: String
        var SignPassContractStatus: String
        var SignPassContractCode: String
        var keyJsonObj = jsonData?.optJSONObject("data")
        if (keyJsonObj != null) {
            val nPaginationObj = keyJsonObj?.optJSONObject("infos")?.optJSONObject("pagination")
            if (nPaginationObj != null) {
                // optString returns "" when pagination has no next key, so the following
                // non-refresh requestData ends without sending anything. If pagination itself is
                // absent, nextPage keeps its old value.
                val nextPageStr = nPaginationObj?.optString("next")
                if (nextPageStr != null) {
                    nextPage = nextPageStr
                }
            }
        }

        keyJsonObj = jsonData?.optJSONObject("data")
        if (keyJsonObj != null) {
            val nPaginationObj = keyJsonObj?.optJSONObject("infos")?.optJSONObject("pagination")
            if (nPaginationObj != null) {
                // The count stays a string and is "" when it is absent.
                val totalNumber = nPaginationObj?.optString("count")
                if (totalNumber != null) {
                    totalNumberStr = totalNumber
                }
            }
        }

        keyJsonObj = jsonData?.optJSONObject("data")
        if (keyJsonObj != null) {
            val nPaginationObj = keyJsonObj?.optJSONObject("infos")?.optJSONObject("pagination")
            if (nPaginationObj != null) {
                nPaginationObj?.optString("vip_count")
            }
        }

        keyJsonObj = jsonData?.optJSONObject("data")
        var detailsJsonAry: JSONArray? = null
        if (keyJsonObj != null) {
            // When encrypt is "1", results holds a string that parseJsonArray must turn into an
            // array. Any exception reports a fatal failure and returns before the success update.
            if (keyJsonObj?.optString("encrypt") == "1") {
                try {
                    val jsonParametersString = keyJsonObj.optString("results")
                    detailsJsonAry = ViewUtilsKt.parseJsonArray(jsonParametersString)
                } catch (e: Exception) {
                    Log.i(logTag, e.message.toString())
                    ErrorReporter.getInstance().recordException(e)
                    this.running_lock = false
                    scope.launch {
                        delegate?.didSvrReqFailWithError(null, "Unable to decrypt result for ocr", true, null, null)
                    }
                    return
                }
            } else {
                // This is null when results is missing or is not an array.
                detailsJsonAry = keyJsonObj?.optJSONArray("results")
            }
        }
        val jsonResultProcessor = JsonResultProcessor()
        jsonResultProcessor.process(detailsJsonAry)
        val arrSize = detailsJsonAry?.length() ?: 0
        // For a missing or empty array, contractList stays null instead of becoming an empty list.
        if (detailsJsonAry != null && arrSize > 0) {
            contractList = gson.fromJson(detailsJsonAry.toString(), ContractInfoList::class.java)
        }


        keyJsonObj = jsonData.optJSONObject("data")
        // The map receives the six pass_ fields only when a SignPass object exists, and an absent
        // field is stored as "". Without SignPass the map stays empty.
        val contract = mutableMapOf<String, String>()
        if (keyJsonObj != null) {
            val ckData = keyJsonObj.optJSONObject("SignPass")
            if (ckData != null) {
                SignPassContractId = ckData.optString("pass_id").toString()
                contract += ("pass_id" to SignPassContractId)
                SignPassContractDate = ckData.optString("pass_date").toString()
                contract += ("pass_date" to SignPassContractDate)
                SignPassContractStatus = ckData.optString("pass_status").toString()
                contract += ("pass_status" to SignPassContractStatus)
                SignPassContractCode = ckData.optString("pass_code").toString()
                contract += ("pass_code" to SignPassContractCode)
                var SignPassContractSignRole = ckData.optString("pass_role").toString()
                contract += ("pass_role" to SignPassContractSignRole)
                var SignPassContractAgreementId = ckData.optString("pass_agreement_id").toString()
                contract += ("pass_agreement_id" to SignPassContractAgreementId)
            }
        }

        // The lock is released before the update is posted, so the delegate can request the next
        // page right away.
        this.running_lock = false
        scope.launch {
            delegate?.didRecieveDataUpdateWithNote(contractList, totalNumberStr, contract)
        }
    }
}
