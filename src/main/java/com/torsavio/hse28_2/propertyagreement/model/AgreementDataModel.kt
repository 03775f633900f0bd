/*
 * Requests pages of agreements from the configured mylisting_search URL and passes each page's
 * items, total count and VIP count to the delegate. requestData sets running_lock and sends the
 * page and criteria parameters. didSvrReqSuccess and didSvrReqFailWithError clear the lock and
 * call the delegate on scope. Success also stores the next page number, which a later non-refresh
 * call reuses. Encrypted results are decoded first, and a decoding failure ends in a fatal error
 * instead of an update.
 */
package com.torsavio.hse28_2.propertyagreement.model

import app.agreement.ItemList
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonArray
import io.ktor.http.Parameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.listing2.ListRequestState
import org.json.JSONArray
import org.json.JSONObject
import reporting.ErrorReporter
import processing.JsonResultProcessor
import app.search.AppNavigation

class AgreementDataModel(context: Context) : ListRequestState(), NewServerRequestDelegate {

    enum class TAG {
        RequestData,
        RequestDetail
    }

    private var logTag = "AgreementDataModel"
    private var requestManager = RequestSender()

    private val gson = Gson()
    var refreshing = true
    var criteria: List<Pair<String, String>>? = null
    var context: Context? = null

    init {
        Log.i(logTag, "PropertyDataModel init")
        this.context = context
        // Makes this model the sender's delegate before requestData can send anything.
        requestManager.registerDelegate(this)
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "[didSvrReqSuccess] <Completed>")
        var grantTotalCount: String = ""
        var vipTotalCount: String = ""
        // If data, infos or pagination is missing, nextPage keeps its old value. Otherwise
        // optString gives "" for an absent "next" and "null" for a JSON null, and requestData
        // reads both as no further page.
        jsonData
            .optJSONObject("data")
            ?.optJSONObject("infos")
            ?.optJSONObject("pagination")
            ?.optString("next")
            ?.let {
                nextPage = it
            }

        // The counts follow the same rule, so with no pagination both stay "" and are still passed
        // to the delegate.
        jsonData
            .optJSONObject("data")
            ?.optJSONObject("infos")
            ?.optJSONObject("pagination")
            ?.optString("count")
            ?.let {
                grantTotalCount = it
            }
        jsonData
            .optJSONObject("data")
            ?.optJSONObject("infos")
            ?.optJSONObject("pagination")
            ?.optString("vip_count")
            ?.let {
                vipTotalCount = it
            }


        // results arrive encrypted when "encrypt" is "1"
        val temp: JSONArray? =
            if (jsonData.optJSONObject("data")?.optString("encrypt") == "1") {
                // If decryption fails the delegate gets a fatal error and processing ends, so no
                // empty update follows.
                var ar: JSONArray? = null
                try {
                    // The !! throws when data is missing, and the catch below treats that like a
                    // failed decode.
                    ar = jsonData.optJSONObject("data")?.optString("results")!!.parseJsonArray()
                } catch (e: Exception) {
                    Log.i(logTag, e.message.toString())
                    ErrorReporter.getInstance().recordException(e)
                    // The lock is cleared here because the return skips the update at the end.
                    running_lock = false
                    scope.launch {

                        delegate?.didSvrReqFailWithError(
                            null, "Unable to decrypt result for ocr", true, null, null
                        )


                    }
                    return
                }
                ar
            } else {
                jsonData.optJSONObject("data")?.optJSONArray("results")
            }

        val resultsManager = JsonResultProcessor()
        resultsManager.process(temp)

        var agreementList: ItemList? = null
        // An absent or empty results array leaves agreementList null, so the delegate gets null
        // with the counts rather than an empty list.
        if ((temp?.length() ?: 0) > 0) {
            var str = temp?.toString()
            agreementList = gson.fromJson(str, ItemList::class.java)
        }
        running_lock = false
        scope.launch {
            delegate?.didRecieveDataUpdate(agreementList, grantTotalCount, vipTotalCount)
        }
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        running_lock = false
        scope.launch {
            // an empty array stands for an empty navigation object
            val deitto: AppNavigation? = redirectTo?.let {
                // Every "[]" in the text is replaced, nested ones too: {"a":[]} becomes {"a":{}}
                // before Gson parses it.
                gson.fromJson(
                    it.replace(
                        "[]", "{}"
                    ), AppNavigation::class.java
                )
            }
            delegate?.didSvrReqFailWithError(errorCode, errorMsg, fatal, deitto, dismissVCOnCancel)
        }
    }

    override fun requestData(
        isRefresh: Boolean,
        criteria: List<Pair<String, String>>?,
        isStoreHistory: Boolean,
        historyDefaultsKey: List<HistoryItem>?
    ) {
        this.refreshing = isRefresh
        this.criteria = criteria
        Log.i("propertyList", "requestData property list - start")

        // This local shadows the nextPage property; a refresh always asks for page 1.
        var nextPage = if (isRefresh) {
            "1"
        } else {
            Log.i(this.logTag, "this.nextPage ${this.nextPage}")
            // With no page left, nothing is sent and the delegate gets an all-null update at once,
            // on the calling thread rather than on scope.
            if (this.nextPage == "" || this.nextPage == "null") {
                running_lock = false
                delegate?.didRecieveDataUpdate(null, null, null)
                return
            } else {
                this.nextPage
            }
        }

        // Empty or null when the config lacks the entry; it is passed to sendRequest as is.
        var url = AppConfig.getConfigJson()?.optJSONObject("property_agreement")?.optJSONObject("apiUrls")
            ?.optString("mylisting_search")


        var parameters: Parameters =
            Parameters.build { append("page", nextPage) }
        Log.i(logTag, " Page $nextPage")
        if (criteria != null) {
            // Criteria go first and the page is appended after them. If criteria holds "page" =
            // "5" and nextPage is "2", both values are sent and parameters["page"] reads "5".
            parameters = Parameters.build {
                for (kv in criteria) {
                    append(kv.first, kv.second)
                }
                appendAll(parameters)
            }
        }
        Log.i(logTag, "params: ${parameters["page"]}")
        running_lock = true

        // The empty tag is enough here because didSvrReqSuccess ignores tagName.
        requestManager.sendRequest(
                context,
                url,
                parameters,
                "",
                )
    }


    /**
     * The scope that the reply handlers launch their delegate calls on.
     */
    override val scope: CoroutineScope
        get() = super<NewServerRequestDelegate>.scope

    override fun destroy() {
        super<NewServerRequestDelegate>.destroy()
    }
}
