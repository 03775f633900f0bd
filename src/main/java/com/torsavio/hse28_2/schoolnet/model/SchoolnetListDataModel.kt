/*
 * Fetches one page of a school listing from a configured search URL and reports the items, or an
 * error, to the listing delegate. requestData picks the page, adds it to the search criteria and
 * sends the request through RequestSender, which calls back into the two didSvrReq methods because
 * this object registers itself as its delegate. The success path unwraps data.results, maps it to
 * ListingResponse and saves the paginator's next page for the following call. Both callbacks clear
 * running_lock and post their delegate call on scope.
 */
package com.torsavio.hse28_2.schoolnet.model

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import app.listing2.ListRequestState
import app.search.AppNavigation
import org.json.JSONObject
import processing.JsonResultProcessor
import reporting.ErrorReporter
import response.ListingResponse

internal class SchoolnetListDataModel(private val context: Context) : ListRequestState(), NewServerRequestDelegate {
    private var isRefreshing: Boolean = true
    private var searchCriteria: List<Pair<String, String>>? = null
    private var storeHistory: Boolean = false
    private var historyItems: List<HistoryItem>? = null
    private var logTag = "SchoolnetListDM"

    private val MayBeGson: Lazy<Gson> = lazy { Gson() }
    private val gson: Gson
        private get() = MayBeGson.value

    private val serverRequest = RequestSender()

    init {
        // Registering here, before any requestData call, is what routes the server responses back
        // to this object's callbacks.
        serverRequest.setDelegate(this)
    }

    override fun destroy() {
        super.destroy()
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        // The lock is cleared at once, while the delegate is notified later inside scope.launch.
        running_lock = false
        scope.launch {

            // an empty array is read as an empty object before parsing
            val appaction = redirectTo?.replace("[]", "{}")
                ?.let { gson.fromJson(it, AppNavigation::class.java) }

            delegate?.didSvrReqFailWithError(errorCode, errorMsg, fatal, appaction, dismissVCOnCancel)
        }

    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "[didSvrReqSuccess] <Completed>")
        var responseResult = ""

        // If "data" is missing, resultObject stays null, so the delegate gets null items, a count
        // of "0", and nextPage becomes "".
        val data = jsonData.optJSONObject("data")
        val resultObject: JSONObject?
        if (data != null) {
            // When "encrypt" is "1", "results" is a string that parseJsonObject4 turns into an
            // object; a failure reports a fatal error and ends processing.
            if (data.optString("encrypt") == "1") {
                resultObject =
                    try {
                        val encryptedData = data.optString("results")
                        parseJsonObject4(encryptedData)
                    } catch (e: Exception) {
                        Log.i(logTag, e.message.toString())
                        ErrorReporter.getInstance().recordException(e)
                        running_lock = false
                        scope.launch { delegate?.didSvrReqFailWithError(null, "Unable to decrypt result for  service apt list", true, null, null) }
                        return
                    }
            } else {
                resultObject = data.optJSONObject("results")
            }
        } else resultObject = null

        try {
            val processedResult = (if (resultObject != null) {
                // The processor runs on the object before Gson reads its string form.
                JsonResultProcessor().process(resultObject)
                gson.fromJson(resultObject.toString(), ListingResponse::class.java)
            } else null).also {

                // A missing paginator or next page is stored as "", so a later non-refresh call
                // treats the list as exhausted.
                nextPage = it?.paginator?.nextPage ?: ""
                // For example, a paginator without totalCount reports "0" as the count string.
                responseResult = it?.paginator?.totalCount ?: "0"
            }
            running_lock = false
            scope.launch {
                delegate?.didRecieveDataUpdate(processedResult?.items, responseResult, "")
            }
        } catch (e: Exception) {
            ErrorReporter.getInstance().recordException(e)
            e.printStackTrace()
            running_lock = false
            scope.launch {
                delegate?.didSvrReqFailWithError(null, "Unable to trans result for service apt list", true, null, null)
            }
        }


    }

    override fun requestData(isRefresh: Boolean, criteria: List<Pair<String, String>>?, isStoreHistory: Boolean, historyDefaultsKey: List<HistoryItem>?) {
        isRefreshing = isRefresh
        this.searchCriteria = criteria
        this.storeHistory = isStoreHistory
        this.historyItems = historyDefaultsKey

        // The local nextPage shadows the inherited one. Refresh gives "1", and a stored "3" gives
        // "3". An empty, null or literal "null" value ends the call: the delegate gets an all-null
        // update right away, outside scope, and no request is sent.
        val nextPage = if (isRefresh) "1" else {
            if (nextPage.isNullOrEmpty() || nextPage == "null") {
                running_lock = false
                delegate?.didRecieveDataUpdate(null, null, null)
                return
            }
            nextPage

        }

        // If any level of the config is missing, this is null, and the null is passed on to
        // sendRequest.
        val nextPageUrl =
            AppConfig.config.optJSONObject("schoolnet")
                ?.optJSONObject("apiUrls")
                ?.optString("search")

        // The page goes after the caller's criteria, so [("q","x")] with page "2" becomes
        // [("q","x"),("page","2")], which is then encoded as the single form_data value.
        val augmentSearchCriteria = mutableListOf<Pair<String, String>>().also {
            it.addAll(criteria ?: listOf())
            it.add(Pair("page", nextPage))
        }

        val params = Parameters.build {
            append("form_data", augmentSearchCriteria.buildQueryString())
        }
        Log.i(logTag, "params: ${params["page"]}")

        // The lock is set just before sending; each callback path clears it again.
        running_lock = true
        serverRequest.sendRequest(context, nextPageUrl, params, "")

    }

    companion object
}
