/*
 * Builds form-encoded requests for transaction data and for estate keyword search, and sends them
 * through a single RequestSender. It turns each reply into one call on a
 * TransDataActionDataModelDelegate. request and keywordSearch each set the shared loading flag and
 * give the sender a TAG name; the sender then calls didSvrReqSuccess or didSvrReqFailWithError,
 * and the success path picks its parser by the sender's currentTag. Only one request runs at a
 * time: a call made while loading is true is dropped with no callback. Every reply path clears the
 * flag before or as it notifies the delegate.
 */
package com.torsavio.hse28_2.transactiondata.Model

import android.content.Context
import android.util.Log
import ui.Value
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import reporting.ErrorReporter
import deals.DealDataEstates
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.report.ChartWordTitle
import app.report.NestedWordList
import app.report.StatTrend
import app.report.StatTrendStartup
import app.report.TransactionDataList
import app.report.WordRowList
import estatesearch.EstateSearchResults

/**
 * Sends requests through one RequestSender and turns each response into a delegate
 * callback, chosen by the tag the request was sent with.
 */
class TransDataActionDataModel(context: Context) : NewServerRequestDelegate {
    /**
     * Routing keys: the constant's name, not the string passed to it, is what request and
     * keywordSearch hand to the sender and what didSvrReqSuccess compares with currentTag, so
     * renaming a constant changes the tag on both sides.
     */
    enum class TAG(tag: String) {
        RequestData(""),
        GetState("get_state_startup"),
        GetPriceVolume(""),
        keyword(""),
        GetTransactionHistoryByRoom(""),
        GetTransactionDataHistory(""),
        GetTransactionDataArea(""),
        GetTransactionTitle(""),
        DistrictDeals("")
    }

    /**
     * Each tag is sent as the action parameter; request maps each constant to one TAG with an
     * exhaustive when, so a new constant will not compile until it gets a TAG there, and its reply
     * is only parsed if didSvrReqSuccess also has a branch for that TAG.
     */
    enum class ACTION(val tag: String) {
        get_state("get_state_startup"),
        get_price_volume("get_price_volume"),
        get_transaction_history_by_room("get_transaction_history_by_room"),
        get_transaction_data_history("get_transaction_data_history"),
        get_transaction_data_area("get_transaction_data_area"),

    }

    /**
     * Values are kept as strings; request takes chartType as a plain String?, so nothing there
     * checks that a value came from this enum.
     */
    enum class CHART_TYPE(val tag: String)
    {
        PropertyIndex("5"),
        Transactions("16"),
        Turnover("17")
    }

    /**
     * Span values for the year parameter of request, which like chartType is a plain String? and
     * is only appended when non-null.
     */
    enum class CHART_YEAR(val tag: String)
    {
        ALL("all"),
        TEN("10"),
        FIVE("5"),
        ONE("1")
    }

    enum class DETAIL_CHART_TYPE(val tag: String)
    {
        GFA("1"),
        SFA("2"),
        Turnover("3")
    }
    /**
     * Nullable and public, but set from the constructor in init; it is passed unchanged to every
     * sendRequest call.
     */
    public var context: Context? = null

    var delegate : TransDataActionDataModelDelegate? = null
    /**
     * Single-flight guard: request and keywordSearch set it to true before sending, and every
     * reply path clears it, including decode failures, unknown tags and parse exceptions; a branch
     * that left it true would make every later call return early with no callback.
     */
    var loading = false
    var logTag = "TransDataActionDM"
    /**
     * The one sender this model owns; init registers this object as its delegate, and its
     * currentTag, not the tagName passed to didSvrReqSuccess, decides which branch parses a reply.
     */
    val requestManager = RequestSender()
    private val gson = Gson()

