/*
 * Fetches one page of estate transaction records from a configured URL and turns the response into
 * a typed item list plus a list of detail key/value pairs for the delegate. requestData chooses
 * the page (1 on refresh, otherwise the stored next page) and sends it through a RequestSender
 * that calls back into this object, and didSvrReqSuccess or didSvrReqFailWithError completes the
 * cycle. running_lock is raised while a request is in flight and lowered on every completion path.
 * nextPage carries paging state from one response to the next request, and delegate notifications
 * from the server callbacks are launched in scope.
 */
package com.torsavio.hse28_2.estate.model

import android.content.Context
import android.util.Log
import app.listing2.ListRequestState
import app.search.AppNavigation
import app.search.HeaderNavigationsItem
import reporting.ErrorReporter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailInfoTablePairItem
import com.torsavio.hse28_2.estate.model.Estate.transactionsCombine.Item
import io.ktor.http.ParametersBuilder
import kotlin.Pair
import kotlinx.coroutines.launch
import processing.JsonResultProcessor
import dispatchers.CoroutineDispatchers
import org.json.JSONArray
import org.json.JSONObject

class LatesTransListDataModel(
    context: Context,
) : ListRequestState(), NewServerRequestDelegate {
    /**
     * Tag used for every Log call in this class.
     */
    var CLASS_NAME = "LatesTransListDataModel"
    var newSvrRequest = RequestSender()
    private var url: String? = null

    init {
        // Registers this model as the sender's delegate so that responses come back to
        // didSvrReqSuccess and didSvrReqFailWithError; it runs after the sender is created above.
        newSvrRequest.setDelegate(this)
    }

    private val gson = Gson()
    var isRefresh = true
    var criteria: List<Pair<String, String>>? = null
    /**
     * Nullable copy of the constructor context, passed to each request.
     */
    private var context: Context? = context
    var isStoreHistory = false
    var historyDefaultsKey: List<HistoryItem>? = null

    /**
     * Must be called with a non-null URL before requestData, or every request ends at once with
     * null data.
     */
    fun setUrl(url: String?) {
        this.url = url
    }

    /** MARK: - Fetch Data from server */
    override fun requestData(
        isRefresh: Boolean,
        criteria: List<Pair<String, String>>?,
        isStoreHistory: Boolean,
        historyDefaultsKey: List<HistoryItem>?,
    ) {
        // With no URL nothing is sent and the delegate gets an all-null update, so running_lock is
        // never raised on this path.
        if (url == null) {
            delegate?.didRecieveDataUpdate(null, null, null)
            return
        }
        // Records the arguments of the latest call on the instance.
        this.isRefresh = isRefresh
        this.criteria = criteria
        this.isStoreHistory = isStoreHistory
        this.historyDefaultsKey = historyDefaultsKey

        var sendNextPage = ""

        if (isRefresh) {
            sendNextPage = "1"
        } else {
            Log.i(CLASS_NAME, "this.nextPage " + this.nextPage)
            // An empty string or the text "null" means the previous response gave no next page, so
            // paging stops and the lock is released without a request.
            if (this.nextPage == "" || this.nextPage == "null") {
                running_lock = false
                delegate?.didRecieveDataUpdate(null, null, null)
                return
            }
            sendNextPage = this.nextPage
        }
        url?.let { url ->
            Log.i(CLASS_NAME, " Page " + sendNextPage)

            // The page number travels in the query string built below, not in these parameters.
            // For example, a stored nextPage of "3" sends "<url>?page=3".
            val params =
                ParametersBuilder().build()
            Log.i(CLASS_NAME, "params: " + params["page"])
            // Raised just before sending; each success and failure callback lowers it again.
            running_lock = true
            newSvrRequest.request(context, "$url?page=$sendNextPage", params, "", dispatcher = CoroutineDispatchers.io())
        }
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
    ) {
        // The lock is lowered before the delegate is notified, so the listener can start another
        // request from its callback.
        running_lock = false
        scope.launch {
            // redirectTo arrives as JSON text. Every "[]" in it becomes "{}", so an empty array
            // parses as an empty AppNavigation object rather than failing Gson's object mapping.
            val redirect = redirectTo?.let { gson.fromJson(it.replace("[]", "{}"), AppNavigation::class.java) }
            delegate?.didSvrReqFailWithError(errorCode, errorMsg, fatal, redirect, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(CLASS_NAME, "[didSvrReqSuccess] <Completed>")
        var result_: JSONObject? = null
        val json: JSONArray?
        try {
            if (jsonData.optJSONObject("data") == null) {
                result_ = null
            }
            // When data.encrypt is "1", results is a string that parseJsonObject4 turns into an
            // object; otherwise results is read directly as a JSON object.
            if (jsonData.optJSONObject("data") != null && jsonData.optJSONObject("data").optString("encrypt") == "1") {
                try {
                    result_ = parseJsonObject4(jsonData.optJSONObject("data").optString("results"))
                } catch (e: Exception) {
                    // The failure is reported and processing ends here
                    Log.i(CLASS_NAME, e.message.toString())
                    ErrorReporter.getInstance().recordException(e)
                    running_lock = false
                    scope.launch {
                        // A failed decode is reported as fatal with no redirect, and the rest of
                        // the parsing is skipped.
                        delegate?.didSvrReqFailWithError(null, "Unable to decrypt result for estate", true, null, null)
                    }
                    return
                }
            } else {
                result_ = jsonData.optJSONObject("data")?.optJSONObject("results")
            }
            JsonResultProcessor().processObject(result_)
            val optJSONObjectData = result_?.optJSONObject("DetailTransactionsCombine")
                ?.optJSONObject("DetailTransactions")
                ?.optJSONObject("ListingPaginator")

            // optString never returns null, so when the paginator exists but has no "next" key,
            // nextPage becomes "" and the next non-refresh requestData call stops paging. When the
            // paginator is missing, nextPage keeps its previous value.
            optJSONObjectData?.optString("next")?.let { if(it != null) { nextPage = it }}

            // Stays "" when the paginator is missing.
            var grantTotalCount = ""
            result_?.optJSONObject("DetailTransactionsCombine")
                ?.optJSONObject("DetailTransactions")
                ?.optJSONObject("ListingPaginator")
                ?.optString("count")?.let { grantTotalCount = it}


            json = result_?.optJSONObject("DetailTransactionsCombine")?.optJSONObject("DetailTransactions")?.optJSONArray("Items")

            // The mutable list starts from the server's detail_info_table_pair array, or an empty
            // list when that array is absent, and the fixed entries below are appended to it.
            val detailInfoTablePair: MutableList<DetailInfoTablePairItem> = result_?.optJSONArray("detail_info_table_pair")?.let { gson.fromJson<MutableList<DetailInfoTablePairItem>>(it.toString(), object : TypeToken<List<DetailInfoTablePairItem>>(){}.type) } ?: ArrayList()
            // Stays null when header_navigations is absent and is stored as-is in the pair list.
            val headerNavigationsItem: List<HeaderNavigationsItem>? = result_?.optJSONArray("header_navigations")?.let { gson.fromJson<List<HeaderNavigationsItem>>(it.toString(), object : TypeToken<List<HeaderNavigationsItem>>(){}.type) ?: ArrayList() }

            // These four entries are always appended. A missing field gives an empty value,
            // because optString returns "" for absent keys.
            detailInfoTablePair.add(DetailInfoTablePairItem("detail_name","", value = result_?.optString("detail_name") ?: ""))
            detailInfoTablePair.add(DetailInfoTablePairItem("detail_name_2","", value = result_?.optString("detail_name_2") ?: ""))
            detailInfoTablePair.add(DetailInfoTablePairItem("detail_address","", value = result_?.optString("detail_address") ?: ""))
            detailInfoTablePair.add(DetailInfoTablePairItem("header_navigations", "", headerNavigationsItem, ""))

            // Whenever DetailTransactions exists, each of these four keys is added, with "" for a
            // missing field, since optString never yields null.
            result_?.optJSONObject("DetailTransactionsCombine")?.optJSONObject("DetailTransactions")?.optString("searchForm_catid")?.let { detailInfoTablePair.add(DetailInfoTablePairItem("searchForm_catid","", value = it))}
            result_?.optJSONObject("DetailTransactionsCombine")?.optJSONObject("DetailTransactions")?.optString("transactionBuyUrl")?.let { detailInfoTablePair.add(DetailInfoTablePairItem("transactionBuyUrl","", value = it))}
            result_?.optJSONObject("DetailTransactionsCombine")?.optJSONObject("DetailTransactions")?.optString("transactionRentUrl")?.let { detailInfoTablePair.add(DetailInfoTablePairItem("transactionRentUrl","", value = it))}
            result_?.optJSONObject("DetailTransactionsCombine")?.optJSONObject("DetailTransactions")?.optString("historyMoreUrl")?.let { detailInfoTablePair.add(DetailInfoTablePairItem("historyMoreUrl","", value = it))}
            // MenuBtn is stored as its JSON text and is added only when the object is present.
            result_?.optJSONObject("DetailTransactionsCombine")?.optJSONObject("MenuBtn")?.toString()?.let { detailInfoTablePair.add(DetailInfoTablePairItem("MenuBtn","", value = it))}


            JsonResultProcessor().processArray(json)

            var data: List<Item>? = null
            // data stays null both when Items is missing and when it is empty, so the delegate
            // cannot tell the two cases apart.
            if (json != null && json.length() > 0) {
                data = gson.fromJson(json.toString(), object : TypeToken<List<Item>>() {}.type)
            }
            running_lock = false
            scope.launch {
                delegate?.didRecieveDataUpdateWithOther(data, grantTotalCount, detailInfoTablePair)
            }

        } catch (e: Exception) {
            Log.i(CLASS_NAME, e.message.toString())
            ErrorReporter.getInstance().recordException(e)
            running_lock = false
            scope.launch {
                delegate?.didSvrReqFailWithError(null, "Unable to decrypt result for estate", true, null, null)
            }
            return
        }
        return
    }

}
