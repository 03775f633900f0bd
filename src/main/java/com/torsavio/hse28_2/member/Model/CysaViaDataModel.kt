/*
 * Runs a paged search against a configured endpoint and hands the results to a delegate.
 * requestData builds the query from the criteria and a page number, sets running_lock and sends it
 * through RequestSender. RequestSender calls back into didSvrReqSuccess or didSvrReqFailWithError,
 * because init registers this model as its delegate. Both callbacks move to the main thread, clear
 * running_lock and report to delegate. On success the next page is stored in nextPage, which the
 * following non-refresh requestData call reads, so a refresh should come first to start a fresh
 * sequence.
 */
package com.torsavio.hse28_2.member.Model

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.classifyText
import com.torsavio.hse28_2.basic.model.sanitizeOrNull

import app.listing2.ListRequestState
import app.search.AppNavigation
import cysavia.CysaViaResult

import kotlin.Pair

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

class CysaViaDataModel(context: Context) :
    ListRequestState(),
    NewServerRequestDelegate {
    /**
     * Used as the log tag; CLASS_NAME exposes the same value.
     */
    private val className = "CysaViaDM"

    private var requestManager = RequestSender()
    private val gson = Gson()

    /**
     * Set from the constructor argument in init and passed on every sendRequest call.
     */
    var context: Context? = null

    val CLASS_NAME: String
        get() = className

    init {
        this.context = context
        // Because this runs in init, every response to a request sent by this model is routed back
        // to its callbacks.
        requestManager.setDelegate(this)
    }

    override fun requestData(
        isRefresh: Boolean,
        criteria: List<Pair<String, String>>?,
        isStoreHistory: Boolean,
        historyDefaultsKey: List<HistoryItem>?
    ) {
        Log.i(className, "data size:" + criteria?.size.toString())
        // A refresh always asks for page "1". Otherwise the page comes from the last success; for
        // example, a response with next = 3 leaves nextPage as "3", and the next load sends
        // page=3.
        val pageStr = if (isRefresh) "1" else {
            // Nothing more to load when there is no next page
            println("[$CLASS_NAME] this.nextPage ${this.nextPage}")
            // "" comes from a paginator next of 0. "null" comes from a response that produced no
            // CysaViaResult. Either one ends paging.
            if (this.nextPage == "" || this.nextPage == "null") {
                this.running_lock = false
                // No request is sent here. The lock is cleared and all-null values are reported,
                // so the caller learns that loading is over.
                delegate?.didRecieveDataUpdate(null, null, null)
                return
            } else {
                this.nextPage
            }
        }

        // The URL is read from member.apiUrls.scam_phonelist_dosearch in AppConfig.config. If any
        // level is missing, url is null or empty.
        val member = AppConfig.config.optJSONObject("member")
        val apiUrls = member?.optJSONObject("apiUrls")

        val url = apiUrls?.optString("scam_phonelist_dosearch")
        var params: io.ktor.http.Parameters? = null

        // The page is only sent together with search criteria
        params = io.ktor.http.Parameters.build {
            if (criteria != null) {
                criteria.forEach { (key, value) ->
                    this.append(key, value)
                }
                this.append("page", pageStr)
            }
        }

        println("[$CLASS_NAME] Page $pageStr")
        println("params: ${params["page"]}")

        // The lock is held from here until one of the two callbacks clears it on the main thread.
        this.running_lock = true
        requestManager.sendRequest(context, url, params, "", false)
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // State and delegate are only touched after the work is posted to Dispatchers.Main.
        CoroutineScope(Dispatchers.Main).launch {
            this@CysaViaDataModel.running_lock = false
            var appNavigation: AppNavigation? = null
            // "[]" is rewritten as "{}" before Gson parses it into AppNavigation, so an empty
            // array becomes an empty object.
            var appNavigationStr = redirectTo?.replace("[]", "{}")
            if (appNavigationStr != null) {
                appNavigation = gson?.fromJson(appNavigationStr, AppNavigation::class.java)
            }

            delegate?.didSvrReqFailWithError(errorCode, errorMsg, fatal, appNavigation, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        CoroutineScope(Dispatchers.Main).launch {
            this@CysaViaDataModel.running_lock = false
            var o: Any? = null
            // If "data" is missing, o stays null. Processing then falls through to the mapping
            // step, which reports null items and leaves nextPage as "null".
            jsonData.optJSONObject("data")?.let { dataJson ->
                dataJson.run {
                    // The encrypt flag is read from the top level of the response, while "results"
                    // is read from inside "data".
                    if (jsonData.optInt("encrypt") == 1) {
                        try {
                            val unwrappedStr = dataJson.optString("results")
                            // When encrypt is 1, results is a string that goes through
                            // sanitizeOrNull and classifyText before it is parsed.
                            val unwrapped = unwrappedStr.sanitizeOrNull()
                            // 2: JSON array text, 1: JSON object text
                            val t: Int? = unwrapped?.classifyText()
                            // Any other classification, including a null result from
                            // sanitizeOrNull, is reported as a fatal failure and ends processing.
                            if (t != null && t == 2) {
                                o = JSONArray(unwrapped)
                            } else if (t != null && t == 1) {
                                o = JSONObject(unwrapped)
                            } else {
                                delegate?.didSvrReqFailWithError(
                                    null,
                                    "Unable to decrypt result for Search ${requestManager.currentTag}",
                                    true, null, null
                                )
                                return@launch
                            }
                        } catch (e: Exception) {
                            Log.e(CLASS_NAME, e.message.toString())
                            delegate?.didSvrReqFailWithError(
                                null,
                                "Unable to decrypt result for Search ${requestManager.currentTag}",
                                true, null, null
                            )
                            return@launch
                        }
                    } else {
                        // opt yields null when "results" is absent, so the delegate is notified
                        // of the failure below.
                        when (dataJson.opt("results")) {
                            is JSONArray -> {
                                Log.i(CLASS_NAME, "results is JsonArray")
                                o = dataJson.optJSONArray("results")
                            }
                            is JSONObject -> {
                                Log.i(CLASS_NAME, "results is JsonObject")
                                o = dataJson.optJSONObject("results")
                            }
                            else -> {
                                delegate?.didSvrReqFailWithError(null, "Unable action for ", true, null, null)
                                return@launch
                            }
                        }
                    }
                }
            }

            try {
                var result: CysaViaResult? = null
                // Only an object is mapped to CysaViaResult; an array or null leaves result
                // null, and the delegate then receives null items with "null" count and page
                // strings.
                when (o) {
                    is JSONObject -> {
                        // The whole results object is turned back into text and mapped onto
                        // CysaViaResult by Gson.
                        result = gson.fromJson(
                            o.toString(),
                            CysaViaResult::class.java
                        )
                        Log.i(CLASS_NAME, "results is JSONObject")
                    }
                }

                // If next is 0, toString gives "0", which becomes "". If there is no result or
                // paginator, toString gives "null". Both values make the next non-refresh
                // requestData stop.
                var nextpageStr = result?.listingPaginator?.next.toString()
                if (nextpageStr == "0") {
                    nextpageStr = ""
                }

                // nextPage is only updated here, so a failed response leaves the previous page
                // pointer in place.
                this@CysaViaDataModel.nextPage = nextpageStr
                this@CysaViaDataModel.running_lock = false
                // count and totalPage are sent as strings, and as "null" when the paginator is
                // missing.
                delegate?.didRecieveDataUpdate(
                    result?.items,
                    result?.listingPaginator?.count.toString(),
                    result?.listingPaginator?.totalPage.toString()
                )
            } catch (e: Exception) {
                Log.e(CLASS_NAME, "[${CLASS_NAME}] ${e.message}")
                // Any exception while mapping or reporting is sent as a fatal failure tagged with
                // requestManager's current tag.
                delegate?.didSvrReqFailWithError(
                    null,
                    "Unable to decrypt result for Search ${requestManager.currentTag}",
                    true, null, null
                )
            }

        }

    }
}
