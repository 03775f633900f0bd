/*
 * Loads pages of property search results, either the public search or the owner's own listings,
 * and hands them to a list delegate. requestData records the criteria and page mode, picks an
 * endpoint from AppConfig and posts the criteria plus a page number through a RequestSender whose
 * delegate is this model, so the reply returns to didSvrReqSuccess or didSvrReqFailWithError. On a
 * first-page reply the model also saves search history and estate details to AppPreferences. It
 * then parses the results with Gson, keeps the next page token for the following call and passes
 * the items on. running_lock is set while a request is out and cleared by the reply and
 * early-return paths.
 */
package com.torsavio.hse28_2.property.model

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.History
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.UserDefaults.SearchHistory
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.property.model.propertyListItem.resutls.Results

import app.listing2.ListRequestState
import prefs.AppPreferences
import processing.JsonResultProcessor
import reporting.ErrorReporter
import app.search.AppNavigation

import io.ktor.http.Parameters

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * isSelfContact only changes the endpoint when isOwner is true, and isOwner also decides which
 * history the search is saved under; the context is passed to every request.
 */
class PropertyDataModel(context: Context, buyRent: Property_Key.BuyRent, mobilePageChannel: Property_Key.MobilePageChannel, isOwner: Boolean, isSelfContact: Boolean = false) : ListRequestState(), NewServerRequestDelegate {
    enum class TAG(tag: String) {
        RequestData("requestData"),
        SubmitForm("submitForm"),
    }

    enum class ACTION(val tag: String) {
        New("donew"),
        Edit("doedit"),
        Copy("docopy"),
        Renew("dorenew"),
    }

    /**
     * requestData keeps the criteria, history flag and history list so that the later success
     * callback can record the search that produced the reply.
     */
    var criteria: List<Pair<String, String>>? = null
    var storeHistory: Boolean = false
    var historyItems: MutableList<HistoryItem>? = null


    var logTag = "PropertyDM"

    var buyRent: Property_Key.BuyRent
    var mobilePageChannel: Property_Key.MobilePageChannel
    var isOwner: Boolean
    var isSelfContact: Boolean
    var context: Context? = null
    /**
     * True for a first-page load. False loads nextPage and skips the history and estate preference
     * updates.
     */
    var isRefresh: Boolean = true

    private val gson = Gson()

    /**
     * Delegate callbacks below are launched on the scope that NewServerRequestDelegate supplies.
     */
    override val scope: CoroutineScope
        get() = super<NewServerRequestDelegate>.scope

    var dataRequester: RequestSender = RequestSender()

    init {
        Log.i(logTag, "PropertyDataModel init")
        this.context = context
        // Routes this sender's replies back to this model's didSvr callbacks.
        dataRequester.setDelegate(this)
        this.buyRent = buyRent
        this.mobilePageChannel = mobilePageChannel
        this.isOwner = isOwner
        this.isSelfContact = isSelfContact
    }

    /**
     * Used only for non-owner history; owner searches are stored under History.APPLICATION.owner
     * instead.
     */
    val historyApplication: History.APPLICATION
    get() {
        return when (buyRent) {
            Property_Key.BuyRent.BUY -> History.APPLICATION.propertyBuy
            Property_Key.BuyRent.RENT -> History.APPLICATION.propertyRent
        }
    }

