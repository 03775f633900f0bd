/*
 * Fetches paged new-property search results and passes them to a delegate. requestData builds a
 * page-numbered form_data query, takes the running lock and sends it through its RequestSender.
 * That sender has this object as its delegate, so the reply comes back to didSvrReqSuccess or
 * didSvrReqFailWithError. The success path decodes or reads the results, stores search-history and
 * follow text in AppPreferences, records nextPage, releases the lock and posts items, total count
 * and chart to the delegate. nextPage is the state that links one response to the next non-refresh
 * request.
 */
package com.torsavio.hse28_2.newproperties.Model

import android.content.Context
import android.util.Log
import app.listing2.ListRequestState
import app.search.AppNavigation
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import reporting.ErrorReporter
import image.Results2
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import processing.JsonResultProcessor
import org.json.JSONObject
import prefs.AppPreferences

class NewPropertiesListDataModel(context: Context,isOffice:Boolean) : ListRequestState(), NewServerRequestDelegate {
    /**
     * Last criteria, history flag and history defaults passed to requestData; of these, only
     * criteria goes into the request built here.
     */
    var criteria: List<Pair<String, String>>? = null
    var storeHistory: Boolean = false
    var historyDefaults: List<HistoryItem>? = null

    var logTag = "NewPropertiesDM"

    /**
     * Linked back to this object in init so its responses arrive at the two didSvrReq callbacks
     * below.
     */
    var requester: RequestSender = RequestSender();

    private val gson by lazy { Gson() }

    var refresh: Boolean = true

    var context: Context? = context
    /**
     * When true, requestData uses the search_office URL instead of search.
     */
    var office:Boolean = isOffice

    enum class TAG(tag: String) {
        RequestData("requestData"),
        SubmitForm("submitForm")
    }

    init {
        Log.i(logTag, "NewPropertiesListDataModel init");
        requester.delegate = this;
    }

    enum class ACTION(val tag: String) {
        New("donew"),
        Edit("doedit"),
        Copy("docopy"),
        Renew("dorenew")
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
        // Released first, as on the success path, so every finished request clears the lock.
        super.running_lock = false;
        scope.launch {
            // Every [] in redirectTo becomes {} before Gson parses it as AppNavigation, so a
            // redirect of "[]" yields an empty navigation object instead of an array; a null
            // redirectTo gives null navigation.
            var navigation =
                redirectTo?.replace("[]", "{}")?.let { gson.fromJson(it, AppNavigation::class.java) }
            delegate?.didSvrReqFailWithError(
                errorCode,
                errorMsg,
                fatal,
                navigation,
                dismissVCOnCancel
            );
        }
    }


    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "[didSvrReqSuccess] <Completed>")
        var jsonResults: JSONObject? = null
        var results: Results2?=null

        val data = jsonData.optJSONObject("data")

        if (data != null) {
            // encrypt "1" means results is a string decoded by parseJsonObject4; otherwise results
            // is read as a plain object, and a missing data leaves jsonResults null.
            if (data.optString("encrypt") == "1") {
                try {
                    val unencryptResult = data.optString("results")
                    jsonResults = parseJsonObject4(unencryptResult)
                } catch (e: Exception) {
                    Log.i(logTag, e.message.toString())
                    ErrorReporter.getInstance().report(e)
                    // After a decode failure the lock is released, the delegate is told and the
                    // method returns, so the success callback below does not also fire.
                    super.running_lock = false;
                    scope.launch {
                        delegate?.didSvrReqFailWithError(
                            null,
                            "Unable to decrypt result for  new-properties",
                            true,
                            null,
                            null
                        )
                    }
                    return
                }

            } else {
                jsonResults = data.optJSONObject("results")
            }
        }

        // With no results or no standardSearchHistory, the key is set to the empty string.
        val paramsShow = jsonResults?.optJSONObject("standardSearchHistory")
            ?.optString("params_show") ?: ""
        AppPreferences.putString(
            "newHomeParamsShow",
            paramsShow
        )

        val ParamsSearchStr = jsonResults?.optJSONObject("standardSearchHistory")
            ?.optString("params_show") ?: ""
        AppPreferences.putString(
            "newHomeParamsSearchStr",
            ParamsSearchStr
        )

        // JsonResultProcessor runs on the JSON before Gson maps it to Results2; followDesc is
        // rewritten on every parsed response and cleared to empty when absent.
        if (jsonResults != null) {
            val jsonResultProcessor = JsonResultProcessor();
            jsonResultProcessor.process(jsonResults);

            results = gson.fromJson(jsonResults.toString(), Results2::class.java)

            if (results?.followDesc != null) {
                AppPreferences.putString("followDesc", results?.followDesc ?: "");

            } else {
                AppPreferences.putString("followDesc", "");
            }

        }


        var chart = results?.chart;

        // Missing paginator fields default to "0", so a response without results sets nextPage and
        // the count to "0".
        nextPage = results?.listingPaginator?.next ?: "0"
        var grantTotalCount: String? = results?.listingPaginator?.count ?: "0"
        var items = results?.items

        // The lock is released before the delegate callback is posted.
        super.running_lock = false;

        scope.launch {
            delegate?.didRecieveDataUpdateWithOther(items, grantTotalCount, chart);
        }


    }


    /**
     * A refresh always requests page 1; otherwise nextPage from the last response is used, and ""
     * or "null" ends paging by reporting null data to the delegate directly, not through scope.
     */
    override fun requestData(
        isRefresh: Boolean,
        criteria: List<Pair<String, String>>?,
        isStoreHistory: Boolean,
        historyDefaultsKey: List<HistoryItem>?
    ) {
        this.refresh = isRefresh
        this.criteria = criteria;
        this.storeHistory = isStoreHistory;
        this.historyDefaults = historyDefaultsKey;
        // Cleared here; didSvrReqSuccess writes it again from the response.
        AppPreferences.putString("newHomeParamsShow","")

        val page = if (this.refresh) {
            "1"
        } else {
            Log.i(logTag, "this.nextPage " + this.nextPage);
            if (this.nextPage.equals("") || this.nextPage.equals("null")) {
                super.running_lock = false;
                delegate?.didRecieveDataUpdate(null, null, null);
                return;
            }
            this.nextPage
        }

        val urlStr = if(office) AppConfig.getConfig()
            ?.optJSONObject("new-properties")?.optJSONObject("apiUrls")?.optString("search_office") else
            AppConfig.getConfig()
                ?.optJSONObject("new-properties")?.optJSONObject("apiUrls")?.optString("search");

        Log.i(logTag, " Page " + page);

        // Criteria and page are encoded together into one form_data value, e.g. criteria [(city,
        // 1)] on page 2 gives buildQueryString of [(city, 1), (page, 2)].
        var list = arrayListOf<Pair<String, String>>();
        list.addAll(criteria ?: listOf());
        list.add(Pair("page", page));

        val qs = Parameters.build {
            append("form_data", buildQueryString(list))
        }

        Log.i(logTag, "params: " + qs.get("page"))
        // Set just before sending; each callback path clears it.
        super.running_lock = true
        requester.send(context, urlStr, qs, "");
    }
}
