/*
 * Fetches pages of cash-coupon transfer contacts from a configured server endpoint and hands the
 * parsed results to a delegate. requestData builds a form from the caller's criteria plus a page
 * number, sets running_lock and posts it through a RequestSender that has this object registered
 * as its delegate. didSvrReqSuccess reads the paginator's next page and count, turns
 * Return_Contacts into Contacts and gathers extra result fields into a string map. Both server
 * callbacks clear running_lock and notify the delegate inside scope.launch. nextPage,
 * running_lock, scope and delegate are inherited from ListRequestState.
 */
package com.torsavio.hse28_2.member.cashcoupon.model

import android.content.Context
import android.util.Log
import app.listing2.ListRequestState
import app.search.AppNavigation
import reporting.ErrorReporter
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonArray
import com.torsavio.hse28_2.member.cashcoupon.model.contact.Contacts
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import processing.JsonResultProcessor
import org.json.JSONArray
import org.json.JSONObject

class CashCouponTransferDataModel(context: Context) : ListRequestState(),
    NewServerRequestDelegate {

    enum class TAG {
        RequestData,
        RequestDetail,
    }

    var logTag: String = "CashCouponTransferDataModel"

    var criteria: List<Pair<String, String>>? = null
    var serverRequest: RequestSender = RequestSender()
    private val gson = Gson()
    var isRefresh: Boolean = true

    var context: Context? = null

    init {
        this.context = context
        // Registering this object lets server responses reach the two callback overrides below.
        this.serverRequest.setDelegate(this)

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
        // The lock is cleared before the delegate is notified, so a new request can start from the
        // failure callback.
        running_lock = false
        scope.launch {
            // Every "[]" in the redirect text becomes "{}" before Gson maps it to AppNavigation,
            // so a bare "[]" parses as an empty object. A null redirectTo passes null on to the
            // delegate.
            val redirect = redirectTo?.replace("[]", "{}")?.let {
                gson.fromJson(it, AppNavigation::class.java)
            }
            delegate?.didSvrReqFailWithError(
                errorCode,
                errorMsg,
                fatal,
                redirect,
                dismissVCOnCancel,
            )
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        this.run {
            Log.i(logTag, "[didSvrReqSuccess] <Completed>")

            jsonData?.optJSONObject("data")?.optJSONObject("results")?.let { possibleNewNextPage ->
                possibleNewNextPage.optJSONObject("ListingPaginator")?.let {
                    // optString gives "" for a missing key and "null" for a JSON null. requestData
                    // treats both values as meaning there is no further page.
                    nextPage = it.optString("next") ?: nextPage
                }
            }

            // The count stays "" when the paginator or its count is absent.
            var grantTotalCount: String = "";

            jsonData?.optJSONObject("data")?.optJSONObject("results")?.let { possibleNewNextPage ->
                possibleNewNextPage.optJSONObject("ListingPaginator")?.let { possibleNewCount ->
                    possibleNewCount?.optString("count")?.let {
                        grantTotalCount = it
                    }
                }
            }

            var dataArray: JSONArray? = null;

            var contacts: Contacts? = null;

            // When encrypt is "1", Return_Contacts arrives as a string and goes through
            // parseJsonArray. Any other value reads it directly as a JSON array, which is null if
            // the key is absent.
            if (jsonData?.optJSONObject("data")?.optString("encrypt") == "1") {
                try {
                    dataArray =
                        jsonData?.optJSONObject("data")?.optJSONObject("results")?.optString("Return_Contacts")
                            ?.parseJsonArray()
                } catch (e: Exception) {
                    Log.i(logTag, e.message.toString())
                    ErrorReporter.getInstance().recordException(e)
                    // On a parse failure the failure is reported and processing ends, so the
                    // delegate gets no data update with null contacts.
                    running_lock = false
                    scope.launch {
                        delegate?.didSvrReqFailWithError(
                            null,
                            "Unable to decrypt result for CashCouponDataModel",
                            true, null, null
                        )
                    }
                    return
                }
            } else {
                dataArray =
                    jsonData?.optJSONObject("data")?.optJSONObject("results")
                        ?.optJSONArray("Return_Contacts")
            }

            val jsonResParser = JsonResultProcessor()

            jsonResParser.process(dataArray)

            // A missing or empty array leaves contacts null, and the delegate still receives the
            // count and the extra fields.
            if ((dataArray?.length() ?: 0) > 0) {
                contacts = gson.fromJson(dataArray?.toString(), Contacts::class.java)
            }

            // Result keys are renamed for the delegate: cashCouponTotal becomes "note" and
            // cashCouponExample_str becomes "usage_ratio_reminder". optString never returns null,
            // so these string keys are always present whenever results exists. searchItems is
            // added only when it is an array.
            var otherData = mutableMapOf<String, String>()

            jsonData?.optJSONObject("data")?.optJSONObject("results")
                ?.optJSONArray("searchItems")?.let {
                    otherData.put(
                        "searchItems",
                        it.toString()
                    )
                }

            jsonData?.optJSONObject("data")?.optJSONObject("results")
                ?.optString("cashCouponTotal")?.let {
                    otherData.put(
                        "note",
                        it
                    )
                }

            jsonData?.optJSONObject("data")?.optJSONObject("results")
                ?.optString("cashCouponExample_str")?.let {
                    otherData.put(
                        "usage_ratio_reminder",
                        it
                    )
                }

            jsonData?.optJSONObject("data")?.optJSONObject("results")
                ?.optString("cashCouponSelectedItems")?.let {
                    otherData.put(
                        "cashCouponSelectedItems",
                        it
                    )
                }
            running_lock = false
            scope.launch {
                delegate?.didRecieveDataUpdateWithNote(
                    contacts,
                    grantTotalCount,
                    otherData,
                )
            }
        }
    }


    override fun requestData(
        isRefresh: Boolean,
        criteria: List<Pair<String, String>>?,
        isStoreHistory: Boolean,
        historyDefaultsKey: List<HistoryItem>?,
    ) {
        val criteria = criteria

        this.isRefresh = isRefresh
        this.criteria = criteria

        val searchCriteria = mutableListOf<Pair<String, String>>()

        // A refresh always asks for page "1". Otherwise the nextPage saved by the last successful
        // response is used.
        var page = when {
            isRefresh -> "1";
            else -> {
                Log.i(logTag, "this.nextPage ${this.nextPage}");
                // With no next page, no request is sent. The delegate is told directly with three
                // nulls, not through scope.launch.
                if (this.nextPage == "" || this.nextPage == "null") {
                    running_lock = false;
                    delegate?.didRecieveDataUpdate(
                        null, null, null
                    );
                    return;
                }
                this.nextPage
            }
        }

        // The endpoint comes from the member apiUrls section of the current settings. If a level
        // is missing, urlEndPoint is null or "".
        val urlEndPoint =
            AppConfig.currentSettings()?.optJSONObject("member")?.optJSONObject("apiUrls")
                ?.optString("cashcoupon_transfer_action")

        Log.i(logTag, " Page $page");

        searchCriteria.addAll(criteria ?: emptyList())
        // Page goes after the caller's criteria. For example, [("q","a")] on page "2" becomes
        // [("q","a"),("page","2")], which is then serialised into the single "form" field.
        searchCriteria.add(Pair("page", page))

        // Create the submit form
        var params = Parameters.build {
            append("action", "search_agent")
            append("form", buildQueryString(searchCriteria))
        }

        Log.i(logTag, "params: ${params["page"]}");

        // The lock stays set until one of the two callbacks clears it.
        this.running_lock = true

        // The tag is empty, and didSvrReqSuccess does not read tagName.
        this.serverRequest.postForm(
            context,
            urlEndPoint,
            params,
            "",
        )
    }
}
