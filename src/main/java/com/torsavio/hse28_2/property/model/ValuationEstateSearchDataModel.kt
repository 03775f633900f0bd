/*
 * Runs a valuation estate search and reports the result to a listing delegate. requestData stores
 * the criteria, sets running_lock and posts a form with action=estate_search plus each criterion
 * to the form_action URL taken from AppConfig. RequestSender calls back into this object as its
 * delegate. didSvrReqSuccess reads data.results, decoding it first when data.encrypt is "1", turns
 * the cats array into a sorted list of Estate objects and passes it on. Failures are forwarded
 * through didSvrReqFailWithError. Every completion path clears running_lock before it notifies the
 * delegate on the coroutine scope.
 */
package com.torsavio.hse28_2.property.model

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import app.listing2.ListRequestState
import app.search.AppNavigation
import app.valuation.Estate
import reporting.ErrorReporter
import io.ktor.http.ParametersBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import processing.JsonResultProcessor
import org.json.JSONObject

class ValuationEstateSearchDataModel(private val context: Context) : ListRequestState(), NewServerRequestDelegate {

    private var searchCriteria: List<Pair<String, String>>? = null
    private var storeHistory = false
    private var historyItems: List<HistoryItem>? = null
    private var logTag = "ValuationEstateSearchDM"
    private val serverRequest = RequestSender()
    private var refresh = true
    private var enabled = true
    private val gson by lazy { Gson() }

    /**
     * Registering as delegate is what routes the server callbacks below to this object, so it has
     * to happen before requestData posts anything.
     */
    init {
        this.serverRequest.delegate = this
    }

    /**
     * Both supertypes supply destroy and scope, so the overrides pick the NewServerRequestDelegate
     * versions explicitly.
     */
    override fun destroy() {
        super<NewServerRequestDelegate>.destroy()
    }

    override val scope: CoroutineScope
        get() = super<NewServerRequestDelegate>.scope

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        running_lock = false
        scope.launch {
            // Every "[]" in the redirect JSON is replaced with "{}", so an empty array where an
            // object is expected parses as an empty AppNavigation.
            val redirect = redirectTo?.let { gson.fromJson(it.replace("[]", "{}"), AppNavigation::class.java) }
            this@ValuationEstateSearchDataModel.delegate?.didSvrReqFailWithError(
                errorCode, errorMsg, fatal, redirect, dismissVCOnCancel
            )
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "[didSvrReqSuccess] <Completed>")
        var grantTotalCount = ""
        // When data is missing, dataObj is null. Processing then still reports success, with a
        // null list and a count of "0".
        var dataObj = if (jsonData.optJSONObject("data")?.optString("encrypt") == "1") {
            try {
                parseJsonObject4(jsonData.optJSONObject("data")?.optString("results") ?: "")
            } catch (e: Exception) {
                Log.i(logTag, e.message.toString())
                ErrorReporter.getInstance().report(e)
                running_lock = false
                scope.launch {
                    this@ValuationEstateSearchDataModel.delegate?.didSvrReqFailWithError(
                        errorCode = null,
                        errorMsg = "Unable to estate",
                        fatal = true,
                        redirectTo = null,
                        dismissVCOnCancel = null
                    )
                }
                // After a decode failure processing ends here, so no success with a null list
                // follows the failure callback.
                return
            }
        } else {
            jsonData.optJSONObject("data")?.optJSONObject("results")
        }
        try {
            val catList = dataObj?.optJSONArray("cats")?.let { cats ->
                JsonResultProcessor().process(cats)
                // The anonymous TypeToken subclass keeps the List<Estate> element type, which Gson
                // needs to build Estate objects rather than maps.
                gson.fromJson<List<Estate>>(
                    cats.toString(), object : TypeToken<List<Estate>>() {}.type
                )
            }
            nextPage = "0"
            // The count is the list size as text, so 12 estates give "12".
            grantTotalCount = (catList?.size ?: 0).toString()
            running_lock = false
            // Estates are ordered by engName from high to low, so "Tai Po" comes before "Central".
            val sortedList = catList?.sortedWith(compareByDescending { it.engName })
            scope.launch {
                this@ValuationEstateSearchDataModel.delegate?.didRecieveDataUpdate(
                    sortedList, "$grantTotalCount", "0"
                )
            }
        } catch (e: Exception) {
            ErrorReporter.getInstance().report(e)
            e.printStackTrace()
            running_lock = false
            scope.launch {
                this@ValuationEstateSearchDataModel.delegate?.didSvrReqFailWithError(
                    errorCode = null,
                    errorMsg = "Unable to estate",
                    fatal = true,
                    redirectTo = null,
                    dismissVCOnCancel = null
                )
            }
        }
    }

    /**
     * Of the stored arguments, only criteria feeds the request built here.
     */
    override fun requestData(isRefresh: Boolean, criteria: List<Pair<String, String>>?, isStoreHistory: Boolean, historyDefaultsKey: List<HistoryItem>?) {
        this.refresh = isRefresh
        this.searchCriteria = criteria
        this.storeHistory = isStoreHistory
        this.historyItems = historyDefaultsKey

        // The lock is set before posting, and each success or failure callback clears it.
        running_lock = true

        // If the valuation config lacks this path, formUrl is null and is passed to postForm as it
        // is.
        val formUrl = AppConfig.config.optJSONObject("valuation")?.optJSONObject("apiUrls")?.optString("form_action")
        val keys = ParametersBuilder().also { parametersBuilder ->
            parametersBuilder.append(
                "action", "estate_search"
            )
            // Criteria are appended in order. ParametersBuilder.append keeps repeated keys as
            // multiple values rather than overwriting them.
            searchCriteria?.forEach {
                parametersBuilder.append(
                    it.first, it.second
                )
            }
        }.build()

        // "page" is present only when the criteria supplied it, and null is logged otherwise.
        Log.i(logTag, "params: ${keys?.get("page")}")

        // didSvrReqSuccess ignores the tag name, so every response from this sender is handled the
        // same way.
        this.serverRequest.postForm(
            context, formUrl, keys, ""
        )
    }
}
