/*
 * Loads and submits an auction event form by sending requests through RequestSender and receiving
 * the replies as its delegate. requestData and submitAuction share the requesting flag, so a call
 * made while another request is in flight is dropped, and both the success and the failure
 * callbacks clear it again. A success reply is unwrapped from data.results, decoded with
 * parseJsonObject4 when encrypt is "1", mapped to FormInfo with Gson, and routed by its tag to the
 * matching delegate method. Failures become didFailWithError calls, and every delegate call runs
 * inside scope.launch.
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
import auctiondata.FormInfo
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import app.search.AppNavigation
import org.json.JSONObject
import reporting.ErrorReporter

/**
 * use RequestManager to load form data from server
 */
class AuctionMangeFormDataModel(val context:Context, ): NewServerRequestDelegate {
    /**
     * The enum names are sent as request tags, and didSvrReqSuccess compares the returned tagName
     * against them to pick the delegate callback.
     */
    enum class TAG {
        FORM_DATA,
        FORM_SUBMIT
    }

    var tag:String = "AuctionMangeFormDM"
    var delegate: AuctionMangeFormDataModelDelegate? = null
    val requestManager = RequestSender() // to trigger the request / call-back from the RequestManager
    private val gson = Gson() // to convert JSONOBJECT to FormInfo
    /**
     * Set just before a request is sent and reset in each callback path, so at most one request
     * from this model is outstanding.
     */
    var requesting = false
    init {
        requestManager.setDelegate(this)
    }

    /**
     * start to request form data from server
     *
     */
    fun requestData(plan_id:String, auction_id:String) {
        // Overlapping calls are ignored, not queued.
        if (requesting) return
        requesting = true

        Log.i(tag, "[requestData]")

        // build url and request
        val lURLStr: String? = AppConfig.getConfigJson().optJSONObject("property")?.optJSONObject("apiUrls")?.optString("form_action")

        // All load inputs go in the query string and the body parameters stay empty.
        val queryString = "?action=load_auction_event_modal"
        val urlBuilder = StringBuilder("$lURLStr$queryString")
        // Empty ids are skipped: plan_id "12" with auction_id "" gives
        // "...?action=load_auction_event_modal&plan_id=12".
        plan_id.let {if(it.length > 0) urlBuilder.append("&plan_id=$it")}
        auction_id.let {if(it.length > 0) urlBuilder.append("&auction_id=$it")}
        val params = Parameters.build { }
        requestManager.sendRequest(context, urlBuilder.toString(), params, TAG.FORM_DATA.name)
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
        requesting = false
        // The redirect is parsed and the delegate called inside the coroutine.
        scope.launch {
            // Every "[]" becomes "{}", so a redirect sent as an empty JSON array is parsed by Gson
            // as an empty AppNavigation object.
            val redirectTo = redirectTo?.run {
                replace("[]", "{}")
            }
            val redirectToNav = redirectTo?.let {gson.fromJson(redirectTo, AppNavigation::class.java)}
            delegate?.didFailWithError(errorCode = errorCode, errorMsg = errorMsg, fatal = fatal, redirectTo = redirectToNav, dismissVCOnCancel = dismissVCOnCancel)
        }
    }

    /**
     * callback of request manager
     * decrypte data
     * make FormInfo from data with Gson
     * update delegate with FormInfo
     */
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        try {
            // Cleared first, so the flag is already reset if later parsing throws.
            requesting = false

            // try to decrpt data
            val decryptedData: JSONObject? = jsonData.optJSONObject("data")?.let {data ->
                if(data.optString("encrypt").equals("1")) {
                    // In encrypted replies, results is a string that parseJsonObject4 turns into
                    // an object. Otherwise results is read as an object, and a missing data yields
                    // null.
                    val dString = data.optString("results")
                    dString.parseJsonObject4()
                } else data.optJSONObject("results")
            } ?: null

            // Missing data reaches the delegate as a null FormInfo, not as an error. A tag
            // matching neither enum name calls nothing.
            scope.launch {
                if (tagName.equals(TAG.FORM_SUBMIT.name)) {
                    // Submit replies carry the form in results.data and the mode in results.mode.
                    // An absent mode is passed as "".
                    val data: FormInfo? = decryptedData?.run {  gson.fromJson(optJSONObject("data")?.toString(), FormInfo::class.java) } ?: null

                    delegate?.didSubmit(decryptedData?.optString("mode") ?: "", data)
                } else if (tagName.equals(TAG.FORM_DATA.name)) {
                    // Load replies map the whole results object to FormInfo.
                    val data: FormInfo? = decryptedData?.run {  gson.fromJson(toString(), FormInfo::class.java) } ?: null

                    delegate?.didRecieveDataUpdate(data)
                }
            }
        } catch (e: Exception) {
            requesting = false
            e.printStackTrace()
            // A parsing failure is reported and then surfaced as a fatal error with a fixed
            // message.
            val eReporter = ErrorReporter.getInstance()
            eReporter.report(e)
            scope.launch {
                delegate?.didFailWithError(errorCode = null, errorMsg = "Unable to decrypt result", fatal = true, redirectTo = null, dismissVCOnCancel = null)
            }
        }
    }
    fun submitAuction(data: List<Pair<String, String>>) {
        if (requesting) return

        requesting = true

        // build url and request
        val lURLStr: String? = AppConfig.getConfigJson().optJSONObject("property")?.optJSONObject("apiUrls")?.optString("form_action")

        // Submission sends the action and the serialized pairs as parameters on the bare
        // configured URL. form_data is left out when the list is empty.
        val params = Parameters.build {
            append("action", "submit_auction")
            if (data.size > 0) append("form_data", data.buildQueryString())
        }
        requestManager.sendRequest(context, lURLStr, params, TAG.FORM_SUBMIT.name)
    }
}
