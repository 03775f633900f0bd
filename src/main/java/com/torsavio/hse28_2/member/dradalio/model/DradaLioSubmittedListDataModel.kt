/*
 * Loads the paged submitted-transaction listing for a member and hands each page to a delegate.
 * requestData records its arguments, picks the page, packs the criteria and page into one
 * form_data parameter and sends them through RequestSender. RequestSender reports back through
 * didSvrReqSuccess or didSvrReqFailWithError on this object. On success the data.results object is
 * unwrapped and mapped to Results, the paginator's next page and count are stored, and the items
 * are forwarded. running_lock is set before each send and cleared on every outcome.
 */
package com.torsavio.hse28_2.member.dradalio.model

import android.content.Context
import android.util.Log
import app.listing2.ListRequestState
import app.search.AppNavigation
import app.transaction.Results
import reporting.ErrorReporter
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import processing.JsonResultProcessor
import org.json.JSONObject

class DradaLioSubmittedListDataModel(context: Context) : ListRequestState(), NewServerRequestDelegate {

    private val gson: Gson by lazy { Gson() }

    /**
     * Nullable and passed unchanged to every sendRequest call.
     */
    var context: Context? = null
    var requestManager: RequestSender = RequestSender()
    var logTag: String = "DradaLioSubmittedListDM"
    /**
     * Copies of the last requestData arguments.
     */
    var refresh: Boolean = true
    var storeHistory: Boolean = false
    var historyDefaults: List<HistoryItem>? = null
    var criteria: List<Pair<String, String>>? = null

    init {
        Log.i(logTag, "NewPropertiesListDataModel init")
        this.context = context
        // Registering here routes server responses back into the two callbacks below.
        this.requestManager.setDelegate(this)
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Cleared before the redirect is parsed, so the lock is released even if parsing it fails.
        this.running_lock = false

        scope.launch {

            // Empty arrays are turned into empty objects so that "[]" maps to an empty
            // AppNavigation instead of failing as an object.
            val data = redirectTo?.let { gson.fromJson(redirectTo.replace("[]", "{}"), AppNavigation::class.java) }
            delegate?.didSvrReqFailWithError(errorCode, errorMsg, fatal, data, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {

        Log.i(logTag, "[didSvrReqSuccess] <Completed>")

        var count: String = ""
        var results: JSONObject? = null
        val data = jsonData.optJSONObject("data")
        if (data != null) {
            val encrypt = data.optString("encrypt")
            // Only the exact string "1" selects the parseJsonObject4 path. Anything else,
            // including a missing flag, reads results as a plain object.
            if (encrypt == "1") {
                try {
                    val encryptedData = data.optString("results")
                    val decryptedData = encryptedData.parseJsonObject4()
                    // If parseJsonObject4 returns null, results stays null and the code carries on
                    // as if no results came back.
                    decryptedData?.let {
                        results = it
                    }
                } catch (e: Exception) {
                    Log.i(logTag, e.message.toString())
                    ErrorReporter.getInstance().recordException(e)
                    this.running_lock = false
                    scope.launch {
                        delegate?.didSvrReqFailWithError(
                            null,
                            "Unable to decrypt result for  service apt list",
                            true,
                            null,
                            null
                        )
                    }
                    // Returning skips the mapping block, so the delegate gets only the failure.
                    return
                }
            } else {
                results = data.optJSONObject("results")
            }
        }

        try {
            // With no data or results object, result is null. The delegate then gets null items
            // and count "0".
            val result = results?.let {
                JsonResultProcessor().process(it)
                // Every "[]," is stripped from the JSON text before mapping to Results, so fields
                // holding empty arrays are dropped rather than parsed.
                val r = gson.fromJson(it.toString()?.replace(Regex("\"[^\"]*\":\\[\\],"), ""), Results::class.java)
                r
            }

            // A missing paginator or next value stores "0". For example, next = null gives "0",
            // and the next non-refresh requestData stops without sending.
            val nextPage = result?.listingPaginator?.next ?: "0"
            this.nextPage = nextPage
            count = result?.listingPaginator?.count ?: "0"
            this.running_lock = false
            scope.launch {
                delegate?.didRecieveDataUpdate(result?.items, count, "")

            }

        } catch (e: Exception) {
            ErrorReporter.getInstance().recordException(e)
            e.printStackTrace()
            this.running_lock = false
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

    override fun destroy() {
        // Both supertypes supply destroy, so the call must name NewServerRequestDelegate to pick
        // its implementation.
        super<NewServerRequestDelegate>.destroy()
    }

    enum class TAG(tag: String) {
        RequestData("requestData"),
        SubmitForm("submitForm"),
    }

    override fun requestData(
        isRefresh: Boolean,
        criteria: List<Pair<String, String>>?,
        isStoreHistory: Boolean,
        historyDefaultsKey: List<HistoryItem>?
    ) {
        this.refresh = isRefresh
        this.criteria = criteria
        this.storeHistory = isStoreHistory
        this.historyDefaults = historyDefaultsKey

        val tempParams: MutableList<Pair<String, String>> = mutableListOf()

        val page = if (isRefresh) {
            "1"
        } else {
            Log.i(logTag, "this.nextPage $nextPage")

            // Any of "", "null" or "0" means there is no further page to fetch.
            if (nextPage.equals("") || nextPage.equals("null") || nextPage.equals("0")) {
                this.running_lock = false
                // Called directly rather than through scope.launch, so it runs on the caller's
                // thread before returning.
                delegate?.didRecieveDataUpdate(null, null, null)

                return
            }
            nextPage
        }
        // Evaluates to null when the member or apiUrls object is absent from the settings.
        val apiUrl = AppConfig.settings.optJSONObject("member")
            ?.optJSONObject("apiUrls")
            ?.optString("transaction_submit_listing")

        Log.i(logTag, " Page $page")
        // Criteria come first and page is appended last. For example, criteria [("status","a")]
        // with page "2" gives two pairs.
        tempParams.addAll(criteria ?: listOf())
        tempParams.add(Pair("page", page))

        val params = Parameters.build {
            // All pairs travel as one form_data value built by buildQueryString, not as separate
            // parameters.
            append("form_data", tempParams.buildQueryString())

        }
        Log.i(logTag, "params: " + params["page"])

        // Set just before sending. Both callbacks clear it on every path.
        this.running_lock = true

        this.requestManager.sendRequest(
            context,
            apiUrl,
            params,
            tagName = ""
        )
    }

}
