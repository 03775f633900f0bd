/*
 * Loads paged cash coupon log results from the server for a list screen and passes them to a
 * delegate. requestData builds the page criteria and sends them through RequestSender. Because
 * init registers this object as the sender's delegate, the reply comes back to didSvrReqSuccess or
 * didSvrReqFailWithError. The success path stores the paginator's next page and count, reads Items
 * (as a string when encrypt is 1, otherwise as an array), and forwards items, total and extra
 * data. running_lock is raised before each send and lowered on every reply path and on the
 * last-page shortcut.
 */
package com.torsavio.hse28_2.member.cashcoupon.model

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonArray
import com.torsavio.hse28_2.member.cashcoupon.model.log.LogItems

import io.ktor.http.ParametersBuilder

import reporting.ErrorReporter
import app.listing2.ListRequestState
import app.search.AppNavigation
import processing.JsonResultProcessor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class CashCouponDataModel(context: Context) : ListRequestState(), NewServerRequestDelegate {
    private var logTag: String = "CashCouponDataModel"

    var serverRequest: RequestSender = RequestSender()

    private val gson: Gson = Gson()
    private var isRefresh: Boolean = true
    private var criteria: List<Pair<String, String>>? = null
    var context: Context? = null

    init {
        this.context = context
        serverRequest.setDelegate(this)
    }

    enum class TAG {
        RequestData,
        RequestDetail
    }

    override fun requestData(isRefresh: Boolean, criteria: List<Pair<String, String>>?, isStoreHistory: Boolean, historyDefaultsKey: List<HistoryItem>?) {
        this.isRefresh = isRefresh
        this.criteria = criteria
        val combinedCriteria: MutableList<Pair<String, String>> = mutableListOf()
        // A refresh always restarts at page 1; otherwise the page comes from nextPage, which
        // didSvrReqSuccess stored from the previous reply.
        val usePage: String = if (isRefresh)
            "1"
        else {
            Log.i(logTag, "this.nextPage $nextPage")
            // org.json's optString yields an empty string for a missing key and "null" for a JSON
            // null, so either value means there is no further page. In that case the lock is
            // released and the delegate gets an all-null update without any request being sent.
            if (nextPage == "" || nextPage == "null") {
                running_lock = false
                delegate?.didRecieveDataUpdate(null, null, null)
                return
            } else {
                nextPage
            }
        }

        val url = AppConfig.getConfig()?.optJSONObject("member")?.optJSONObject("apiUrls")?.optString("cashcoupon_log_search")

        Log.i(logTag, " Page $usePage")
        // Example: criteria [(status, used)] on a follow-up call with nextPage 3 gives [(status,
        // used), (page, 3)], which is then packed into the single form_data parameter; null
        // criteria gives just the page pair.
        combinedCriteria.addAll(criteria ?: listOf())
        combinedCriteria.add(Pair("page", usePage))

        // Convert to Ktor Parameters
        val parametersBuilder = ParametersBuilder()
        parametersBuilder.append("form_data", combinedCriteria.buildQueryString())
        val params = parametersBuilder.build()
        Log.i(logTag, "params: ${params["page"]}")

        // Set before sending so a request in flight is visible; each reply path below clears it
        // again.
        this.running_lock = true
        serverRequest.send(this@CashCouponDataModel.context, url, params, "")
    }


    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "[didSvrReqSuccess] <Completed>")

        var grantTotal = ""
        var totalItems: LogItems? = null

        // optString never returns null, so whenever the paginator object exists nextPage is
        // overwritten, with an empty string if next is missing, which makes the next non-refresh
        // call stop.
        jsonData.optJSONObject("data")
            ?.optJSONObject("results")
            ?.optJSONObject("ListingPaginator")
            ?.optString("next")?.let { nextPage = it }

        jsonData.optJSONObject("data")
            ?.optJSONObject("results")
            ?.optJSONObject("ListingPaginator")
            ?.optString("count")?.let { grantTotal = it }


        val resultsArray = jsonData.optJSONObject("data")
            ?.let { data ->
                if (data.optString("encrypt") == "1") {
                    try {
                        data.optJSONObject("results")
                            ?.optString("Items")
                            ?.let { encryptedItems ->
                                parseJsonArray(encryptedItems)
                            }
                    } catch (e: Exception) {
                        Log.i(logTag, e.message.toString())
                        ErrorReporter.getInstance().recordException(e)

                        running_lock = false
                        // After a decrypt failure the delegate gets a failure and processing
                        // ends, so no data update with no items is sent.
                        scope.launch {
                            delegate?.didSvrReqFailWithError(null, "Unable to decrypt result for CashCouponDataModel", true, null, null)
                        }
                        return
                    }
                } else {
                    // Handle non-encrypted data
                    data.optJSONObject("results")
                        ?.optJSONArray("Items")
                }
            }

        JsonResultProcessor().process(resultsArray)

        // An empty or missing array leaves totalItems null, so the delegate gets null items rather
        // than an empty LogItems.
        if (resultsArray != null && resultsArray.length() > 0) {
            totalItems = gson.fromJson(resultsArray.toString(), LogItems::class.java)
        }

        // Parse additional data
        val extraData = mutableMapOf<String, String>()
        // searchItems is forwarded as raw JSON text and note as a plain string; note is put in the
        // map whenever results exists, as an empty string if absent.
        jsonData.optJSONObject("data")
            ?.optJSONObject("results")
            ?.optJSONArray("searchItems")
            ?.let { it.toString() }
            ?.let { extraData["searchItems"] = it }

        jsonData.optJSONObject("data")
            ?.optJSONObject("results")
            ?.optString("note")
            ?.let { extraData["note"] = it }

        running_lock = false

        scope.launch {
            delegate?.didRecieveDataUpdateWithNote(totalItems,  grantTotal, extraData)
        }
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        this.running_lock = false
        scope.launch {
            // An empty JSON array in redirectTo is rewritten to an empty object so Gson can parse
            // it into an AppNavigation; a null redirectTo gives a null navigation.
            val navigation = redirectTo?.replace("[]", "{}")?.let { gson.fromJson(it, AppNavigation::class.java) }
            delegate?.didSvrReqFailWithError(errorCode, errorMsg, fatal, navigation, dismissVCOnCancel)
        }
    }

    /**
     * Both supertypes supply scope and destroy, so Kotlin requires explicit overrides; these and
     * destroy below pick the NewServerRequestDelegate versions.
     */
    override val scope: CoroutineScope
        get() = super<NewServerRequestDelegate>.scope

    override fun destroy() {
        super<NewServerRequestDelegate>.destroy()
    }
}
