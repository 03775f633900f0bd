/*
 * Fetches pages of listing results from a server endpoint named in the app config and passes them
 * to a delegate. requestData stores its arguments, picks page "1" on refresh or the stored
 * nextPage otherwise, sends criteria plus page as a single form field, and sets running_lock
 * before sending through RequestSender. RequestSender calls back into this object:
 * didSvrReqSuccess unwraps data.results, decrypting it when flagged, and parses it into Results.
 * It then saves nextPage and two search-history strings, clears running_lock and reports items and
 * total count on scope. Failures clear the lock and go to the delegate's failure method.
 */
package com.torsavio.hse28_2.agencycompany.model

import android.content.Context
import android.util.Log
import app.listing.model.Results
import app.listing2.ListRequestState
import app.search.AppNavigation
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import prefs.AppPreferences
import processing.JsonResultProcessor
import io.ktor.http.ParametersBuilder
import kotlinx.coroutines.launch
import org.json.JSONObject

class AgencyCompanyListDataModel(val context: Context) :
    ListRequestState(), NewServerRequestDelegate
{



    var logTag = "AgencyCompanyListDM";
    val serverRequest = RequestSender();
    var isRefreshing: Boolean = true;
    var criteria: List<Pair<String, String>>? = null;
    var storeHistory: Boolean = false;
    var historyItems: List<HistoryItem>? = null;

    /*
        Utility functions
     */
    private val gson by lazy { Gson() }

    // Registering as the sender's delegate is what routes server responses into didSvrReqSuccess
    // and didSvrReqFailWithError.
    init {
        serverRequest.delegate = this;
    }

    override fun destroy() {
        super.destroy();
    }

    /*
    List of events
    - didSvrReqFailWithError
    - didSvrReqSuccess
     */

    /*
    didSvrReqFailWithError
    * */

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // The lock is cleared on the calling thread before the launch, so a new request may start
        // before the delegate hears of the failure.
        running_lock = false;
        scope.launch {
            // empty JSON arrays are turned into objects so the redirect can be parsed
            var redirObj: AppNavigation? = if (redirectTo != null) gson.fromJson(
                redirectTo.replace(
                    "[]",
                    "{}"
                ), AppNavigation::class.java
            ) else null;

            // redirObj is null when no redirect string was given; the other arguments pass through
            // unchanged.
            delegate?.didSvrReqFailWithError(
                errorCode,
                errorMsg,
                fatal,
                redirObj,
                dismissVCOnCancel
            );
        }

    }

    /*
    didSvrReqSuccess
     */
    override
    fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "[didSvrReqSuccess] <Completed>")

        // resultObj stays null when the response has no "data" object, which leads to null results
        // and a count of "0" below.
        var resultObj: JSONObject? = null;
        val resultData = jsonData.optJSONObject("data")
        if (resultData != null) {
            val encrypt = resultData.optString("encrypt")
            // Only the exact string "1" selects decryption; optString yields "" for a missing key,
            // so an absent flag means plain JSON under "results".
            if (encrypt == "1") {
                try {
                    val resultStr = resultData.optString("results")
                    // When decryption throws, the failure is reported and nothing further is
                    // processed.
                    resultObj = parseJsonObject4(resultStr)
                } catch (e: Exception) {
                    Log.i(logTag, e.message.toString())
                    reporting.ErrorReporter.getInstance().report(e)
                    running_lock = false;
                    scope.launch {
                        delegate?.didSvrReqFailWithError(
                            null,
                            "Unable to decrypt result for list",
                            true,
                            null,
                            null
                        );
                    }
                    // Returning here skips the parsing block, so no data update is sent for this
                    // response.
                    return
                }
            } else {
                resultObj = resultData.optJSONObject("results")
            }
        }

        try {
            val results = if (resultObj != null) {
                // Processing runs before resultObj is turned into a string, so Gson parses the
                // object as it stands after that call.
                JsonResultProcessor().process(resultObj)
                gson.fromJson(
                    resultObj.toString(),
                    Results::class.java
                )
            } else null
            // With no paginator or no next value, nextPage becomes "0"; requestData treats only ""
            // and "null" as the end of the list.
            nextPage = results?.listingPaginator?.next ?: "0"

            // Both keys fall back to "" when standardSearchHistory is missing, replacing any
            // earlier stored value.
            AppPreferences.putString("agencyParamsShow",resultObj?.optJSONObject("standardSearchHistory")?.optString("params_show") ?: "" )
            AppPreferences.putString("agencyParamsSearchStr",resultObj?.optJSONObject("standardSearchHistory")?.optString("params_search_str") ?: "" )

            val grantTotalCount = results?.listingPaginator?.count ?: "0"

            running_lock = false;
            scope.launch {
                delegate?.didRecieveDataUpdate(
                    results?.items,
                    grantTotalCount,
                    ""
                )
            }

        } catch (e: Exception) {
            // Exceptions from processing, Gson parsing or the preference writes all end here and
            // are reported as a fatal failure.
            reporting.ErrorReporter.getInstance().report(e)
            e.printStackTrace()
            running_lock = false;
            scope.launch {
                delegate?.didSvrReqFailWithError(
                    null,
                    "Unable to trans result for list",
                    true,
                    null,
                    null
                );
            }


        }
    }

    /*
    Data Request start
     */
    override fun requestData(isRefresh: Boolean,
                             criteria: List<Pair<String, String>>?,
                             isStoreHistory: Boolean,
                             historyDefaultsKey: List<HistoryItem>?) {

        this.isRefreshing = isRefresh;
        this.criteria = criteria;
        this.storeHistory = isStoreHistory;
        this.historyItems = historyDefaultsKey;

        // For example, isRefresh true gives "1"; false with nextPage "3" gives "3"; false with
        // nextPage "" stops without a request.
        var requestingPage: String =
            if (isRefresh) "1"
            else {
                val namesOfDistrict = nextPage
                if (nextPage == "" || nextPage == "null") {
                    running_lock = false;
                    // The end of the list is signalled directly, not through scope.launch, with
                    // all three arguments null.
                    delegate?.didRecieveDataUpdate(null, null, null)
                    return;
                } else {
                    namesOfDistrict
                }
            }


        // Each step is null-safe, so a missing config or key yields null here.
        val server_basePath =
            AppConfig.getConfig()?.optJSONObject("property")?.optJSONObject("apiUrls")
                ?.optString("agent_company_search")

        val params = mutableListOf<Pair<String, String>>()
        criteria?.let {
            params.addAll(it)
        }
        // page is appended after the criteria, so it comes last in the query string, and a "page"
        // pair already in criteria is kept too.
        params.add(Pair("page", requestingPage));


        // The whole parameter list travels encoded as one field named form_data.
        val serverCallParameters = ParametersBuilder().apply {
            append("form_data", buildQueryString(params));
        }.build()
        Log.i(logTag,"params: ${serverCallParameters["page"]}")
        // Each success and failure callback path clears this lock again.
        running_lock = true;
        serverRequest.sendForm(
            context,
            server_basePath,
            serverCallParameters,
            ""
        )

    }

    companion object

}
