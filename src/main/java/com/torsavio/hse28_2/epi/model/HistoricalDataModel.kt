/*
 * Fetches historical index data from a server and hands it to a listening delegate. requestData
 * sets running_lock, picks an endpoint from AppConfig and posts form parameters through a
 * RequestSender whose delegate is this model. The sender answers through didSvrReqSuccess or
 * didSvrReqFailWithError, which both clear running_lock and then call the delegate from the shared
 * coroutine scope. On success, "data.results" is decrypted if flagged, mapped to HistoricalData
 * with Gson and sent on with a string map of page settings.
 */
package com.torsavio.hse28_2.epi.model

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.ViewUtilsKt
import historical.data.HistoricalData
import io.ktor.http.Parameters
import processing.JsonResultProcessor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.listing2.ListRequestState
import org.json.JSONObject
import app.search.AppNavigation

class HistoricalDataModel(val context: Context) :
    ListRequestState(),
    NewServerRequestDelegate {

    /**
     * Teardown is passed only to NewServerRequestDelegate's implementation, not to
     * ListRequestState.
     */
    override fun destroy() {
        super<NewServerRequestDelegate>.destroy()
    }
    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // The lock is cleared before the callback is launched, so a new request may start while
        // the delegate call is still pending.
        super.running_lock = false
        scope.launch {
            // An empty array "[]" becomes "{}" so that Gson can read it as an AppNavigation
            // object. The replace hits every "[]" in the text, nested ones included.
            val r = redirectTo?.replace("[]","{}")?.let { gson.fromJson(it, AppNavigation::class.java) }
            delegate?.didSvrReqFailWithError(errorCode, errorMsg, fatal, r,dismissVCOnCancel)
        }
    }
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "[didSvrReqSuccess] <Completed>")
        var strPagePosition = ""

        // If "data" is missing, resultData stays null and the call still counts as a success:
        // items are null and every otherInfo value is "".
        val dataObj = jsonData.optJSONObject("data")
        var resultData: JSONObject? = null
        if (dataObj != null) {
            // With encrypt "1", "results" is a string decoded by parseJsonObject4. Otherwise
            // "results" is read directly as an object.
            resultData = if (dataObj.optString("encrypt") == "1") {
                try {
                    val d = dataObj.optString("results")
                    ViewUtilsKt.parseJsonObject4(d)
                } catch (e: Exception) {
                    // A decode failure is reported as fatal, and the method returns before the
                    // mapping step below.
                    Log.i(logTag, e.message.toString())
                    ViewUtilsKt.reportException(context, e)
                    super.running_lock = false
                    scope.launch {
                        delegate?.didSvrReqFailWithError(
                            null,
                            "Unable to Latest Trans",
                            true,
                            null,
                            null
                        )
                    }
                    // Processing ends here with no results
                    return
                }
            } else {
                dataObj.optJSONObject("results")
            }
        }

        try{
            val model: HistoricalData? = resultData?.let {
                // The return value of process is discarded. Gson then reads resultData's text
                // after this call.
                JsonResultProcessor().process(it)
                val d = gson.fromJson(resultData.toString(), HistoricalData::class.java)
                d
            }
            // Each success resets both the page position and nextPage to "0".
            strPagePosition = "0"
            nextPage = "0"

            val _historicalTitle = model?.historicalTitle ?:""
            val _epiIndex = model?.epiIndex ?:""
            val _eriIndex = model?.eriIndex ?:""

            // The item arrays are passed on as raw JSON array text, not parsed here. An absent
            // array gives "".
            val _itemsDistrict = resultData?.optJSONArray("Items_district")?.toString() ?: ""
            val _itemsFlat = resultData?.optJSONArray("Items_flat")?.toString() ?: ""
            val _itemsIndexBuyRent = resultData?.optJSONArray("Items_index_buy_rent")?.toString() ?: ""
            val _itemsIndexType = resultData?.optJSONArray("Items_index_type")?.toString() ?: ""
            val _minStartDate = model?.minStartDate ?:""
            val _maxEndDate = model?.maxEndDate ?:""

            val _searchButton = model?.searchButton ?:""
            val _searchButtonUrl = model?.searchButtonUrl ?:""
            val _downloadExcelButton = model?.downloadExcelButton ?:""
            val _downloadExcelButtonUrl = model?.downloadExcelButtonUrl ?:""
            val _downloadExcelDateYearweekWord = model?.downloadExcelDateYearweekWord ?:""
            val _downloadExcelIndexValueWord = model?.downloadExcelIndexValueWord ?:""

            // The keys are fixed, and every value is a non-null string, so the receiver can index
            // the map without null checks.
            val otherInfo: Map<String, String> = mapOf(Pair("historicalTitle", _historicalTitle)
                ,Pair("epiIndex", _epiIndex)
                ,Pair("eriIndex", _eriIndex)

                ,Pair("itemsDistrict", _itemsDistrict)
                ,Pair("itemsFlat", _itemsFlat)
                ,Pair("itemsIndexBuyRent", _itemsIndexBuyRent)
                ,Pair("itemsIndexType", _itemsIndexType)
                ,Pair("minStartDate", _minStartDate)
                ,Pair("maxEndDate", _maxEndDate)
                ,Pair("searchButton", _searchButton)
                ,Pair("searchButtonUrl", _searchButtonUrl)
                ,Pair("downloadExcelButton", _downloadExcelButton)
                ,Pair("downloadExcelButtonUrl", _downloadExcelButtonUrl)
                ,Pair("downloadExcelDateYearweekWord", _downloadExcelDateYearweekWord)
                ,Pair("downloadExcelIndexValueWord", _downloadExcelIndexValueWord)
            )

            super.running_lock = false
            scope.launch {
                delegate?.didRecieveDataUpdateWithNote(model?.items, strPagePosition,otherInfo)
            }
        }catch(e:Exception){
            // Any exception during mapping ends in the same fatal failure message used by the
            // decrypt path.
            ViewUtilsKt.reportException(context, e)
            e.printStackTrace()
            super.running_lock = false
            scope.launch {
                delegate?.didSvrReqFailWithError(null, "Unable to Latest Trans", true, null, null)
            }
        }
    }

    /**
     * Every delegate callback in this class is launched on this scope.
     */
    override val scope: CoroutineScope
        get() = super<NewServerRequestDelegate>.scope
    private val requestSender: RequestSender = RequestSender()
    var criteria: List<Pair<String, String>>?  = null
    var isStoreHistory: Boolean = false
    var historyDefaults: List<HistoryItem>? = null
    var logTag: String = "HistoricalDataDM"
    var isRefresh: Boolean = true
    /**
     * Only a first call with empty criteria uses the "hitorical_data_dosearch" endpoint.
     */
    var isFirstRequest: Boolean = true

    private val gson by lazy { Gson() }

    init {
        // This routes the sender's results back into didSvrReqSuccess and didSvrReqFailWithError.
        requestSender.delegate = this
    }

    override fun requestData(
        isRefresh: Boolean,
        criteria: List<Pair<String, String>>?,
        isStoreHistory: Boolean,
        historyDefaultsKey: List<HistoryItem>?
    ) {
        this.isRefresh = isRefresh
        this.criteria = criteria
        this.isStoreHistory = isStoreHistory
        historyDefaults = historyDefaultsKey
        // A paging call with nextPage "" or "null" makes no network request. It clears the lock
        // and reports a null update at once.
        if (!isRefresh) {
            if (nextPage == "" || nextPage == "null") {
                super.running_lock = false
                delegate?.didRecieveDataUpdate(null, null, null)
                return
            } else {
                val itemScrollTo = nextPage
            }
        }

        // The lock stays set until one of the response callbacks clears it.
        super.running_lock = true
        //first time entry
        if (isFirstRequest && ((criteria?.size?:0) == 0)) {
            // The flag is cleared here, so later calls use the action endpoint even when criteria
            // are empty.
            isFirstRequest = false

            val api = AppConfig.get().optJSONObject("epi")
                ?.optJSONObject("apiUrls")?.optString("hitorical_data_dosearch")

            val params = Parameters.build{
            }
            requestSender.postForm(context, api, params, "")
        } else {
            val api = AppConfig.get().optJSONObject("epi")
                ?.optJSONObject("apiUrls")?.optString("hitorical_data_action")
            val params = Parameters.build{
                // Each criterion is appended in list order after "action". Repeated keys keep
                // every value.
                append("action", "showHistoricalData")
                criteria?.let{
                    for(c in it){
                        append(c.first, c.second)
                    }
                }
            }

            // This logs null unless the criteria include a "page" entry.
            Log.i(this.logTag, "params: "+params["page"])
            requestSender.postForm(context, api, params, "")
        }

    }

    companion object

}
