/*
 * Requests a paged list of member records from a server endpoint named in AppConfig and turns the
 * response into a DorleVikList for a delegate. requestData builds the criteria plus a page number,
 * sets running_lock and sends through RequestSender. RequestSender reports back to
 * didSvrReqSuccess or didSvrReqFailWithError on this object; both clear the lock and forward the
 * outcome on scope. nextPage carries the paginator's next value between calls, so a non-refresh
 * request continues from the last page loaded.
 */
package com.torsavio.hse28_2.member.property.model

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
import io.ktor.http.Parameters
import io.ktor.http.ParametersBuilder
import kotlinx.coroutines.launch
import org.json.JSONObject
import prefs.AppPreferences
import dorlevik.DorleVikList

/**
 *  -------------------------------------------
 *  Description:
 *  Fetches the member's garvinex usage records from the server
 *
 *  -------------------------------------------
 */
class DorleVikDataModel(context: Context) : ListRequestState(), NewServerRequestDelegate {
    /**
     * Criteria and history settings are stored from the most recent accepted requestData call.
     */
    private var criteria: List<Pair<String, String>>? = null
    private var storeHistory = false
    private var historyDefaults: List<HistoryItem>? = null
    val CLASS_NAME = "MemberDorleVikDM"
    private var serverRequest: RequestSender
    private val gson = Gson()
    private var refresh = true
    private var context: Context? = null


    /**
     * The lock is released before the coroutine runs, so a new request can be sent at once. When
     * redirectTo is present, it is parsed as AppNavigation JSON.
     */
    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        running_lock = false
        scope.launch {
            var navigation: AppNavigation? = null
            redirectTo?.also {
                // Only the exact text with no spaces is removed, e.g. {"a":1,"other_data":[]}
                // becomes {"a":1}; any other form is left for Gson to parse.
                val jsonStringWithoutOtherData = it.replace(",\"other_data\":[]", "")
                navigation = gson.fromJson(
                    jsonStringWithoutOtherData,
                    AppNavigation::class.java
                )
            }
            delegate?.didSvrReqFailWithError(
                errorCode,
                errorMsg,
                fatal,
                navigation,
                dismissVCOnCancel
            )
        }
    }


    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(CLASS_NAME, "[didSvrReqSuccess] <Completed>")
        scope.launch {
            // When encrypt is "1", results is an encoded string decoded by parseJsonObject4;
            // otherwise it is a plain object. A missing data object leaves results null, and the
            // steps below then send null items and an empty total.
            var results = jsonData.optJSONObject("data")?.let {
                var results: JSONObject? = null
                if (it.optString("encrypt") == "1") {
                    try {
                        results =
                            parseJsonObject4(it.optString("results"))
                    } catch (e: Exception) {
                        Log.i(CLASS_NAME, e.message.toString())
                        ErrorReporter.getInstance().recordException(e)
                        // add in catch for parsing error on fatal fail
                        running_lock = false
                        // On a decode failure the delegate gets a fatal error and processing ends,
                        // so didRecieveDataUpdate is not also called with null items.
                        delegate?.didSvrReqFailWithError(

                            errorCode = null,
                            errorMsg = "Unable to decrypt result for Member Garvinex",
                            fatal = true,
                            redirectTo = null,
                            dismissVCOnCancel = null
                        )
                        return@launch
                    }
                } else {
                    it.optJSONObject("results")?.also { results = it }
                }
                results
            }

            results?.optJSONObject("ListingPaginator")?.also {
                it.optString("next")?.also {
                    // A next value of "0" marks the last page and is stored as empty, so the
                    // following non-refresh requestData reports no data instead of sending. Any
                    // other value, e.g. "3", becomes the page sent next.
                    this@DorleVikDataModel.nextPage = if (it == "0") "" else it
                }
            }

            // optString returns "" when count is missing, so the total passed on is never null.
            var grantTotalCount = ""
            results?.optJSONObject("ListingPaginator")?.also {
                it.optString("count")?.also {
                    grantTotalCount = it //Set Grant Total
                }
            }

            // Items
            var items: DorleVikList? = null
            results?.optJSONArray("Items")?.also {
                // An empty Items array gives null, so the delegate sees null both for a missing
                // list and for an empty page.
                items = if (it.length() == 0) null else gson.fromJson(
                    it.toString(),
                    DorleVikList::class.java
                )
            }

            // The lock is cleared before the delegate is told, so the delegate can start another
            // request from its callback.
            running_lock = false
            // The userInfo array is saved raw under dorleVikUserList for later reads.
            results?.optJSONArray("userInfo")?.also {
                AppPreferences.putString(
                    "dorleVikUserList",
                    it.toString()
                )
            }
            // The third argument is always "0" on success.
            delegate?.didRecieveDataUpdate(
                // first param: return records that contain data only
                items, // Only send data to delegate if the list contains at least one item
                // second param: grant total of record
                grantTotalCount,
                "0"
            )
        }

    }

    override fun requestData(
        isRefresh: Boolean,
        criteria: List<Pair<String, String>>?,
        isStoreHistory: Boolean,
        historyDefaultsKey: List<HistoryItem>?
    ) {
        // A call made while a request is in flight is dropped with no delegate callback.
        if (!running_lock) {
            this.refresh = isRefresh
            this.criteria = criteria
            this.storeHistory = isStoreHistory
            this.historyDefaults = historyDefaultsKey

            // A refresh restarts at page 1. Otherwise nextPage is used, and an empty or "null"
            // value ends paging with a null update and no server call.
            val page = if (isRefresh) {
                "1"
            } else {
                Log.i(CLASS_NAME, "this.nextPage $nextPage")
                if (nextPage == "" || nextPage == "null") {
                    running_lock = false
                    delegate?.didRecieveDataUpdate(null, null, null)
                    return
                }
                nextPage
            }
            // The criteria are copied so that adding page does not change the caller's list; null
            // criteria yield only the page entry.
            var tempCriteria: MutableList<Pair<String, String>> =
                ((criteria?.let { it } ?: run { listOf<Pair<String, String>>() })).toMutableList()
            tempCriteria.add(Pair("page", page))

            val appConfig = AppConfig.config
            val propertyConfig = appConfig?.optJSONObject("property")
            val apiUrls = propertyConfig?.optJSONObject("apiUrls")
            // Each lookup step is optional, so a missing config level leaves memberApi null.
            val memberApi = apiUrls?.optString("property_plan_control_hsemoneylog_search")
            val param: Parameters = ParametersBuilder().run {
                // All criteria, page included, travel as one form_data query string.
                append("form_data", buildQueryString(tempCriteria))
                build()
            }
            Log.i(CLASS_NAME, " Page $page")
            running_lock = true
            serverRequest.sendRequest(context, memberApi, param, "")
        }
    }

    /**
     * serverRequest is assigned here, before any requestData call can use it. Registering this
     * object as delegate routes responses to the two callbacks above.
     */
    init {
        Log.i(CLASS_NAME, "PropertyDataModel init")
        serverRequest = RequestSender()
        serverRequest.setDelegate(this)
        this.context = context
    }
}
