/*
 * Sends a property search request built from search criteria and turns the server's reply into a
 * list of SearchRender items and a total count for a delegate. requestPropertyList sets isLoading
 * and hands the request to a RequestSender. That sender calls back into didSvrReqSuccess or
 * didSvrReqFailWithError because the controller registers itself as its delegate in init. Both
 * callbacks clear isLoading and notify the delegate inside a coroutine launched on scope. For
 * non-owner searches, a successful reply also stores a search string in AppPreferences.
 */
package com.torsavio.hse28_2.property.model

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import com.torsavio.hse28_2.property.model.propertyListItem.resutls.Results
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import org.json.JSONObject
import prefs.AppPreferences
import processing.JsonResultProcessor
import reporting.ErrorReporter

/**
 * init copies the four constructor arguments into same-named mutable properties, so callers can
 * change them later; isOwner is read when each reply arrives, not when the request is sent.
 */
class PagingController(context: Context,
                       buyRent : Property_Key.BuyRent,
                       mobilePageChannel : Property_Key.MobilePageChannel,
                       isOwner : Boolean
) : NewServerRequestDelegate {

    private var tag : String = "PropertyOtherPlatformDM"
    private var requestClient = RequestSender()

    val gson = Gson()
    var context : Context? = null
    private var searchCriteria: MutableList<Pair<String, String>>? = null
    /**
     * True from the moment a request is sent until either callback finishes; nothing here checks
     * it before sending, so it only reports state to callers.
     */
    var isLoading : Boolean = false
    var buyRent : Property_Key.BuyRent
    var mobilePageChannel : Property_Key.MobilePageChannel
    var isOwner : Boolean
    /**
     * Receives every result and failure; while it is null, both callbacks still run but their
     * output goes nowhere.
     */
    var delegate : PropertyOtherPlatformDataModelDelegate? = null


    init {
        Log.i(tag, "PropertyDataModel init")
        this.context = context
        // Registers this controller for the sender's callbacks; this must happen before any
        // sendRequest so replies reach didSvrReqSuccess or didSvrReqFailWithError.
        this.requestClient.setDelegate(this)
        this.buyRent = buyRent
        this.mobilePageChannel = mobilePageChannel
        this.isOwner = isOwner
    }

    fun requestPropertyList( searchCriteria : List<Pair<String, String>>?){
        // Keeps a mutable copy of the criteria; a null argument stores null, and the request then
        // carries only the page entry.
        this.searchCriteria = searchCriteria?.toMutableList()
        Log.i("propertyList", "requestData property list - start")
        val reqUrl: String
        val params = ArrayList<Pair<String, String>>()

        val userInfo: JSONObject?
        userInfo = AppConfig.userInfo

        // The default URL applies only when userInfo or its apiUrls object is absent, because
        // optString returns an empty string, not null, for a missing search key.
        reqUrl = userInfo?.optJSONObject("apiUrls")?.optString("search") ?: "https://www.homesite.example/property/dosearch"

        params.addAll(searchCriteria ?: emptyList())
        // The page is always 1 and goes after the criteria, e.g. [(district, A)] becomes
        // [(district, A), (page, 1)] before buildQueryString encodes it into form_data.
        params.add("page" to "1")

        val parameters = Parameters.build {
            append("form_data", buildQueryString(params))
            append("load_source", "homesite")
        }

        isLoading = true
        // The empty last argument is the tag that comes back as tagName in didSvrReqSuccess, which
        // ignores it.
        requestClient.sendRequest(this.context, reqUrl, parameters, "")
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?,
    ) {
        // The failure details are dropped: the delegate gets the same call as a search with no
        // hits, an empty list with both counts "0".
        isLoading = false
        scope.launch {
            delegate?.didRecieveOtherPlatformDataUpdate(ArrayList<SearchRender>(), "0", "0")
        }
    }


    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(tag, "[didSvrReqSuccess] <Completed>")
        Log.i("propertyList", "requestData property list - done")
        Log.i("propertyList", "didSvrReqSuccess property list - start")
        var resultsObj: JSONObject? = null
        var dataObj: JSONObject?
        var searchResultsObj: JSONObject?

        var results: Results?


        var grantTotalCount: String = ""

        when {
            // When data.encrypt is "1", data.results is a string that parseJsonObject4 turns into
            // the results object; otherwise data.results is read directly as an object.
            jsonData.optJSONObject("data")?.optString("encrypt") == "1" -> {
                try {
                    val decryptedJsonStr = jsonData.optJSONObject("data")?.optString("results")
                    // A missing results string makes the !! throw, and that lands in the catch
                    // like any parse error.
                    resultsObj = parseJsonObject4(decryptedJsonStr!!)
                } catch (e: Exception) {
                    Log.i(tag, e.message.toString())
                    ErrorReporter.getInstance().recordError(e)
                    isLoading = false
                    scope.launch {
                        // After this failure report the method returns, so the delegate does not
                        // also get an empty update.
                        delegate?.didSvrReqOtherPlatformFailWithError(null, "Unable to decrypt result for propety list", true, null, null)
                    }
                    return
                }
            }
            else -> {
                // A missing data or results key leaves resultsObj null, which later yields an
                // empty list and a count of "0".
                resultsObj = jsonData.optJSONObject("data")?.optJSONObject("results")
            }
        }




        // optString gives "" for an absent key, so a missing params_search_str counts as empty.
        // For example, "" with params_show "X" stores "X", and both empty stores "", overwriting
        // any earlier value; a null resultsObj stores nothing.
        if (!this.isOwner){
            // Cache the cross-platform search string, falling back to params_show when it is empty
            dataObj = jsonData.optJSONObject("data")
            if(dataObj != null){
                searchResultsObj = resultsObj
                if(searchResultsObj != null){
                    var paramsSearchStr = searchResultsObj.optString("params_search_str")
                    if (paramsSearchStr != null) {
                        if (paramsSearchStr.length > 0) {
                            AppPreferences.putString("cross_params_search_str", paramsSearchStr)
                        } else {
                            dataObj = jsonData.optJSONObject("data")
                            if(dataObj != null){
                                searchResultsObj = resultsObj
                                if(searchResultsObj != null){
                                    paramsSearchStr = searchResultsObj.optString("params_show")
                                    if (paramsSearchStr != null) {
                                        if (paramsSearchStr.length > 0) {
                                            AppPreferences.putString("cross_params_search_str", paramsSearchStr)
                                        } else {
                                            AppPreferences.putString("cross_params_search_str", "")
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }

        // Runs on the same resultsObj that Gson reads next, before that parsing.
        JsonResultProcessor().process(resultsObj)
        // Gson returns null for a null string, so a null resultsObj gives null results; the count
        // then falls back to "0" and the items to an empty list.
        results = gson.fromJson<Results>(resultsObj?.toString(), Results::class.java)
        grantTotalCount = results?.listingPaginator?.count ?: "0"

        // Cleared before the delegate is notified, because the notification runs later inside the
        // launched coroutine.
        isLoading = false

        scope.launch {
            delegate?.didRecieveOtherPlatformDataUpdate(results?.items ?: ArrayList<SearchRender>(), grantTotalCount, "0")
        }
    }

}
