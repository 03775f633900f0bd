/*
 * Fetches one page of listing search results from the mylisting_search URL and hands them on as
 * SimpleCellViewModel items. requestData records its arguments, picks the page, merges criteria
 * into the query and sends through RequestSender, which calls back into the two overrides here.
 * The success path unwraps data.results, stores the paginator's next page for the following call
 * and reports items and total count to the inherited delegate inside scope. The inherited
 * running_lock is set before each send and cleared on every response path.
 */
package com.torsavio.hse28_2.simple.model

import android.content.Context
import android.util.Log
import reporting.ErrorReporter
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.simple.viewmodel.SimpleCellViewModel
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import app.listing4.Results2
import app.listing2.ListRequestState
import app.search.AppNavigation
import org.json.JSONObject

class SimpleListDataModel(context: Context) : ListRequestState(),
    NewServerRequestDelegate {

    /**
     * Last values passed to requestData, overwritten on every call.
     */
    var criteria: List<Pair<String, String>>? = null
    var storeHistory = false
    var historyDefaults: List<HistoryItem>? = null

    private var logTag = "NewPropertiesDM"
    private var requestManager = RequestSender()
    /**
     * Gson is built on first use and shared by both callbacks.
     */
    private val gsonDelegate = lazy { Gson() }
    private val gson by gsonDelegate

    private var isRefresh = true
    private var context: Context? = null

    init {
        Log.i(logTag, "NewPropertiesListDataModel init")
        this.context = context
        // Registers this object so RequestSender's responses reach didSvrReqSuccess and
        // didSvrReqFailWithError.
        requestManager.setDelegate(this)
    }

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
        running_lock = false
        scope.launch {
            // Each "[]" anywhere in the string becomes "{}" before Gson maps it onto
            // AppNavigation, so {"args":[]} turns into {"args":{}}.
            val newRedirectTo = if (redirectTo != null) {
                //make it {[]} become {{}}
                var newString = redirectTo.replace("[]", "{}")
                gson.fromJson(newString, AppNavigation::class.java)
            } else {
                null
            }
            delegate?.didSvrReqFailWithError(
                errorCode,
                errorMsg,
                fatal,
                newRedirectTo,
                dismissVCOnCancel
            )
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {

        //callback data model for listing
        Log.i(logTag, "[didSvrReqSuccess] <Completed>")

        val res = jsonData.optJSONObject("data")

        //handle encrypt data
        var resultString: JSONObject? = null
        if (res != null) {
            // When encrypt is "1", results is a string turned into a JSONObject by
            // AppUtils.parseJsonObject4; otherwise it is read as an object. A missing data or
            // results leaves resultString null.
            if (res.optString("encrypt") == "1") {
                try {
                    //decrpt data
                    val encryptData = res.optString("results")
                    val res = encryptData.let {
                        AppUtils.parseJsonObject4(it)
                    }
                    resultString = res
                } catch (ex: java.lang.Exception) {
                    Log.i(logTag, ex.message.toString())
                    //report error
                    ErrorReporter.getInstance().report(ex)
                    // A failed conversion is reported, unlocks, and calls the delegate directly
                    // rather than through scope with a fatal error, returning before nextPage
                    // changes.
                    running_lock = false
                    delegate?.didSvrReqFailWithError(
                        null,
                        "Unable to decrypt result for new-properties",
                        true,
                        null,
                        null
                    )
                    return
                }
            } else {
                resultString = res.optJSONObject("results")
            }
        }


        var results: Results2? = null
        if (resultString != null) {
            //Convert string to objet
            val text = resultString.let {
                it.toString()
            }
            results = text.let {
                gson.fromJson(it, Results2::class.java)
            }
        }

        //set next page
        var nexPageString = "0"
        val nextPage = results?.listingPaginator?.next
        // Missing results or paginator leave nextPage as "0", and the total count also falls back
        // to "0".
        nexPageString = nextPage ?: "0"
        this.nextPage = nexPageString

        val grantTotalCount = results?.listingPaginator?.count ?: "0"

        //enable request flag
        running_lock = false
        scope.launch {
            val simpleCellVMs = mutableListOf<SimpleCellViewModel>()
            // With no items an empty list is still delivered, with an empty third argument.
            results?.items?.forEach {
                simpleCellVMs.add(SimpleCellViewModel(it, context, false))
            }
            delegate?.didRecieveDataUpdate(
                simpleCellVMs,
                grantTotalCount,
                ""
            )
        }

    }

    //request data
    override fun requestData(
            isRefresh: Boolean,
            criteria: List<Pair<String, String>>?,
            isStoreHistory: Boolean,
            historyDefaultsKey: List<HistoryItem>?
    ) {

        this.isRefresh = isRefresh
        this.criteria = criteria
        this.storeHistory = isStoreHistory
        this.historyDefaults = historyDefaultsKey

        //check if nextPage is empty (end of list) and is not refresh
        var nextPageNo = if (isRefresh) {
            "1"
        } else {
            Log.i(logTag, "this.nextPage $nextPage")
            // Refresh always starts at page "1". Otherwise the stored nextPage is used, and "" or
            // "null" ends paging: the lock is cleared, the delegate gets three nulls and nothing
            // is sent.
            if (nextPage == "" || nextPage == "null") {
                running_lock = false
                delegate?.didRecieveDataUpdate(
                    null, null, null
                )
                return
            } else {
                "$nextPage"
            }
        }

        // A missing level in the config yields a null URL, passed to sendRequest as it is.
        val defaultURL = AppConfig.getConfig().optJSONObject("sample")
            ?.optJSONObject("apiUrls")?.optString("mylisting_search")

        var params = Parameters.build {
            append("page", nextPageNo)
        }
        Log.i(logTag, " Page $nextPageNo")

        //loop to add all param
        fun createParter() {
            if (criteria != null) {
                // Rebuilds params with the criteria first and the existing page entry appended
                // last, so criteria [("district","5")] with page "2" give district=5&page=2. A
                // criterion named page adds a second value instead of replacing it.
                params = Parameters.build {
                    for (criteria in criteria) {
                        append(criteria.first, criteria.second)
                    }
                    appendAll(params)
                }
            }
        }

        createParter()

        Log.i(logTag, "params: " + params["page"])

        //set request flag
        running_lock = true
        //perform request.
        requestManager.sendRequest(
            context,
            defaultURL,
            params,
            ""
        )
    }

    /**
     * The constructor string is not kept as a property.
     */
    enum class TAG(tag: String) {
        RequestData("requestData"),
        SubmitForm("submitForm");
    }
}