    /**
     * Registration happens at construction, so every request sent later through requestManager
     * reports back to this object.
     */
    init {
        this.context = context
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
        // Cleared synchronously, before the delegate call is dispatched on scope, so a retry made
        // from inside didFailWithError is not dropped by the guard.
        loading = false
        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    /**
     * Expects a reply shaped like {"data": {"results": ...}, "encrypt": ...}: when encrypt equals
     * "1", results is a string decoded by parseJsonObject4; otherwise it is read as an object. A
     * missing data object leaves results null, and each tag branch below then passes nulls to its
     * callback rather than reporting an error.
     */
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "${requestManager.currentTag ?: ""}] <Completed>")
        scope.launch {
            val dataJson = jsonData.optJSONObject("data")
            val results = if (dataJson != null) {
                // optString returns an empty string when encrypt is absent, so a reply without
                // that key takes the plain-object path; for example
                // {"data":{"results":{"html":"x"}}} yields results {"html":"x"}.
                if (jsonData.optString("encrypt") == "1") {
                    try {
                        parseJsonObject4(dataJson.optString("results"))
                    } catch (error: Exception) {
                        Log.e(logTag, error.message.toString())
                        loading = false
                        delegate?.didFailWithError(
                            null,
                            "Unable to decrypt result for Search ${requestManager.currentTag}",
                            true,
                            null,
                            null
                        )
                        // After a decode failure the delegate has already been told of an error,
                        // so processing ends here without a second callback.
                        return@launch
                    }
                } else {
                    Log.i(logTag, "results is JsonObject")
                    dataJson.optJSONObject("results")
                }
            } else {
                null
            }
            // Gson failures and exceptions thrown by the delegate's own callbacks inside this when
            // both land in the catch below, which reports a fatal error.
            try {
                // Compares against currentTag rather than tagName; a TAG with no branch here, such
                // as GetTransactionTitle, reaches else and is reported as a fatal error.
                when (requestManager.currentTag) {
                    // Each of the five parts is optional on its own, and a missing key leaves just
                    // that argument null. The exception is data_chart_index: optString turns it
                    // into an empty string when results exists but lacks the key.
                    TAG.RequestData.name -> {
                        val statTrendJson = results?.optJSONObject("stat_trend")
                        val statTrend: StatTrend? = if (statTrendJson != null) {
                            gson.fromJson(statTrendJson.toString(), StatTrend::class.java)
                        } else {
                            null
                        }
                        val statTrendStartupJson =
                            results?.optJSONObject("stat_trend_startup")
                        val statTrendStartup: StatTrendStartup? =
                            if (statTrendStartupJson != null) {
                                gson.fromJson(
                                    statTrendStartupJson.toString(),
                                    StatTrendStartup::class.java
                                )
                            } else {
                                null
                            }
                        val dataChartIndex =
                            results?.optString("data_chart_index")

                        val chartWordTitleJson: JSONObject? = results?.optJSONObject("word")
                        val chartWordTitle: ChartWordTitle? = if (chartWordTitleJson != null) {
                            gson.fromJson(
                                chartWordTitleJson.toString(),
                                ChartWordTitle::class.java
                            )
                        } else {
                            null
                        }
                        val popularEstatesJson = results?.optJSONArray("popular_estates")
                        val popularEstates: WordRowList? = if (popularEstatesJson != null) {
                            gson.fromJson(popularEstatesJson.toString(), WordRowList::class.java)
                        } else {
                            null
                        }
                        val districtsJson = results?.optJSONArray("districts")
                        val districts: NestedWordList? = if (districtsJson != null) {
                            gson.fromJson(districtsJson.toString(), NestedWordList::class.java)
                        } else {
                            null
                        }

                        Log.i(logTag, "popularEstates is ${popularEstates?.count()}")
                        loading = false
                        delegate?.didRecieveDataUpdate(
                            statTrend,
                            statTrendStartup,
                            dataChartIndex,
                            chartWordTitle,
                            popularEstates, districts
                        )
                    }
                    // Reads the object under date, not data, inside results and parses it as
                    // StatTrendStartup; with no such object the delegate gets null.
                    TAG.GetState.name,
                    -> {
                        var stateResult: StatTrendStartup? = null
                        if (results != null) {
                            val jsonObj = results.optJSONObject("date")
                            if (jsonObj != null) {
                                stateResult = gson.fromJson(
                                    jsonObj.toString(),
                                    StatTrendStartup::class.java
                                )
                            }
                        }

                        loading = false
                        delegate?.didRecieveState(stateResult)
                    }
                    TAG.GetPriceVolume.name -> {

                        var stateResult: Value? = null
                        if (results != null) {
                            val jsonObj = results.optJSONObject("date")
                            if (jsonObj != null) {
                                stateResult = gson.fromJson(
                                    jsonObj.toString(),
                                    Value::class.java
                                )
                            }
                        }

                        loading = false
                        // stateResult is typed Value?, so this call resolves to the Value overload
                        // of didRecieveState, not the StatTrendStartup one used by GetState.
                        delegate?.didRecieveState(stateResult)
                    }
                    // Only the estate_results object is parsed; other keys in results are ignored.
                    TAG.keyword.name -> {
                        var dataResult: EstateSearchResults? = null
                        if (results != null) {
                            val jsonObj = results.optJSONObject("estate_results")
                            if (jsonObj != null) {
                                dataResult = gson.fromJson(
                                    jsonObj.toString(),
                                    EstateSearchResults::class.java
                                )
                            }
                        }

                        loading = false
                        delegate?.didKeywordSearch(dataResult)
                    }
                    // Both history tags share one handler that passes the html string on;
                    // optString gives an empty string when results lacks html, so null reaches the
                    // delegate only when results itself is null.
                    TAG.GetTransactionDataHistory.name,
                    TAG.GetTransactionHistoryByRoom.name-> {
                        var html: String? = null
                        if (results != null) {
                            html = results.optString("html")
                        }
                        loading = false
                        delegate?.didRecieveWebViewContent(html)
                    }
                    TAG.GetTransactionDataArea.name -> {

                        var dataList: TransactionDataList? = null

                        // Rows come from results.area.data, while title and desc are read from
                        // results itself; an absent area or data array yields a null list, but the
                        // title and description are still sent.
                        val areaJsonObj = results?.optJSONObject("area")
                        val rows = areaJsonObj?.optJSONArray("data")
                        if (rows != null) {
                            dataList = gson.fromJson(
                                rows.toString(),
                                TransactionDataList::class.java
                            )
                        }

                        loading = false
                        delegate?.didRecieveTransactionDataList(
                            dataList,
                            results?.optString("title"),
                            results?.optString("desc")
                        )
                    }
                    // Parses only the cat_arr array inside district_deals; a missing object or
                    // array at either level gives the delegate null.
                    TAG.DistrictDeals.name -> {
                        var dataResult: DealDataEstates? = null
                        if (results != null) {
                            val jsonObj = results.optJSONObject("district_deals")
                            if (jsonObj != null) {
                                val catObj = jsonObj.optJSONArray("cat_arr")
                                if(catObj != null)
                                {
                                    dataResult = gson.fromJson(
                                        catObj.toString(),
                                        DealDataEstates::class.java
                                    )
                                }
                            }
                        }

                        loading = false
                        delegate?.didDealDataEstates(dataResult)
                    }
                    else -> {
                        // Tags without a branch end here with a fatal error; loading is cleared
                        // first so the next request can go out.
                        loading = false
                        delegate?.didFailWithError(
                            null,
                            "Unable action for invoice detail",
                            true,
                            null,
                            null
                        )
                    }
                }
            } catch (error: Exception) {
                // Exceptions are logged, sent to ErrorReporter and turned into one fatal
                // didFailWithError, with loading cleared so the model can be used again.
                Log.e(logTag, error.message.toString())
                ErrorReporter.instance.report(error)
                loading = false
                delegate?.didFailWithError(
                    null,
                    "Unable to decrypt result for Search ${requestManager.currentTag}",
                    true,
                    null,
                    null
                )
            }
        }
    }

    /**
     * Sends [action] for the area [areaId] (an estate or building) to the transaction data's
     * doaction_detail URL; the chart requests add the chart type and the span in years. The reply is
     * matched by the action's TAG.
     */
    fun request(action: ACTION, areaId: String, chartType: String? = null, year: String? = null) {
        // A call made while another request is pending returns here without sending anything or
        // calling the delegate.
        if (loading) return
        loading = true
        Log.i(logTag, "[${action.tag}] <Started>")
        // Read from the settings on every call. If transaction_data or apiUrls is missing the URL
        // is null; if only doaction_detail is missing, optString makes it an empty string. Either
        // value goes to sendRequest as it is.
        val url = AppConfig.getSettingsJson().optJSONObject("transaction_data")?.optJSONObject("apiUrls")?.optString("doaction_detail")
        // chart_type and year are added only when given; for example request(ACTION.get_state,
        // "A1") sends action=get_state_startup and area_id=A1 under the tag GetState.
        val data = Parameters.build {
            append("action", action.tag)
            append("area_id", areaId)
            chartType?.let { append("chart_type", it) }
            year?.let { append("year", it) }
        }
        val tag = when (action) {
            ACTION.get_state -> TAG.GetState
            ACTION.get_price_volume -> TAG.GetPriceVolume
            ACTION.get_transaction_history_by_room -> TAG.GetTransactionHistoryByRoom
            ACTION.get_transaction_data_history -> TAG.GetTransactionDataHistory
            ACTION.get_transaction_data_area -> TAG.GetTransactionDataArea
        }
        // The TAG name passed here is what didSvrReqSuccess matches against currentTag to pick a
        // parser.
        requestManager.sendRequest(context, url, data, tag.name)
    }

    /**
     * Searches estate names through the estate_page action URL rather than the transaction data
     * one; the reply arrives under TAG.keyword and reaches didKeywordSearch. It shares the loading
     * guard with request, so the two cannot run at once.
     */
    fun keywordSearch(keyword: String) {
        if (loading) return
        loading = true
        Log.i(logTag, "[keywordSearch] <Started>")
        val settings = AppConfig.getSettingsJson()
        val apiUrls =
            settings.optJSONObject("estate_page")?.optJSONObject("apiUrls")
        // Like the URL in request, this is null when estate_page or apiUrls is missing and an
        // empty string when only action is missing.
        val actionUrl = apiUrls?.optString("action")
        val data = Parameters.build {
            append("action", "searchCatName")
            append("keyword", keyword)
        }
        requestManager.sendRequest(
            context,
            actionUrl,
            data,
            TAG.keyword.name
        )
    }
}
