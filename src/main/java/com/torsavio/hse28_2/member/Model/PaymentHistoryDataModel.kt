/*
 * Loads a paged payment history list from a member API path in the app config and hands each page
 * to the list delegate. requestData builds form data from the caller's criteria plus a page
 * number, sets running_lock and sends it through the shared request object under the
 * GetInvoiceDetails tag. The request object answers through didSvrReqSuccess or
 * didSvrReqFailWithError, and both do their work on the main dispatcher. The success path unwraps
 * data.results, maps it to a PaymentHistory with Gson, stores nextPage and clears running_lock
 * before it notifies the delegate. The nextPage stored from one reply decides whether the next
 * non-refresh call sends anything.
 */
package com.torsavio.hse28_2.member.Model

import android.content.Context
import android.util.Log
import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.HistoryItem
import com.torsavio.hse28_2.basic.controller.List.Base_DataModelDelegate
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import com.torsavio.hse28_2.basic.model.ServerRequestDelegate
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.jsonValueAsString
import com.torsavio.hse28_2.basic.model.parseJsonArray2
import com.torsavio.hse28_2.basic.model.parseJsonObject3
import app.billing.PaymentHistory
import app.listing2.ListRequestState
import app.search.AppNavigation
import io.ktor.http.Parameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PaymentHistoryDataModel(context: Context) : ListRequestState(), ServerRequestDelegate {

    val CLASS_NAME = "PaymentHistoryDataModel"
    private val gson = Gson()
    /**
     * One request object serves every call, and the tag it reports back in the callbacks selects
     * how a reply is handled.
     */
    private var serverRequest: ServerRequest = ServerRequest()
    private var context : Context?
    private var isRefreshing : Boolean = true
    /**
     * Replaced on each requestData call, even by null; its pairs go ahead of page and fields in
     * the form data.
     */
    private var criteria: List<Pair<String, String>>? = null
    /** Whether the last page answered had unpaid items (the reply's unpaiditem), kept as the list state's unpaidItem. */
    var isUnpaidItem: Boolean
        get() = unpaidItem
        @JvmName("setIsUnpaidItem") set(value) { unpaidItem = value }

    /**
     * running_lock is released straight away. The delegate always receives fatal as true, whatever
     * flag came in.
     */
    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        running_lock = false
        Log.i("didSvrReqFailWithError", errorMsg)
        CoroutineScope(Dispatchers.Main).launch {

            // Every "[]" in redirectTo becomes "{}", so an empty array value parses as an empty
            // object for AppNavigation. A null redirectTo gives a null deep link.
            val deeplink = redirectTo?.replace("[]", "{}")?.let { gson.fromJson(it, AppNavigation::class.java) }

            delegate?.didSvrReqFailWithError(
                errorCode, errorMsg, true, deeplink, dismissVCOnCancel)

        }
    }

    override fun didSvrReqSuccess(jsonData: JsonObject) {
        Log.i(CLASS_NAME, "didSvrReqSuccess - Done")
        CoroutineScope(Dispatchers.Main).launch {
            // Ends up null when data or results is missing, or when results is neither an array
            // nor an object.
            val json_data: Any?
                json_data = jsonData.obj("data")?.let { dataObject ->
                    if (jsonData.jsonValueAsString("encrypt") == "1") {
                        // raw json/jsonnecoded 2 layer
                        try {
                            // With encrypt "1", results is read back as text through
                            // jsonValueAsString and parsed again. parseJsonArray2 or
                            // parseJsonObject3 is chosen by its current type.
                            val isJsonArray = dataObject.get("results") is JsonArray<*>
                            val isJsonObject = dataObject.get("results") is JsonObject
                            val json_results =
                                if (isJsonArray) {
                                    dataObject.jsonValueAsString("results")?.parseJsonArray2()
                                } else if (isJsonObject) {
                                    dataObject.jsonValueAsString("results")?.parseJsonObject3()
                                } else {
                                    null
                                }
                            json_results
                        } catch (ex: Exception) {
                            Log.e(CLASS_NAME, ex.message.toString())
                            // On a decode failure the lock is released and the delegate told, and
                            // processing ends here, so the tag branch below does not run.
                            running_lock = false
                            delegate?.didSvrReqFailWithError(
                                errorCode = null,
                                errorMsg = "Unable to decrypt result for Search ${serverRequest.getTag()}",
                                true, null, null)
                            return@launch
                        }
                    } else {
                        val isJsonArray = dataObject.get("results") is JsonArray<*>
                        val isJsonObject = dataObject.get("results") is JsonObject


                        if (isJsonArray) {
                            Log.i(CLASS_NAME, "results is JsonArray")
                            dataObject.array<Any>("results")
                        } else if (isJsonObject) {
                            Log.i(CLASS_NAME, "results is JsonObject")
                            dataObject.obj("results")
                        } else {
                            null
                        }
                    }
                }

            // Only the GetInvoiceDetails tag is handled. Any other tag releases the lock and
            // reports a fatal error.
            when (serverRequest.getTag()) {
                TAG.GetInvoiceDetails.name ->  {
                    // An array or an object in results is serialized again and read by Gson into
                    // one PaymentHistory. If results is neither, f stays null.
                    val f = (json_data as? JsonArray<*>)?.let { array ->
                        array.toJsonString().let{
                            gson.fromJson(it, PaymentHistory::class.java)
                        }
                    } ?: (json_data as? JsonObject)?.let{ obj ->
                        obj.toJsonString().let{
                            gson.fromJson(it, PaymentHistory::class.java)
                        }
                    }
                    // A next of 0 is stored as "", and a missing paginator or next is stored as
                    // the text "null". For example, next 3 gives "3". requestData treats both ""
                    // and "null" as the end of the list.
                    nextPage = if (f?.listingPaginator?.next.toString() == "0") "" else f?.listingPaginator?.next.toString()
                    f?.unpaiditem?.let { isUnpaidItem = it }
                    running_lock = false
                    // When f or its paginator is null, count and totalPage also arrive as the text
                    // "null".
                    delegate?.didRecieveDataUpdate(f?.items, f?.listingPaginator?.count.toString(),f?.listingPaginator?.totalPage.toString())
                }
                else -> {
                    running_lock = false
                    delegate?.didSvrReqFailWithError(errorCode = null, errorMsg = "Unable action for invoice detail", true, null, null)
                }
            }
        }
    }

    /**
     * A refresh always asks for page 1. Otherwise nextPage is used, and if it is "" or "null" no
     * request is sent and the delegate gets three nulls.
     */
    override fun requestData(isRefresh: Boolean, criteria: List<Pair<String, String>>?, isStoreHistory: Boolean, historyDefaultsKey: List<HistoryItem>?) {
        isRefreshing = isRefresh
        this.criteria = criteria
        val page = if (isRefresh) { "1" } else {
            Log.i(CLASS_NAME, "[$CLASS_NAME] this.nextPage ${this.nextPage}")
            if(this.nextPage.equals("")|| this.nextPage.equals("null")){
                running_lock = false
                delegate?.didRecieveDataUpdate(null,null,null)
                return
            }
            this.nextPage
        }

        // Read from member.apiUrls.payment_history. This is null when member or apiUrls is absent
        // and an empty string when only payment_history is absent.
        val accountinfoApiPath = AppConfig.getConfigJson().optJSONObject("member")?.optJSONObject("apiUrls")?.optString("payment_history")
        val data = mutableListOf<Pair<String, String>>()
        this.criteria?.let{ data.addAll(it)}
        data.add(Pair("page", page))
        data.add(Pair("fields","id"))

        // Every pair is packed into a single query string sent as the one field form_data.
        val params = Parameters.build {
            append("form_data", data.buildQueryString() )
        }
        Log.i(CLASS_NAME, "params: $nextPage")
        // Set just before sending; each callback path clears it again.
        running_lock = true
        serverRequest.request(
            context = context,
            urlPath = accountinfoApiPath,
            requestBody = params,
            tag = TAG.GetInvoiceDetails.name,)
    }
    enum class TAG{
        GetInvoiceDetails
    }
    /**
     * Registering this object as the request's delegate is what routes replies back to
     * didSvrReqSuccess and didSvrReqFailWithError.
     */
    init {
        this.context = context
        println("ServiceApartmentListDM init")
        serverRequest.setDelegate(this)
        serverRequest.setDelegate(this)
    }
}
