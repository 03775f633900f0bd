/*
 * Requests one page of furniture search results and turns the server's JSON reply into
 * FurnitureBundle objects for a delegate. requestData stores its arguments in fields, chooses the
 * page, builds the query and sends it through RequestSender. The init block registers this object
 * as that sender's delegate, so replies arrive in didSvrReqSuccess or didSvrReqFailWithError.
 * Those callbacks read the stored fields, update nextPage, may save search history and notify the
 * delegate on scope. running_lock is set just before a request is sent and cleared before each
 * delegate notification shown here.
 */
package com.torsavio.hse28_2.furniture.Model

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.UserDefaults.SearchHistory
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonArray

import app.listing2.ListRequestState
import app.search.AppNavigation

import reporting.ErrorReporter

import io.ktor.http.Parameters

import processing.JsonResultProcessor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FurnitureListModel(context: Context) : ListRequestState(), NewServerRequestDelegate {

    ////--------- Static Data ----------////
    companion object {
        /**
         * Replaced as a whole by every successful response, even with an empty list; reading it
         * before the first success throws UninitializedPropertyAccessException.
         */
        lateinit var sharedFurnitureList: List<FurnitureBundle>
    }


    ////--------- Request Data ----------////
    private var refreshing = true
    /**
     * These fields keep the last request's arguments, because the asynchronous success callback
     * needs them to tell a refresh from a next-page load and to decide whether to save history.
     */
    private var criteria: List<Pair<String, String>>? = null
    private var storeHistory = false
    private var historyItems: List<HistoryItem>? = null

    //region Components
    var tag = "FurnitureListDM"
    val serverRequest = RequestSender()
    private val gson = Gson()
    var context: Context? = null
    //endregion

    init {
        Log.i(tag, "FurnitureListDM init")
        this.context = context
        // Without this registration the sender would have no delegate and neither callback below
        // would run on this model.
        serverRequest.setDelegate(this)
    }


    override val scope: CoroutineScope
        get() = super.scope


    override fun requestData(isRefresh: Boolean, criteria: List<Pair<String, String>>?, isStoreHistory: Boolean, historyDefaultsKey: List<HistoryItem>?) {
        this.refreshing = isRefresh
        this.criteria = criteria
        this.storeHistory = isStoreHistory
        this.historyItems = historyDefaultsKey

        var page = ""
        // A refresh always restarts at page 1. Otherwise the nextPage saved from the last response
        // is used, and "" or the text "null" means there are no more pages: the lock is cleared,
        // the delegate gets three nulls and nothing is sent.
        if (isRefresh) {
            page = "1";
        } else {
            Log.i(tag, " this.nextPage " + this.nextPage)
            if (this.nextPage == "" || this.nextPage == "null") {
                this.running_lock = false
                delegate?.didRecieveDataUpdate(null,null,null)
                return
            } else {
                page = this.nextPage
            }
        }

        // Read from the config path furniture.apiUrls.search; it is null if any level is missing.
        var searchUrl = AppConfig.getAppJson()?.optJSONObject("furniture")?.optJSONObject("apiUrls")?.optString("search")

        var params = Parameters.build {
            append("page", page)

        }
        Log.i(tag, " Page $page")
        // Rebuilds the parameters so the criteria pairs come first and the page follows. For
        // example, criteria [("cat","5")] with page "2" gives cat=5 then page=2. Repeated keys are
        // appended, not replaced.
        criteria?.let {
            params = Parameters.build {
                for (p in it) {
                    append(p.first, p.second)
                }
                appendAll(params)
            }
        }
        Log.i(tag, "params: " + params.get("page"))
        running_lock = true

        serverRequest.sendRequest(context, searchUrl, params, "")
    }


    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        running_lock = false
        scope.launch {
            var navTo : AppNavigation? = null
            redirectTo?.let {
                // Every "[]" becomes "{}" before Gson parses the redirect into AppNavigation, so
                // an empty array is read as an empty object.
                val t = redirectTo.replace("[]","{}",false)
                navTo = gson.fromJson(t, AppNavigation::class.java)
            }

            delegate?.didSvrReqFailWithError(errorCode, errorMsg, fatal, navTo, dismissVCOnCancel)
        }
    }

    @Throws(JSONException::class)
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {

        Log.i(this.tag, "[didSvrReqSuccess] <Completed>")

        // Both counts stay "" when the pagination object is missing.
        var totalCount = ""
        var vipCount = ""
        val furnitureList = ArrayList<FurnitureBundle>()

        // optString never returns null, so when pagination exists but has no "next", nextPage
        // becomes "" and the next non-refresh call ends paging. If any enclosing object is
        // missing, nextPage keeps its old value.
        jsonData?.optJSONObject("data")?.optJSONObject("infos")?.optJSONObject("pagination")?.optString("next")?.let {
            this.nextPage = it
        }

        jsonData?.optJSONObject("data")?.optJSONObject("infos")?.optJSONObject("pagination")?.optString("count")?.let {
            totalCount = it
        }

        jsonData?.optJSONObject("data")?.optJSONObject("infos")?.optJSONObject("pagination")?.optString("vip_count")?.let {
            vipCount = it
        }

        // History is saved only for a refresh, only when the caller passed history items and asked
        // to store them, and only when the server sent a non-empty params_show.
        if (refreshing) {
            historyItems?.let {
                if (storeHistory) {
                    val params = jsonData.optJSONObject("data")?.optJSONObject("infos")?.optString("params_show")
                    if (!params.isNullOrEmpty()) {
                        SearchHistory(it, History.APPLICATION.furniture).add(params!!, this.criteria as? MutableList<Pair<String, String>>)
                    }
                }
            }
        }


        var readListing: JSONArray? = null
        jsonData?.optJSONObject("data")?.let {
            // With encrypt "1", results is a string that parseJsonArray turns into an array.
            // Otherwise results is read directly as an array. If data is missing, readListing
            // stays null, the loop below runs zero times and the delegate gets an empty list.
            if (it.optString("encrypt") == "1") {
                try {
                    readListing = parseJsonArray(it.optString("results"))

                } catch (e: Exception) {
                    Log.i(this.tag, e.message.toString())
                    ErrorReporter.getInstance().recordException(e)
                    running_lock = false
                    // A failed parse reports a fatal error and the method returns without
                    // reporting a list.
                    scope.launch {
                        delegate?.didSvrReqFailWithError(null, "Unable to decrypt result for Search Furniture", true, null, null)
                    }
                    return
                }
            } else {
                readListing = it.optJSONArray("results")
            }
        }


        JsonResultProcessor().process(readListing)
        for (x in 0 until (readListing?.length() ?: 0)) {
            if (readListing != null) {
                var listing = readListing.getJSONObject(x)
                if (listing != null) {
                    furnitureList.add(FurnitureBundle(listing))
                }
            }
        }

        if (furnitureList != null)
            // The shared list is overwritten on every success, so other screens reading it see
            // only the latest page.
            FurnitureListModel.sharedFurnitureList = furnitureList


        running_lock = false
        // The list and both counts go to the delegate from a coroutine on scope, after the lock
        // has been cleared.
        scope.launch {
            delegate?.didRecieveDataUpdate(furnitureList,totalCount, vipCount)
        }

    }
}
