/*
 * Fetches one page at a time of a search list from a configured endpoint and hands the parsed
 * items and total count to the delegate. requestData sets running_lock, merges the search criteria
 * with a page number and sends the form through requester. requester then calls back
 * didSvrReqSuccess or didSvrReqFailWithError. Each callback clears running_lock and informs the
 * delegate inside a coroutine on scope. The nextPage value saved on success is what the next
 * non-refresh requestData call sends, so pages are fetched in order.
 */
package com.torsavio.hse28_2.epi.model

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import com.torsavio.hse28_2.basic.model.reportError
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import app.listing2.ListRequestState
import app.search.AppNavigation
import org.json.JSONObject
import processing.JsonResultProcessor
import results.ListResult

class LatestTransListDataModel(
    private val context: Context
) : ListRequestState(), NewServerRequestDelegate {
    companion object

    /**
     * These three fields hold the last values passed to requestData.
     */
    var searchCriteria: List<Pair<String, String>>? = null
    var storeHistory = false
    var historyItems: List<HistoryItem>? = null

    private var TAG = "LatestTransListDM"
    /**
     * The sender reports back to this object, so every reply arrives in one of the two did*
     * methods below.
     */
    private val requester = RequestSender().apply { delegate = this@LatestTransListDataModel }
    var refreshing = true
    private val gson by lazy { Gson() }

    override fun destroy() {
        // Runs the NewServerRequestDelegate version of destroy.
        super<NewServerRequestDelegate>.destroy()
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        // The lock is released before the delegate is told, so a retry issued from the callback is
        // not blocked.
        running_lock = false

        this@LatestTransListDataModel.scope.launch {
            // An empty redirect array is read as an empty object
            val jsonObject = redirectTo?.replace("[]", "{}")
            // Gson maps the redirect text onto AppNavigation. For example "[]" becomes "{}", which
            // gives an AppNavigation with default fields. A null redirectTo stays null.
            val redirectToJson = jsonObject?.let { gson.fromJson(it, AppNavigation::class.java) }
            delegate?.didSvrReqFailWithError(errorCode, errorMsg, fatal, redirectToJson, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(TAG, "[didSvrReqSuccess] <Completed>")

        var listResult: ListResult? = null
        var resultsJson: JSONObject? = null
        // There are two response shapes. When data.encrypt is "1", data.results is a string that
        // is decoded by parseJsonObject4. Otherwise results is read as a nested object.
        val dataJson = jsonData.optJSONObject("data")
        val encrypt_or_not = dataJson?.optString("encrypt")
        if (encrypt_or_not == "1") {
            try {
                val encrypt_data = dataJson?.optString("results")
                // A missing "results" field makes this throw, which lands in the catch below.
                // After the failure callback the method returns, so no success update follows.
                resultsJson = parseJsonObject4(encrypt_data!!)
            } catch (ex : java.lang.Exception){
                Log.i(TAG, ex.message.toString())
                reportError(context, ex)

                // Automatic failure case -> process as server request failure
                running_lock = false

                this@LatestTransListDataModel.scope.launch {
                    delegate?.didSvrReqFailWithError(null, "Unable to Latest Trans", true, null as AppNavigation?, null)
                }
                return
            }
        } else{
            // A missing data or results object leaves resultsJson null, which yields a null item
            // list and a count of "0".
            resultsJson = dataJson?.optJSONObject("results")
        }

        try{
            if (resultsJson != null) {
                // The JSON is passed through JsonResultProcessor first and only then mapped to
                // ListResult.
                JsonResultProcessor().process(resultsJson)
                listResult = gson.fromJson(resultsJson.toString(), ListResult::class.java)
            }

            // A missing paginator leaves the next page empty, so a later non-refresh call treats
            // the list as exhausted.
            val nextPage = listResult?.paginator?.nextPage ?: ""
            // For example, a paginator nextPage of "3" makes the next non-refresh requestData call
            // send page=3.
            this.nextPage = nextPage
            val grantTotalCount = listResult?.paginator?.totalCount ?: "0"

            running_lock = false
            this@LatestTransListDataModel.scope.launch {
                // On this path the delegate always gets an empty string as the third argument.
                this@LatestTransListDataModel.delegate?.didRecieveDataUpdate(listResult?.items, grantTotalCount, "")
            }
        } catch (ex : Exception) {
            reportError(context, ex)
            ex.printStackTrace()
            // Automatic failure case -> process as server request failure
            running_lock = false
            this@LatestTransListDataModel.scope.launch {
                delegate?.didSvrReqFailWithError(null, "Unable to Latest Trans", true, null as AppNavigation?, null)
            }
            return
        }
    }

    /**
     * A refresh always restarts at page 1. Any other call continues from the nextPage stored by
     * the last successful reply.
     */
    override fun requestData(isRefresh: Boolean, criteria: List<Pair<String, String>>?, isStoreHistory: Boolean, historyDefaultsKey: List<HistoryItem>?) {
        refreshing = isRefresh
        this.searchCriteria = criteria
        this.storeHistory = isStoreHistory
        this.historyItems = historyDefaultsKey

        val page = if (isRefresh)
            "1"
        else if (nextPage == "" || nextPage == "null") {

            running_lock = false
            // Unlike the other paths, this end-of-list update is sent directly on the caller's
            // thread, without scope.launch. All three values are null.
            delegate?.didRecieveDataUpdate(null, null, null)
            return
        } else
            nextPage

        val config = AppConfig.getConfigJson().optJSONObject("epi")
        // The endpoint is read from epi.apiUrls.latest_transaction_dosearch in the app config. It
        // is null if the epi block is missing.
        val endpoint = config?.optJSONObject("apiUrls")?.optString("latest_transaction_dosearch")
        var combimed_criteria = ArrayList<Pair<String, String>>()
        combimed_criteria.addAll(criteria ?: emptyList())
        // The page pair goes after the caller's criteria, so a criteria list that already has
        // "page" sends both.
        combimed_criteria += "page" to page

        // All pairs, page included, are encoded into the single form field form_data.
        val params = Parameters.build { append("form_data", buildQueryString(combimed_criteria)) };
        Log.i(TAG, "params: "+params["page"]);

        // The lock is set just before sending and is cleared by whichever callback the reply
        // triggers.
        running_lock = true
        requester.sendForm(context, endpoint, params, "")
    }

}
