/*
 * Fetches a paged list of mortgage bank offers and hands the parsed items, total count and menu to
 * a delegate. requestData stores the request arguments, picks the page, encodes the parameters and
 * sends them through RequestSender. Because init registers this object as the sender's delegate,
 * the reply comes back to didSvrReqSuccess or didSvrReqFailWithError. The success handler reads
 * data.results, decrypting it first when encrypt is "1", updates nextPage for the next call, and
 * reports on scope. running_lock is set just before a request is sent and cleared on each exit
 * path shown here.
 */
package com.torsavio.hse28_2.Mortgage.Model

import android.content.Context
import android.util.Log

import reporting.ErrorReporter
import processing.JsonResultProcessor
import app.listing2.ListRequestState
import app.menu.Menu
import app.plan2.Item
import app.search.AppNavigation

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender

import io.ktor.http.ParametersBuilder

import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

import prefs.AppPreferences

class MortgageDataModel(context: Context): ListRequestState(), NewServerRequestDelegate {

    /**
     * Log tag for every message written by this model.
     */
    var tag = "MortgageBankOffersListDM"

    private val gson = Gson()
    private var isRefresh = true
    private var criteria : List<Pair<String, String>>? = null
    private var isStoreHistory : Boolean = false
    private var historyItems : List<HistoryItem>? = null
    /**
     * Its replies arrive in this object's didSvrReq callbacks once init has run.
     */
    var requestService = RequestSender()
    
    private var context: Context? = null

    init {
        this.context = context
        // Without this registration no reply or failure would reach this model.
        requestService.setDelegate(this)
    }

    override fun destroy() {
        super.destroy()
    }

