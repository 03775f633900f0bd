/*
 * Fetches pages of property change-log entries from a configured server URL and passes them to a
 * delegate. requestData builds the page and criteria parameters, sets running_lock and sends them
 * through RequestSender. Because init registers this object as that sender's delegate, the result
 * comes back through didSvrReqSuccess or didSvrReqFailWithError. The success path unwraps
 * data.results, records the paginator's next page and count, and maps the JSON to ChangeLogResults
 * before releasing the lock. running_lock, nextPage, scope and delegate are inherited from
 * ListRequestState.
 */
package com.torsavio.hse28_2.property.model

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import app.listing2.ListRequestState
import app.search.AppNavigation
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import changelog.ChangeLogResults
import processing.JsonResultProcessor
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import org.json.JSONObject

class PropertyChangeLogModel(context: Context) : ListRequestState(), NewServerRequestDelegate {
    val CLASS_NAME = "PropertyChangeLogDM"
    var serverRequest: RequestSender = RequestSender()
    private val gson = Gson()
    private var isRefresh: Boolean = true
    /**
     * Criteria from the last accepted requestData call; each call that passes the lock check
     * replaces it.
     */
    private var criteria: List<Pair<String, String>>? = null
    private var storeHistory: Boolean = false
    private var historyDefaults: List<HistoryItem>? = null
    private var context: Context? = null
    init {
        this.context = context
        Log.i(CLASS_NAME, "PropertyDataModel init")
        // Routes the sender's success and failure callbacks to this model; without it, responses
        // would never reach the delegate.
        this.serverRequest.setDelegate(this)
    }

    override fun destroy() {
        super.destroy()
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        // Cleared before launching, so a new request may start while the failure is still being
        // forwarded.
        running_lock = false
        scope.launch {

            // redirectTo is a JSON string. The exact text ,"other_data":[] is removed before Gson
            // maps it to AppNavigation. A null redirectTo gives null navigation.
            var redirectToNavi =  redirectTo?.replace(",\"other_data\":[]", "")?.let { gson.fromJson<AppNavigation>(it, AppNavigation::class.java) }

            delegate?.didSvrReqFailWithError(errorCode, errorMsg, fatal, redirectToNavi, dismissVCOnCancel)
        }
    }

    /**
     * complete call back of the server request sender
     * @param jsonData for the server response object
     */
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(CLASS_NAME, "[didSvrReqSuccess] <Completed>")

        scope.launch {
            var result: JSONObject? = null
            var changeLogResults: ChangeLogResults? = null
            var grantTotalCount: String = ""
            val data: JSONObject? = jsonData.optJSONObject("data")
            if (data != null) {
                // When encrypt is "1", results is a string handed to parseJsonObject4. Otherwise
                // results must be a JSON object. A missing or empty value leaves result null.
                if (data.optString("encrypt") == "1") {
                    try {
                        val results = data.optString("results")
                        if (results != null && results.isNotEmpty()) {
                            result =  parseJsonObject4(results)
                        }
                    } catch (e: Exception) {
                        Log.i(CLASS_NAME,"${e.message?.toString()}")
                        running_lock = false
                        // A decrypt failure reports a fatal error and ends processing, so no second
                        // callback carrying null items follows.
                        delegate?.didSvrReqFailWithError(errorCode = null, errorMsg = "Unable to decrypt result for Search Property", fatal = true, redirectTo = null, dismissVCOnCancel  = null)
                        return@launch
                    }
                } else {
                    val results = data.optJSONObject("results")
                    if (results != null) {
                        result = results
                    }
                }
            }
            result?.let {
                val change_log = it.optJSONObject("change_log")

                if (change_log != null) {
                    val listingPaginator: JSONObject? = change_log.optJSONObject("ListingPaginator")

                    if (listingPaginator != null) {
                        // For example, next "3" stores "3", while next "0" stores "". A missing
                        // key also yields "" from optString. An empty nextPage makes the next
                        // non-refresh requestData report the end of the list.
                        listingPaginator.optString("next")
                            ?.let { this@PropertyChangeLogModel.nextPage = if(it != "0") it else "" }
                    }
                }
            }

            //grant_total count

            result?.let {
                val change_log = it.optJSONObject("change_log")


                if (change_log != null) {
                    val grant_total: JSONObject? = change_log.optJSONObject("ListingPaginator")

                    if (grant_total != null) {
                        // A missing count key gives an empty grantTotalCount.
                        grant_total.optString("count")?.let { grantTotalCount = it }
                    }
                }
            }



            val processor = JsonResultProcessor()
            processor.process(result)


            // The elvis operator binds tighter than the comparison, so a null result counts as
            // length 0. In that case changeLogResults stays null.
            if (result?.length() ?: 0 > 0) {
                changeLogResults = gson.fromJson<ChangeLogResults>(result?.toString(), ChangeLogResults::class.java)


            }

            // The lock is released only after parsing, so requestData calls made while a response
            // is processed are ignored.
            running_lock = false

            // Items are null when result was empty or absent. The third argument is always "0".
            delegate?.didRecieveDataUpdate(changeLogResults?.changeLog?.changeLogItems, grantTotalCount, "0")
        }
    }

    /**
     * need refresh UI for the first request
     * @param isRefresh that no nextpage
     * @param criteria for the required selection criteria
     */
    override fun requestData(isRefresh: Boolean, criteria: List<Pair<String, String>>?, isStoreHistory: Boolean, historyDefaultsKey: List<HistoryItem>?) {
        // A call made while a request is running is dropped with no callback.
        if (!running_lock) {
            this.isRefresh = isRefresh
            this.criteria = criteria

            this.storeHistory = isStoreHistory
            this.historyDefaults = historyDefaultsKey
            Log.i("propertyList", "requestData property list - start")
            // A refresh always restarts at page 1. Otherwise the page stored by the last
            // successful response is used.
            val page = if (isRefresh) {
                "1"
            } else {
                Log.i(CLASS_NAME, "this.nextPage " + this.nextPage.toString())
                // An empty or "null" next page means no more pages. The delegate gets an all-null
                // update and no request is sent.
                if (this.nextPage == "" || this.nextPage == "null") {
                    this.running_lock = false
                    delegate?.didRecieveDataUpdate(null,  null, null)
                    return
                }
                this.nextPage
            }
            // Read from member.apiUrls.property_changelog_search in AppConfig. It is null when the
            // config or any level along the path is missing.
            val url: String? = AppConfig.getConfig()?.optJSONObject("member")?.optJSONObject(
                "apiUrls"
            )?.optString("property_changelog_search")

            var parameters = Parameters.build {
                append("page", page)


                // Each criteria pair is appended after page. A repeated key is appended as an
                // additional value.
                criteria?.let {
                    if (it.isNotEmpty()) {

                        for (item in it) {
                            append(item.first, item.second)
                        }
                    }
                }
            }

            Log.i(CLASS_NAME, " Page $page")
            // Set just before sending. Both callbacks clear it again.
            this.running_lock = true
            serverRequest.sendRequest(context, url, parameters, "")


        }

    }

}
