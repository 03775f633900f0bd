/*
 * Fetches paged service-apartment search results and passes them, or an error, to the inherited
 * delegate. requestData records the request, picks a page, builds one form parameter and sends it
 * with RequestSender. RequestSender reports back through didSvrReqSuccess or
 * didSvrReqFailWithError on this object. A successful response is unwrapped, decrypted when
 * flagged, cleaned and parsed into Results2, and nextPage is stored for the following call. Each
 * shown path clears running_lock before notifying the delegate.
 */
package com.torsavio.hse28_2.serviceaptment.model

import android.content.Context
import android.util.Log
import app.listing2.ListRequestState
import app.search.AppNavigation
import reporting.ErrorReporter
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import com.torsavio.hse28_2.serviceaptment.model.syrolio.Results2
import io.ktor.http.Parameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import processing.JsonResultProcessor
import org.json.JSONObject

/**
 * Both supertypes supply destroy and scope, so the overrides below pick the
 * NewServerRequestDelegate versions explicitly.
 */
class SyroLioListDataModel(val context: Context):NewServerRequestDelegate, ListRequestState() {
    companion object
    var searchCriteria: List<Pair<String, String>>? = null
    var isRefresh: Boolean = true
    var storeHistory: Boolean = false
    var historyDefaults: List<HistoryItem>? = null

    var tag ="SyroLioListDM"
    private val serverRequest: RequestSender
    private val gson: Gson by lazy { Gson() }
    /**
     * Registering this object as delegate is what routes the server callbacks into the two did
     * methods.
     */
    init {
        serverRequest = RequestSender()
        serverRequest.delegate = this
    }

    override fun destroy() {
        super<NewServerRequestDelegate>.destroy()

    }

    override val scope: CoroutineScope
        get() = super<NewServerRequestDelegate>.scope

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        running_lock = false
        scope.launch {
            // Every "[]" in redirectTo becomes "{}" before Gson parses it into AppNavigation, so
            // {"a":[]} is read as {"a":{}}.
            delegate?.didSvrReqFailWithError(errorCode, errorMsg, fatal, redirectTo?.replace("[]", "{}")?.let { gson.fromJson(it, AppNavigation::class.java) }, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(this.tag, "[didSvrReqSuccess] <Completed>")
        var grantTotalCount: String = ""

        val d: JSONObject? = jsonData.optJSONObject("data")
        val result =
                if (null != d) {
                    var output: JSONObject? = null
                    // When encrypt is "1", results arrives as a string for parseJsonObject4.
                    // Otherwise results is read directly as a JSON object.
                    if (d.optString("encrypt") == "1") {
                        try {
                            val str = d.optString("results")
                            output = parseJsonObject4(str)
                        } catch (e: Exception) {
                            Log.i(this.tag, e.message.toString())
                            ErrorReporter.getInstance().report(e)

                            // A failed decrypt reports the error and returns, so the delegate
                            // does not also receive an empty update.
                            running_lock = false
                            scope.launch {
                                delegate?.didSvrReqFailWithError(null, "Unable to decrypt result for  service apt list", true, null, null)
                            }
                            return
                        }
                    } else {
                        output = d.optJSONObject("results")
                    }
                    output
                } else
                    null
        try {
            val results: Results2? =
                    if (null != result) {
                        JsonResultProcessor().process(result)
                        // The regex drops each key whose value is an empty array followed by a
                        // comma, so {"items":[],"x":1} becomes {"x":1}. An empty array in the last
                        // position has no trailing comma and is kept.
                        gson.fromJson(result.toString().replace(Regex("\"[^\"]*\":\\[\\],"), ""), Results2::class.java)
                    } else
                        null
            // A missing results object or paginator leaves nextPage at "0" and the total count at
            // "0".
            nextPage = results?.listingPaginator?.next ?: "0"
            grantTotalCount = results?.listingPaginator?.count ?: "0"
            running_lock = false
            scope.launch {
                delegate?.didRecieveDataUpdate(
                        results?.items,
                        grantTotalCount,
                        ""
                )
            }

        }catch (e: Exception) {
            ErrorReporter.getInstance().report(e)

            e.printStackTrace()
            running_lock = false
            scope.launch {
                delegate?.didSvrReqFailWithError(
                null, "Unable to trans result for service apt list",
                true, null, null
            )
            }
        }
    }

    /**
     * The arguments are saved on the instance before the page is chosen.
     */
    override fun requestData(isRefresh: Boolean, criteria: List<Pair<String, String>>?, isStoreHistory: Boolean, historyDefaultsKey: List<HistoryItem>?) {

        this.isRefresh = isRefresh
        this.searchCriteria = criteria
        this.storeHistory = isStoreHistory
        this.historyDefaults = historyDefaultsKey

        val p: String
        // A refresh always asks for page 1. Otherwise nextPage is used, and an empty value or the
        // text "null" ends paging with an all-null update sent directly, not through scope.
        if (isRefresh) {
            p = "1"
        } else {
            println("[$tag] this.nextPage ${this.nextPage}")
            if (this.nextPage != "" && this.nextPage != "null") {
                p = this.nextPage
            } else {
                running_lock = false
                delegate?.didRecieveDataUpdate( null, null, null)
                return
            }
        }

        //Config info
        var url: String? = null
        // The URL comes from service-apartment, then apiUrls, then search in the settings. It
        // stays null if any of these is missing.
        val settingsData = AppConfig.getSettingsObject().optJSONObject("service-apartment")
        if (settingsData != null) {
            url = settingsData.optJSONObject("apiUrls")?.optString("search")
        }

        // Null criteria send only the page. For example, [("city","x")] with page "2" gives
        // [("city","x"),("page","2")], which buildQueryString packs into the single form_data
        // value.
        val form_data: MutableList<Pair<String, String>> =  mutableListOf()
        form_data.addAll(criteria ?: listOf())
        form_data.add(Pair("page", p))

        val params: Parameters = Parameters.build {
            append("form_data", buildQueryString(form_data))
        }
        Log.i(this.tag, "params: ${params["page"]}")

        // The lock is set before posting, and the callbacks clear it.
        running_lock = true
        serverRequest.postForm(context, url, params, "")
    }
}