    /**
     * Unlocks first so a new request can start, then forwards the error to the delegate on scope.
     */
    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        running_lock = false
        scope.launch {
            var navigation : AppNavigation? = null
            if (redirectTo != null) {
                // Empty arrays become empty objects before parsing
                val maskedStr = redirectTo.replace("[]", "{}")
                if (maskedStr != null) {
                    // navigation stays null when redirectTo is null, and the delegate receives
                    // that null.
                    navigation = gson.fromJson(maskedStr, AppNavigation::class.java)
                }
            }
            delegate?.didSvrReqFailWithError(errorCode, errorMsg, fatal, navigation, dismissVCOnCancel)
        }
    }

    /**
     * When data is absent, estateJson and menuObj stay null, so the delegate still gets an empty
     * item list, a count of "" and a null menu.
     */
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(tag, "[didSvrReqSuccess] <Completed>")

        val menuStr: String?
        var grantTotalCount = ""
        var menu: Menu? = null
        var items: List<Item> = ArrayList()

        val data = jsonData.optJSONObject("data")
        var menuObj : JSONObject? = null
        var estateJson : JSONArray? = null

        if(data != null){
            if (data?.optString("encrypt") == "1") {
                try {
                    val jsonStr = data?.optString("results")
                    // The encrypted reply keeps its results as a string, which is decrypted into
                    // the object that the plain branch reads directly.
                    val results = AppUtils.decryptJSONObject(
                        jsonStr!!
                    )

                    val page = results?.optJSONObject("ListingPaginator")
                    if (page != null) {
                        // optString gives "" for a missing key, so a last page leaves nextPage as
                        // "" and stops later non-refresh requests in requestData.
                        page.optString("next")?.let { nextPage = it }
                    }

                    val countObj = results?.optJSONObject("ListingPaginator")
                    if (countObj != null) {
                        countObj.optString("count")?.let { grantTotalCount = it }
                    }

                    val reminderTemp = results?.optString("reminderStr")
                    if (reminderTemp != null) {
                        Log.i(tag, "reminderStr -  $reminderTemp")
                        // The reminder text is kept in preferences under the key reminderStr.
                        AppPreferences.putString("reminderStr", reminderTemp)
                    }

                    estateJson = results?.optJSONArray("Items")
                    menuObj = results?.optJSONObject("menu")
                } catch (e: Exception) {
                    // On a decrypt failure, only the failure is reported and the reply is not
                    // processed further.
                    Log.i(tag, e.message.toString())
                    ErrorReporter.getInstance().recordException(e)
                    running_lock = false
                    scope.launch {
                        delegate?.didSvrReqFailWithError(
                            null,
                            "Unable to decrypt result for estate",
                            true,
                            null,
                            null
                        )
                    }
                    return
                }
            } else {
                // The unencrypted branch reads the same paginator, reminder, items and menu fields
                // straight from data.results.
                val page = data?.optJSONObject("results")?.optJSONObject("ListingPaginator")
                if (page != null) {
                    page.optString("next")?.let { nextPage = it }
                }
                val countObj = data?.optJSONObject("results")?.optJSONObject("ListingPaginator")
                if (countObj != null) {
                    countObj.optString("count")?.let { grantTotalCount = it }
                }
                val reminderTemp = data?.optJSONObject("results")?.optString("reminderStr")
                if (reminderTemp != null) {
                    Log.i(tag, "reminderStr -  $reminderTemp")
                    AppPreferences.putString("reminderStr", reminderTemp)
                }
                estateJson = data?.optJSONObject("results")?.optJSONArray("Items")
                menuObj = data?.optJSONObject("results")?.optJSONObject("menu")
            }
        }

        JsonResultProcessor().processArray(
            estateJson
        )

        // A null or empty array skips Gson mapping, so items stays the empty list created above.
        if ((estateJson?.length() ?: 0) > 0) {
            items = gson.fromJson(estateJson?.toString(), object : TypeToken<List<Item>>() {}.type)
        }

        JsonResultProcessor().processObject(
            menuObj
        )

        menuStr = menuObj?.toString()
        // Gson returns null for a null string, so a missing menu object yields a null menu.
        menu = gson.fromJson(menuStr, Menu::class.java)

        // The lock is released before the delegate is notified, so the delegate can start the next
        // request.
        running_lock = false
        scope.launch {
            delegate?.didRecieveDataUpdateWithOther(items, grantTotalCount, menu)
        }
    }

    override fun requestData(isRefresh: Boolean, criteria: List<Pair<String, String>>?, isStoreHistory: Boolean, historyDefaultsKey: List<HistoryItem>?) {
        this.isRefresh = isRefresh
        this.criteria = criteria
        this.isStoreHistory = isStoreHistory
        this.historyItems = historyDefaultsKey

        val params = mutableListOf<Pair<String, String>>()
        // Page choice, for example: a refresh sends "1". Otherwise a nextPage of "3" sends "3",
        // while "" or "null" ends paging without a request.
        val p = if (isRefresh) "1" else {
            Log.i(tag, "this.nextPage " + this.nextPage)
            if (this.nextPage == "" || this.nextPage == "null") {
                running_lock = false

                // This call goes to the delegate directly, not through scope.
                delegate?.didRecieveDataUpdate(null, null, null)

                return
            }
            nextPage
        }
        // The URL comes from settings at mortgage.apiUrls.mortgage_bank.
        val urlStr = AppConfig.getSettings()?.optJSONObject("mortgage")?.optJSONObject("apiUrls")?.optString("mortgage_bank")
        Log.i(tag, " Page " + p)
        params.addAll(criteria ?: emptyList())
        // Criteria come first and page last. The whole list is then encoded into the single
        // form_data value.
        params.add(Pair("page", p))

        val paramString = ParametersBuilder()
            .apply {
                append("form_data", AppUtils.encodeFormData(params))
            }
            .build()
        Log.i(tag, "params: ${paramString["page"]}")


        // The lock is set before sending and cleared by whichever callback handles the reply.
        running_lock = true
        requestService.request(context, urlStr, paramString, "")
    }

}