    override fun destroy() {
        super<NewServerRequestDelegate>.destroy()
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        this.running_lock = false
        scope.launch {
            // The empty "other_data" array is stripped from the redirect JSON before Gson parses
            // it into AppNavigation. A null redirect gives a null errorResponse.
            val errorResponse = redirectTo?.replace(",\"other_data\":[]", "")?.let { gson.fromJson(it, AppNavigation::class.java) }
            delegate?.didSvrReqFailWithError(errorCode, errorMsg, fatal, errorResponse, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "[didSvrReqSuccess] <Completed>")
        Log.i("propertyList", "requestData property list - done")
        Log.i("propertyList", "didSvrReqSuccess property list - start")

        // A reply without a data object leaves results null, which still yields an empty item list
        // and count "0" below.
        val nextPageData = jsonData.optJSONObject("data")
        // When "encrypt" is "1", the results arrive as a string that parseJsonObject4 decodes.
        // Otherwise they are a plain object. If decoding fails, the delegate gets an error and
        // processing ends.
        val results = if (nextPageData != null) {
            if (nextPageData.optString("encrypt") == "1") {
                try {
                    val resultsString = nextPageData.optString("results")
                    parseJsonObject4(resultsString)
                } catch (e: Exception) {
                    Log.i(logTag, e.message.toString())
                    ErrorReporter.getInstance().recordException(e)
                    this.running_lock = false
                    scope.launch {
                        delegate?.didSvrReqFailWithError(null, "Unable to decrypt result for propety list", true, null, null)
                    }
                    // processing ends without results
                    return
                }
            } else nextPageData.optJSONObject("results")
        } else null
        if (this.isRefresh) {
            val historyItems_ = historyItems
            // Non-owner searches go to buy or rent history and also set a skip-once flag, while
            // owner searches only go to owner history.
            if (!isOwner) {
                historyItems_?.also {
                    if (storeHistory) {
                        val paramsShow = results?.optString("params_show") ?: ""
                        if (paramsShow != "") {
                            val searchHistory = SearchHistory(it, historyApplication)
                            // requestData stored criteria as a MutableList, so this cast succeeds
                            // whenever criteria is non-null.
                            searchHistory.add(paramsShow, criteria as? MutableList<Pair<String, String>>)
                            Log.i(logTag, criteria?.buildQueryString() ?: "")
                            // Example: criteria containing (locations, oversea) stores true, and
                            // any other or missing locations value stores false. The preference
                            // key joins the buyRent and channel tags.
                            val skipOnceRequired = criteria?.firstOrNull { it.first == "locations" } ?. second == "oversea"
                            AppPreferences.putBoolean("property_previous_search_history_skip_once${buyRent.tag}${mobilePageChannel.tag}", skipOnceRequired)
                        } else {
                            // With no params_show nothing is recorded, and the flag is set to
                            // true.
                            AppPreferences.putBoolean("property_previous_search_history_skip_once${buyRent.tag}${mobilePageChannel.tag}", true)
                        }
                    }
                }
            } else {
                historyItems_?.also {
                    if (storeHistory) {
                        val paramsShow = results?.optString("params_show") ?: ""
                        if (paramsShow != "") {
                            val searchHistory = SearchHistory(it, History.APPLICATION.owner)
                            searchHistory.add(paramsShow, criteria as? MutableList<Pair<String, String>>)
                            Log.i(logTag, criteria?.buildQueryString() ?: "")
                        }
                    }
                }
            }
            // Overwritten on every first-page reply, and null when there are no results.
            AppPreferences.putString("params_search_str", results?.optString("params_search_str"))

            val estateDetail = results?.optJSONObject("estate_detail")
            // Without estate_detail, all four estate keys are blanked so that details from an
            // earlier search do not linger.
            if (estateDetail == null) {
                AppPreferences.putString("searchEstateIntro", "")
                AppPreferences.putString("searchEstateName", "")
                AppPreferences.putString("searchEstateUrl", "")
                AppPreferences.putString("searchEstateWord", "")
            } else {
                results?.optJSONObject("estate_detail")?. let {
                    AppPreferences.putString("searchEstateIntro", it.optString("intro") ?: "")
                    AppPreferences.putString("searchEstateName", it.optString("estateName") ?: "")
                    AppPreferences.putString("searchEstateUrl", it.optString("estateUrl") ?: "")
                    AppPreferences.putString("searchEstateWord", it.optString("word") ?: "")
                }
            }
        }

        try {
            // Any exception from processing or Gson parsing is reported with the same message as a
            // decode failure.
            JsonResultProcessor().process(results)

            // Null results give a null string and so a null schema, which the defaults below
            // handle.
            val resultsSchema: Results? = gson.fromJson(results?.toString(), Results::class.java)

            // A missing paginator gives count "0" and next page "", which ends paging.
            val count = resultsSchema?.listingPaginator?.count ?: "0"
            val nextPage = resultsSchema?.listingPaginator?.next ?: ""
            // Kept for the next non-refresh requestData. For example, next "3" makes that call
            // send page=3.
            this.nextPage = nextPage
            this.createPosterBox = resultsSchema?.createPosterBox
            this.running_lock = false
            scope.launch {
                // Null items are dropped, and the third argument is always "0".
                delegate?.didRecieveDataUpdate( resultsSchema?.items?.filterNotNull() ?: arrayListOf(), count, "0")
            }
        } catch (e: Exception) {
            Log.i(logTag, e.message.toString())
            ErrorReporter.getInstance().recordException(e)
            this.running_lock = false
            scope.launch {
                delegate?.didSvrReqFailWithError(null, "Unable to decrypt result for propety list", true, null, null)
            }
            return
        }



    }


    override fun requestData(isRefresh: Boolean, criteria: List<Pair<String, String>>?, isStoreHistory: Boolean, historyDefaultsKey: List<HistoryItem>?) {
        this.isRefresh = isRefresh
        // Copied into a MutableList so that the casts in didSvrReqSuccess succeed.
        this.criteria = criteria?.toMutableList()
        this.storeHistory = isStoreHistory
        // If the list is not a MutableList at runtime, historyItems becomes null and no history is
        // saved.
        this.historyItems = historyDefaultsKey as? MutableList<HistoryItem>
        Log.i("propertyList", "requestData property list - start")
        val criteria_list = mutableListOf<Pair<String, String>>()
        val page = if (this.isRefresh) {
            "1"
        } else {
            Log.i(logTag, "this.nextPage ${nextPage}")
            // An empty token and the text "null" both mean there are no more pages. The delegate
            // then gets three nulls synchronously and nothing is sent.
            if (nextPage == "" || nextPage == "null") {
                this.running_lock = false
                delegate?.didRecieveDataUpdate(null, null, null)
                return
            }
            this.nextPage
        }
        // Owner mode picks between the self-contact and normal my-listing URLs, and other users
        // get the public search URL. A missing property or apiUrls object gives a null endpoint.
        val api_endpoint = if (this.isOwner) {
            if (this.isSelfContact) {
                AppConfig.getConfig().optJSONObject("property")?.optJSONObject("apiUrls")?.optString("mylisting_selfcontact_search")
            } else {
                AppConfig.getConfig().optJSONObject("property")?.optJSONObject("apiUrls")?.optString("mylisting_search")
            }
        } else {
            AppConfig.getConfig().optJSONObject("property")?.optJSONObject("apiUrls")?.optString("search")
        }

        Log.i(logTag, " Page ${page}")
        criteria_list.addAll(criteria ?: listOf())
        // Example: criteria [(type, a)] on a refresh becomes [(type, a), (page, 1)], which is
        // encoded as one query string under the single form field form_data.
        criteria_list.add(Pair("page", page))


        val form_data = Parameters.build {
            append("form_data", criteria_list.buildQueryString())
        }

        // Set just before sending, and cleared by the success and failure callbacks.
        this.running_lock = true
        dataRequester.sendRequest(context, api_endpoint, form_data, "")

    }

}
