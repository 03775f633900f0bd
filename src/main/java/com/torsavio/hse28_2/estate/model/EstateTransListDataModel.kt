/*
 * Fetches estate deal-trend data and paged transaction lists from the server and passes the parsed
 * results to a delegate. The request methods build Ktor Parameters and send them through a
 * RequestSender whose delegate is this object, so replies come back to didSvrReqSuccess or
 * didSvrReqFailWithError. didSvrReqSuccess chooses how to parse a reply by its tag. The request
 * methods share one running_lock flag: each sets it before sending and does nothing while it is
 * set, and the response handlers clear it before they notify the delegate on scope. nextPage
 * carries the paginator's "next" value from one list reply to the next non-refresh request.
 */
package com.torsavio.hse28_2.estate.model

import android.content.Context
import android.util.Log
import app.search.AppNavigation
import reporting.ErrorReporter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import com.torsavio.hse28_2.basic.model.reportError
import com.torsavio.hse28_2.estate.adapter.EstateDetailAdapter
import com.torsavio.hse28_2.estate.model.Estate.Detail.FloorUnit.FloorUnit
import com.torsavio.hse28_2.estate.model.Estate.Detail.Item
import com.torsavio.hse28_2.estate.model.Estate.Detail.MenuBtn
import io.ktor.http.Parameters
import processing.JsonResultProcessor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class EstateTransListDataModel(context: Context) : NewServerRequestDelegate {
    var CLASS_NAME = "EstateTransListDataModel"
    var newSvrRequest = RequestSender()
    init {
        // Registering here sends the sender's success and failure callbacks to the overrides
        // below.
        newSvrRequest.delegate = this
    }
    var delegate: EstateTransListDataModelDelegate? = null
    /**
     * Set just before each send and cleared by the response handlers; while it is true, every
     * request method returns without sending, so calls made during that time are dropped, not
     * queued.
     */
    var running_lock = false
    private var context: Context? = null
    var criteria: List<Pair<String, String>>? = null

    internal val gson = Gson()
    init {
        this.context = context
    }

    var isRefresh = true;

    /**
     * Until a reply supplies ListingPaginator.next, a non-refresh requestData asks for page 2.
     */
    var nextPage: String = "2";
    var unpaidItem: Boolean = false;

    override fun destroy() {
        super.destroy()
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Clearing the lock first lets the delegate start a new request from its failure callback.
        this.running_lock = false

        scope.launch {
            // Every "[]" in redirectTo becomes "{}", so an empty JSON array where Gson expects an
            // object still parses into AppNavigation; a null redirectTo gives a null appNav.
            val appNav = redirectTo?.let {
                gson.fromJson(
                    it.replace("[]", "{}"),
                    AppNavigation::class.java
                )
            }
            delegate?.didSvrReqFailWithError(errorCode, errorMsg, fatal, appNav, dismissVCOnCancel)
        }
    }


    /**
     * Sends action=get_deal_trend_data plus every given pair, tagged ESTATE_UNIT_VIEW, so
     * didSvrReqSuccess parses the reply as one FloorUnit.
     */
    fun getDealTrendData(data: List<Pair<String, String>>) {
        if (!this.running_lock) {
            this.running_lock = true
            val config = AppConfig.getConfig()
            // This is null when estate_page or apiUrls is missing from the config, and "" when
            // only the doaction_detail key is missing.
            val theURL = config.optJSONObject("estate_page")?.optJSONObject("apiUrls")?.optString("doaction_detail")

            val params = Parameters.build {
                append("action", "get_deal_trend_data")
                for (d in data) {
                    append(d.first, d.second)
                }
            }

            newSvrRequest.send(context, theURL, params, EstateDetailAdapter.FIELD.ESTATE_UNIT_VIEW.tag)

        }
    }

    /**
     * Sends to the given URL with no parameters; didSvrReqSuccess routes the reply by the
     * THREE_MONTHS tag.
     */
    fun getDealTrendData(url: String) {
        if (!this.running_lock) {
            this.running_lock = true
            val theURL = url

            val params = Parameters.build {

            }

            newSvrRequest.send(context, theURL, params, EstateDetailAdapter.FIELD.THREE_MONTHS.tag)

        }
    }

    /**
     * The criteria value is stored even when the lock makes the call return early; isRefresh is
     * stored only when the lock is free, so a pending response keeps its own isRefresh value.
     */
    fun requestData(isRefresh: Boolean, criteria: List<Pair<String, String>>?) {
        this.criteria = criteria
        var p: String

        if (!this.running_lock) {
            this.isRefresh = isRefresh
            if (isRefresh) {
                p = "1"
            } else {
                Log.i(CLASS_NAME, "this.nextPage ${this.nextPage}")

                // These values mean no further page. The delegate gets an empty update with
                // refresh false, and nothing is sent.
                if (this.nextPage == "" || this.nextPage == "null" || this.nextPage == "0") {
                    this.running_lock = false
                    delegate?.didRecieveDataUpdate(
                        null, null, null, false
                    )
                    return
                }
                p = this.nextPage
            }
            val config = AppConfig.getConfig()
            val theURL = config?.optJSONObject("estate_page")?.optJSONObject("apiUrls")?.optString("doaction_detail")

            Log.i(CLASS_NAME, " Page ${p}")

            val paramsPair = mutableListOf<Pair<String, String>>()
            // The page pair goes after the criteria; for example, criteria [("field","x")] with
            // isRefresh true sends field=x and page=1.
            paramsPair.addAll(criteria ?: emptyList<Pair<String, String>>())
            paramsPair.add(Pair("page", p))
            val params = Parameters.build {
                for (param in paramsPair) {
                    append(param.first, param.second)
                }
            }
            Log.i(CLASS_NAME, "params: ${params.get("page")}")
            this.running_lock = true
            // the request tag is the value of the "field" criterion, if any
            val tag = criteria?.firstOrNull { it.first == "field" }?.second ?: ""
            newSvrRequest.send(context, theURL, params, tag);
        }
    }
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(CLASS_NAME, "[didSvrReqSuccess] <Completed>")
        // Only ESTATE_UNIT_VIEW replies are parsed as a FloorUnit; every other tag, including
        // those from requestData, takes the list branch below.
        if (tagName == EstateDetailAdapter.FIELD.ESTATE_UNIT_VIEW.tag)
        {
            var jsonResult: JSONObject? = null
            val data = jsonData.optJSONObject("data")

            try {
                if (data != null) {
                    // When encrypt is "1", results is a string that parseJsonObject4 turns into an
                    // object. Otherwise results is read as a plain object. A throw here ends the
                    // call with a fatal failure.
                    if (data.optString("encrypt") == "1")
                    {
                        val encryptedVal = data.optString("results")
                        jsonResult = parseJsonObject4(encryptedVal)

                    } else {
                        jsonResult = jsonData.optJSONObject("data")?.optJSONObject("results")

                    }
                }
            } catch (e: java.lang.Exception) {
                Log.i(CLASS_NAME, e.message.toString())
                context?.let { reportError(it, e) }
                this.running_lock = false
                scope.launch {
                    delegate?.didSvrReqFailWithError(
                        null, "Unable to decrypt result for trans history", true, null, null
                    )
                }
                return
            }
            var result: FloorUnit? = null
            try {
                val json_processor = JsonResultProcessor()
                // If jsonResult is null, result stays null and the delegate still gets a success
                // update carrying null.
                json_processor.processObject(jsonResult)
                if (jsonResult != null) {
                    result = gson.fromJson(jsonResult.toString(), FloorUnit::class.java)
                }
                this.running_lock = false

                scope.launch {
                    // isRefresh is the field, which only requestData sets, so a deal-trend reply
                    // carries the refresh flag of the last list request.
                    delegate?.didRecieveDataUpdate(result, isRefresh)
                }
            } catch (e: java.lang.Exception) {
                Log.i(CLASS_NAME, e.message.toString())
                context?.let { reportError(it, e) }
                this.running_lock = false
                scope.launch {
                    delegate?.didSvrReqFailWithError(
                        null, "Unable to decrypt result for ESTATE UNIT VIEW", true, null, null
                    )
                }
            }

        } else {
            var jsonResult: JSONObject? = null
            var items: JSONArray? = null
            val data = jsonData.optJSONObject("data")
            var title: String? = null
            var desc: String? = null

            try {
                if (data != null) {
                    if (data.optString("encrypt") == "1")
                    {
                        val encryptedVal = data.optString("results")
                        jsonResult = parseJsonObject4(encryptedVal)
                        // The elvis keeps the old nextPage only when ListingPaginator is missing.
                        // If the paginator exists without "next", optString gives "", and the next
                        // non-refresh requestData stops at the end-of-pages check.
                        this.nextPage = jsonResult?.optJSONObject("ListingPaginator")?.optString("next") ?: this.nextPage
                        val totalPages = jsonResult?.optJSONObject("ListingPaginator")?.optString("count")
                        items = jsonResult?.optJSONArray("Items")
                        title = jsonResult?.optString("title")
                        desc = jsonResult?.optString("desc")
                    } else {
                        jsonResult = jsonData.optJSONObject("data")?.optJSONObject("results")
                        this.nextPage = jsonData.optJSONObject("data")?.optJSONObject("results")?.optJSONObject("ListingPaginator")
                            ?.optString("next") ?: this.nextPage
                        val totalPages = jsonData.optJSONObject("data")?.optJSONObject("results")?.optJSONObject("ListingPaginator")?.optString("count")
                    // data is non-null here, so this reads the same results object as jsonResult.
                    items = data.optJSONObject("results")?.optJSONArray("Items")
                        title = jsonData.optJSONObject("data")?.optJSONObject("results")?.optString("title")
                        desc =jsonData.optJSONObject("data")?.optJSONObject("results")?.optString("desc")

                    }
                }

            } catch (e: java.lang.Exception) {
                Log.i(CLASS_NAME, e.message.toString())
                context?.let { reportError(it, e) }
                this.running_lock = false
                scope.launch {
                    delegate?.didSvrReqFailWithError(
                        null, "Unable to decrypt result for trans history", true, null, null
                    )
                }
                return
            }
            var result: List<Item>? = null;
            var searchBtn: MenuBtn? = null
            try {
                val json_processor = JsonResultProcessor()
                json_processor.processArray(items)

                // A missing or empty Items array leaves result null, and SearchBtn is then not
                // parsed even if it is present.
                if (items != null && items.length() > 0) {
                    val type = object : TypeToken<List<Item>>() {}.type
                    result = gson.fromJson(items.toString(), type)

                    if (jsonResult?.optJSONObject("SearchBtn") != null) {
                        searchBtn = gson.fromJson(jsonResult?.optJSONObject("SearchBtn").toString(),
                            MenuBtn::class.java)
                    }
                }
                this.running_lock = false
                scope.launch {
                    // The raw ListingPaginator object is passed as well, so the delegate can read
                    // the paging fields itself.
                    delegate?.didRecieveDataUpdate(
                        result, jsonResult?.optJSONObject("ListingPaginator"), searchBtn, isRefresh,
                        title, desc
                    )
                }
            } catch (e: java.lang.Exception) {
                Log.i(CLASS_NAME, e.message.toString())
                // This path records the exception through ErrorReporter, not reportError with the
                // context.
                ErrorReporter.getInstance().record(e)
                this.running_lock = false
                scope.launch {
                    delegate?.didSvrReqFailWithError(
                        null, "Unable to decrypt result for trans history", true, null, null
                    )
                }
            }
        }

    }

    /**
     * Every delegate callback in this class is launched in this inherited scope, so its dispatcher
     * decides which thread the delegate runs on.
     */
    override val scope: CoroutineScope
        get() = super.scope
}
