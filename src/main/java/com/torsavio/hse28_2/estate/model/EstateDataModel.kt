/*
 * Fetches paged estate listings from a server and hands the parsed results to a delegate.
 * requestData stores the request options, picks a page, sets running_lock and sends the criteria
 * through RequestSender. Because init registers this object as the sender's delegate, the sender
 * calls didSvrReqSuccess or didSvrReqFailWithError back here. The success path reads the
 * paginator, district items and listing items from either an encoded results string or a plain
 * results object, may save search history, and converts the items into Estates. Both callbacks
 * clear running_lock before they notify the delegate inside scope.
 */
package com.torsavio.hse28_2.estate.model

import android.content.Context
import android.util.Log
import reporting.ErrorReporter
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.UserDefaults.SearchHistory
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import com.torsavio.hse28_2.estate.model.Estate.Estates
import io.ktor.http.Parameters
import processing.JsonResultProcessor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.listing2.ListRequestState
import app.search.AppNavigation
import org.json.JSONArray
import org.json.JSONObject

class EstateDataModel(context: Context, isCommercial: Boolean) :
    ListRequestState(), NewServerRequestDelegate {
    /**
     * Kept so the success handler can save these criteria into search history.
     */
    var criteria: List<Pair<String, String>>? = null
    var isStoreHistory = false
    /**
     * Passed to SearchHistory. When it is null, no history is saved even if isStoreHistory is
     * true.
     */
    var historyDefaultsKey: List<HistoryItem>? = null
    var CLASS_NAME = "EstateDataModel"
    var newSvrRequest = RequestSender()
    private val gson = Gson()
    /**
     * True when the last request asked for page 1. The success handler saves history only in that
     * case.
     */
    var isRefresh = true
    override fun destroy() {
        super<NewServerRequestDelegate>.destroy()
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // The lock is cleared at once, so a new request can start before the delegate is notified
        // later on scope.
        running_lock = false
        scope.launch {
            // Every "[]" in the redirect text becomes "{}" before Gson reads it as an
            // AppNavigation object. For example, a redirectTo of "[]" is parsed as an empty
            // object.
            val redirect = redirectTo?.let { gson.fromJson(it.replace("[]", "{}"), AppNavigation::class.java) }
            delegate?.apply {
                didSvrReqFailWithError(
                    errorCode,
                    errorMsg,
                    fatal,
                    redirect,
                    dismissVCOnCancel
                )
            }
        }
    }

    /**
     * This is the scope the two server callbacks use to post their delegate notifications.
     */
    override val scope: CoroutineScope
        get() = super<NewServerRequestDelegate>.scope

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(CLASS_NAME, "[didSvrReqSuccess] <Completed>")
        var grantTotalCount = ""
        var estates: Estates? = null
        val otherData = mutableMapOf<String, String>()
        var itemsData: JSONArray? = null
        // This value is read first from a plain results object. On the encrypted path it is
        // replaced by the decoded resource's searchDesc.
        var searchDesc: String? = jsonData.optJSONObject("data")?.optJSONObject("results")?.optString("searchDesc")
        val data = jsonData.optJSONObject("data")
        data?.let { dataVal ->
            dataVal.optString("encrypt").let {
                // When encrypt is "1", results is taken as a string and given to parseJsonObject4.
                // Otherwise results is read directly as a JSON object with the same fields.
                if (it == "1") {
                    try {
                        val decrypt_results = dataVal.optString("results")
                        // If parseJsonObject4 returns null, nothing is read. nextPage keeps its
                        // old value, and the delegate later gets null estates with an empty count.
                        parseJsonObject4(decrypt_results)?.let { resource ->
                            resource.optJSONObject("ListingPaginator")?.optString("next")?.run {
                                // optString gives "" for a missing key. requestData treats "" or
                                // "null" as having no further page.
                                nextPage = this
                            }
                            resource.optJSONObject("ListingPaginator")?.optString("count")?.run {
                                grantTotalCount = this
                            }
                            resource.optJSONObject("ListingPaginator")?.optString("page")?.run {
                                otherData["page"] = this
                            }
                            resource.optJSONArray("District_Items")?.let {
                                // District_Items is stored as JSON text, and only when the array
                                // is non-empty.
                                if (it.length() > 0) otherData["District_Items"] = it.toString()
                            }
                            itemsData = resource.optJSONArray("Items")
                            searchDesc = resource.optString("searchDesc")
                        }

                    } catch (e: Exception) {
                        // Any exception while decoding stops the handler. The error is reported,
                        // the lock is cleared and a fatal failure is sent instead of a data
                        // update.
                        Log.i(CLASS_NAME, e.message.toString())
                        ErrorReporter.getInstance().report(e)
                        running_lock = false
                        scope.launch {
                            delegate?.didSvrReqFailWithError(null, "Unable to decrypt result for estate", true, null, null)
                        }
                        return
                    }


                } else {
                    jsonData.optJSONObject("data")?.optJSONObject("results")
                        ?.optJSONObject("ListingPaginator")?.optString("next")?.run {
                            nextPage = this
                        }
                    jsonData.optJSONObject("data")?.optJSONObject("results")
                        ?.optJSONObject("ListingPaginator")?.optString("count")?.run {
                            grantTotalCount = this
                        }
                    itemsData = data.optJSONObject("results")?.optJSONArray("Items")
                    jsonData.optJSONObject("data")?.optJSONObject("results")
                        ?.optJSONObject("ListingPaginator")?.optString("page")?.run {
                            otherData["page"] = this
                        }
                    jsonData.optJSONObject("data")?.optJSONObject("results")
                        ?.optJSONArray("District_Items")?.let {
                            if (it.length() > 0) otherData["District_Items"] = it.toString()
                        }
                }
            }
        }

        // History is saved only on a page-1 load, with isStoreHistory set, a non-null
        // historyDefaultsKey and a non-empty searchDesc.
        if (isRefresh) {
            historyDefaultsKey?.apply {
                if (isStoreHistory) {
                    searchDesc?.let {
                        if (it != "") {
                            // isCommercial chooses between the estateOffice and estate history
                            // applications.
                            val searchHistory = SearchHistory(
                                this,
                                if (isCommercial) History.APPLICATION.estateOffice else History.APPLICATION.estate
                            )
                            // criteria are only stored when they are held in a mutable list
                            searchHistory.add(it, criteria as? MutableList<Pair<String, String>>)
                        }
                    }
                }
            }
        }
        val jsonResultProcessor = JsonResultProcessor()
        // JsonResultProcessor runs over the raw items before they are converted.
        jsonResultProcessor.process(itemsData)
        itemsData?.let { data ->
            if (data.length() > 0) {
                // An empty detail_district_popular, for example "detail_district_popular":"", is
                // rewritten as null. Gson then reads a JSON null for that field instead of an
                // empty string.
                val string = data.toString().replace(
                    "\"detail_district_popular\":\"\"",
                    "\"detail_district_popular\":null"
                )
                estates = gson.fromJson(string, Estates::class.java)
            }
        }

        // estates stays null when there are no items. The delegate still receives the count and
        // otherData.
        running_lock = false
        scope.launch {
            delegate?.didRecieveDataUpdateWithNote(estates, grantTotalCount, otherData)
        }
    }

    /**
     * This method is the only place in this class that starts a server request.
     */
    override fun requestData(
        isRefresh: Boolean,
        criteria: List<Pair<String, String>>?,
        isStoreHistory: Boolean,
        historyDefaultsKey: List<HistoryItem>?
    ) {
        this.isRefresh = isRefresh
        this.criteria = criteria
        this.isStoreHistory = isStoreHistory
        this.historyDefaultsKey = historyDefaultsKey
        val theParams = mutableListOf<Pair<String, String>>().apply {
            // On refresh the page is "1". Otherwise the stored nextPage is used: for example, "3"
            // sends page 3, while "" or "null" sends nothing.
            val thePage = if (isRefresh) {
                "1"
            } else {
                Log.i(CLASS_NAME, "this.nextPage $nextPage")
                if (nextPage != "" && nextPage != "null") {
                    nextPage
                } else {
                    running_lock = false
                    // This notification is called directly rather than through scope, and the
                    // method returns before any request is built.
                    delegate?.didRecieveDataUpdate(null, null, null)
                    return
                }
            }
            val config = AppConfig.getConfig()
            // The endpoint comes from AppConfig's estate_page apiUrls, using search_office for
            // commercial listings and search otherwise.
            val path = config?.optJSONObject("estate_page")?.optJSONObject("apiUrls")
                ?.optString(if (isCommercial) "search_office" else "search")
            Log.i(CLASS_NAME, " Page $thePage")
            // The criteria are copied first, so the page pair always comes last in the list.
            criteria?.apply { addAll(this) }
            add("page" to thePage)
            // All the pairs are packed into a single form_data parameter built by
            // buildQueryString.
            val parameters = Parameters.build { append("form_data", buildQueryString(this@apply)) }
            Log.i(CLASS_NAME, "params: ${parameters.get("page")}")
            // The lock is set just before sending. One of the two callbacks clears it.
            running_lock = true
            this@EstateDataModel.newSvrRequest.send(context, path, parameters, "")
        }
    }

    /**
     * The context is nullable and is passed as-is to every send call.
     */
    private var context: Context?
    var isCommercial: Boolean

    init {
        // Registering here sends the sender's results back to this object's callbacks.
        newSvrRequest.setDelegate(this)
        this.context = context
        this.isCommercial = isCommercial
    }
}
