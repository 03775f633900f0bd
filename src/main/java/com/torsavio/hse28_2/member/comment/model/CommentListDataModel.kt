/*
 * Fetches pages of a comment listing from the server and hands the parsed items and total count to
 * a delegate. requestData builds form parameters from the criteria plus a page number, sets
 * running_lock and sends through RequestSender. The sender calls back into didSvrReqSuccess or
 * didSvrReqFailWithError because init registers this model as its delegate. The success path reads
 * data.results, either decoding a string when encrypt is "1" or taking the object directly, then
 * runs JsonResultProcessor and parses into Results with Gson. The paginator's next value is stored
 * in nextPage for the following non-refresh call, and running_lock is cleared on every outcome
 * before the delegate is notified on scope.
 */
package com.torsavio.hse28_2.member.comment.model

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4

import io.ktor.http.ParametersBuilder

import app.listing2.ListRequestState
import app.comment.Results
import app.search.AppNavigation
import reporting.ErrorReporter
import processing.JsonResultProcessor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class CommentListDataModel(context: Context) : ListRequestState(),
    NewServerRequestDelegate {
    enum class ACTION {
        get_comment_owner, get_comment_by_others
    }

    enum class TAG(tag: String) {
        RequestData("requestData"), SubmitForm("submitForm");
    }

    private var logTag = "CommentListViewControllerDM"

    private var searchCriteria: List<Pair<String, String>>? = null
    private var storeHistory = false
    private var historyItems: List<HistoryItem>? = null
    private var serverRequest: RequestSender = RequestSender()
    private val gson: Gson by lazy { Gson() }
    /**
     * Mirrors the last isRefresh given to requestData and starts as true.
     */
    var refreshing = true
    private var context: Context? = null

    init {
        Log.i(logTag, "CommentListDataModel init")
        this.context = context
        // Without this registration the sender's success and failure callbacks would not reach
        // this model.
        this.serverRequest.delegate = this
    }

    public override fun destroy() {
        // Both supertypes supply destroy, so Kotlin requires the override to name which
        // implementation runs; this one uses the delegate interface's.
        super<NewServerRequestDelegate>.destroy()
    }

    override val scope: CoroutineScope
        get() = super<NewServerRequestDelegate>.scope

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Cleared synchronously, before the launched notification runs on scope.
        running_lock = false
        scope.launch {
            var nav: AppNavigation? = null
            if (redirectTo != null) {
                // Every "[]" in the text becomes "{}", nested ones included, so an empty array
                // arrives at Gson as an empty AppNavigation object.
                val str = redirectTo.replace("[]", "{}")
                nav = gson.fromJson(str, AppNavigation::class.java)
            }
            delegate?.didSvrReqFailWithError(errorCode, errorMsg, fatal, nav, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "[didSvrReqSuccess] <Completed>")
        var json: JSONObject? = null
        var grantTotalCount = ""
        var results: Results? = null
        val data = jsonData.optJSONObject("data")
        if (data != null) {
            // optString yields "" for a missing key, so an absent flag takes the plain-object
            // branch below.
            val encrypt = data.optString("encrypt")
            if (encrypt == "1") {
                try {
                    val jsonStr = data.optString("results")
                    json = parseJsonObject4(jsonStr)
                } catch (e: Exception) {
                    // The failure is reported and processing ends here
                    Log.i(logTag, e.message.toString())
                    ErrorReporter.getInstance().report(e)
                    running_lock = false
                    scope.launch {
                        delegate?.didSvrReqFailWithError(
                            null,
                            "Unable to decrypt result for  service apt list",
                            true,
                            null,
                            null
                        )
                    }
                    return
                }
            } else {
                // optJSONObject gives null when results is missing or not an object; json then
                // stays null and the paginator values fall back to "0".
                json = data.optJSONObject("results")
                if (json == null) {
                    json = null
                }
            }
        }
        try {
            if (json != null) {
                val k = JsonResultProcessor()
                k.process(json)
                val gson2 = gson
                // Every empty array followed by another field is stripped with its key before
                // Gson parses. An empty array in last position
                // has no trailing comma and stays.
                val str2 = json.toString().replace(Regex("\"[^\"]*\":\\[\\],"), "")
                results = gson2.fromJson(str2, Results::class.java)
            }
            // A missing paginator or next value stores "0", which requestData treats as the end of
            // the list; with next "3", the next load-more sends page=3.
            nextPage =
                if (results != null && results.listingPaginator != null && results.listingPaginator!!.next != null) {
                    results.listingPaginator!!.next!!
                } else {
                    "0"
                }
            // The total is passed on as a string and defaults to "0" when the paginator or its
            // count is absent.
            grantTotalCount =
                if (results == null || results.listingPaginator == null || results.listingPaginator!!.count == null) {
                    "0"
                } else {
                    results.listingPaginator!!.count!!
                }
            running_lock = false
            // Items may be null here, when no results object was parsed, and the delegate still
            // receives the count.
            scope.launch {
                val delegate2 = delegate
                val items = results?.items
                val count: String = grantTotalCount
                delegate2?.didRecieveDataUpdate(items, count, "")
            }
        } catch (ex: java.lang.Exception) {
            ErrorReporter.getInstance().report(ex)
            ex.printStackTrace()
            running_lock = false
            scope.launch {
                delegate?.didSvrReqFailWithError(
                    null,
                    "Unable to trans result for service apt list",
                    true,
                    null,
                    null
                )
            }
        }
    }

    override fun requestData(
        isRefresh: Boolean,
        criteria: List<Pair<String, String>>?,
        isStoreHistory: Boolean,
        historyDefaultsKey: List<HistoryItem>?
    ) {
        refreshing = isRefresh
        val page: String
        searchCriteria = criteria
        storeHistory = isStoreHistory
        historyItems = historyDefaultsKey
        // A refresh always restarts at page 1, whatever nextPage holds.
        if (refreshing) {
            page = "1"
        } else {
            Log.i(logTag, "this.nextPage ${this.nextPage}")
            // "", "null" and "0" all mean there is no further page, so the delegate gets an
            // all-null update and no request is sent.
            if (nextPage == "" || nextPage == "null" || nextPage == "0") {
                running_lock = false
                delegate?.didRecieveDataUpdate(null, null, null)
                return
            } else {
                page = this.nextPage
            }
        }
        // The endpoint comes from member.apiUrls.comment_list_action in the settings JSON; url2 is
        // null if either object is missing and "" if only the key is missing.
        val dic = AppConfig.getSettingsJson().optJSONObject("member")
        val api_urls = dic?.optJSONObject("apiUrls")
        var url2 = api_urls?.optString("comment_list_action")
        Log.i(logTag, " Page " + page)
        val builder2 = ParametersBuilder()
        // Criteria are appended in the given order, and append keeps repeated keys as multiple
        // values, so a "page" entry in criteria would sit beside the one added next.
        criteria?.forEach { it ->
            builder2.append(it.first, it.second)
        }
        builder2.append("page", page)
        val params = builder2.build()
        Log.i(logTag, "params: ${params.get("page")}")
        // Set just before sending, and cleared again by whichever callback handles the response.
        running_lock = true
        serverRequest.sendForm(context, url2, params, "")
    }
}
