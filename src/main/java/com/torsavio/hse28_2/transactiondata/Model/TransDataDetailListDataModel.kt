/*
 * Loads pages of transaction data for a list screen and hands each page to the delegate inherited
 * from ListRequestState. requestData uses page "1" on a refresh and the stored nextPage otherwise.
 * It merges the caller's criteria into the parameters, sets running_lock and sends a request
 * tagged GetTransDataList through FileDownloader, which is imported here as ServerRequest. The
 * success callback decodes the results, which may be encrypted, saves pagination_html.next as the
 * next page and parses area.data into a TransactionDataList. Both callbacks clear running_lock and
 * report through a new main-thread coroutine scope.
 */
package com.torsavio.hse28_2.transactiondata.Model

import android.content.Context
import android.util.Log

import app.search.AppNavigation

import com.beust.klaxon.JsonObject
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import com.torsavio.hse28_2.basic.model.ServerRequestDelegate

import app.listing2.ListRequestState

import io.ktor.http.Parameters

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.report.TransactionDataList

class TransDataDetailListDataModel(context: Context): ListRequestState(), ServerRequestDelegate {

    val className = TransDataDetailListDataModel::class.java.simpleName
    private var context: Context? = null
    private var listRequest = ServerRequest()
    enum class TAG {
        GetTransDataList
    }
    private val gson = Gson()

    /**
     * Holds the isRefresh value from the latest requestData call.
     */
    var refreshing = true

    init {
        listRequest.setDelegate(this)
        listRequest.setDelegate(this)
        this.context = context
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Every failure clears the lock, undoing the true value that requestData sets before it
        // sends.
        running_lock = false
        Log.i("didSvrReqFailWithError", errorMsg)
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            var alert: AppNavigation? = null
            if (redirectTo != null) {
                // Empty arrays are turned into empty objects before parsing
                val jsonfy = redirectTo.replace("[]", "{}")
                // Gson maps the redirect JSON into an AppNavigation, and alert stays null when
                // redirectTo is null.
                alert = gson.fromJson(jsonfy, AppNavigation::class.java)
            }
            // The incoming fatal value is replaced by true, so every failure from this model
            // reaches the delegate as fatal.
            delegate?.didSvrReqFailWithError(errorCode, errorMsg, true, alert, dismissVCOnCancel)
        }

    }
    override fun didSvrReqSuccess(jsonData: JsonObject) {
        Log.i(className, "didSvrReqSuccess - Done")
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            var result: JsonObject? = null
            var resultList: TransactionDataList? = null
            jsonData.toJsonString()
            var jsondata = jsonData.obj("data")
            if (jsondata != null) {
                // The encrypt flag is read from the top-level response, while the encrypted
                // results string is read from its data object, and only the exact string "1"
                // selects decryption.
                if (AppUtils.optString(jsonData,"encrypt").equals("1")) {
                    try {
                        result = AppUtils.decryptToJsonObject( AppUtils.optString(jsondata, "results"))
                    } catch (e: Exception) {
                        Log.e(CLASS_NAME, e.message.toString())
                        running_lock = false
                        // On a decrypt failure processing ends, so the tag branch below does not
                        // report an empty list after this error.
                        delegate?.didSvrReqFailWithError(null, "Unable to decrypt result for Search ${listRequest.getCurrentTag()}", true, null, null)
                        return@launch
                    }
                } else {
                    Log.i(CLASS_NAME, "results is JsonObject")
                    result = jsondata.obj("results")
                }
            }


            if (result != null) {
                // nextPage is overwritten only when pagination_html.next is present; for example,
                // if page 2 returned next "3" and page 3's response has no next, "3" stays stored.
                val getNext = result!!.obj("pagination_html")?.let { AppUtils.optString(it, "next") }
                if (getNext != null) {
                    nextPage = getNext
                }
            }

            // count falls back to an empty string when the pagination data is missing.
            val count = result?.obj("pagination_html")?.let { AppUtils.optString(it, "count") } ?: ""

            val action = listRequest.getCurrentTag()
            when (action) {
                "GetTransDataList" -> {

                    if (result != null) {
                        // Only the data array under area is kept; it is turned back into a string
                        // for Gson, so resultList stays null if either key is missing.
                        var jsonString = result!!.obj("area")?.array<JsonObject>("data")?.toJsonString()
                        if (jsonString != null) {
                            resultList = gson.fromJson(jsonString, TransactionDataList::class.java)
                        }
                    }
                    running_lock = false
                    // The third argument is always the fixed string "0" here.
                    delegate?.didRecieveDataUpdate(resultList, count, "0")
                }
                else -> {
                    running_lock = false
                    delegate?.didSvrReqFailWithError(null, "Unable action for transaction data", true, null, null)


                }
            }
        }
    }

    /**
     * Holds the criteria from the latest requestData call.
     */
    var criteria: List<Pair<String, String>>? = null

    val CLASS_NAME: String
        get() = className

    override fun requestData(isRefresh: Boolean, criteria: List<Pair<String, String>>?, isStoreHistory: Boolean, historyDefaultsKey: List<HistoryItem>?): Unit {
        refreshing = isRefresh
        this.criteria = criteria
        // A refresh always starts again at page "1"; otherwise the stored nextPage is requested.
        val nextPage_ = if (isRefresh) {
            "1"
        } else {
            Log.i(CLASS_NAME, "[$CLASS_NAME] this.nextPage $nextPage")

            // A stored nextPage of "" or of the text "null" means there are no more pages, so the
            // delegate gets all-null values and no request is sent.
            if (nextPage == "" || nextPage == "null") {
                running_lock = false
                delegate?.didRecieveDataUpdate(null, null, null)
                return
            }
            nextPage
        }
        // This is the same config lookup as in the action model, and it is null if any level is
        // missing.
        val path = AppConfig.getConfig().optJSONObject("transaction_data")?.optJSONObject("apiUrls")?.optString("doaction_detail")
        var param: Parameters = Parameters.build {
            append("page", nextPage_)
        }
        Log.i(CLASS_NAME, "[$CLASS_NAME] Page $nextPage_")

        // With criteria, the parameters are rebuilt with the criteria first and the page after
        // them, so [("type","sale")] on page 2 gives type=sale and page=2. A criteria pair named
        // page stays as an extra value ahead of the computed one, and the log line below then
        // shows that criteria value.
        this.criteria?.let { list ->
            param = Parameters.build {
                for (pair in list) {
                    append(pair.first, pair.second)
                }
                appendAll(param)
            }
        }

        Log.i(CLASS_NAME, "params: ${param["page"]}")
        // The lock is set only after every early return, just before the request goes out.
        running_lock = true
        // The success callback compares listRequest.getCurrentTag() with this tag name to pick its
        // branch.
        listRequest.sendRequest(context, path, param, TAG.GetTransDataList.name)




    }

}
