/*
 * Sends valuation-form requests through a RequestSender and turns the JSON replies into Estate or
 * PropertyValue objects for a ValuationDetailDataModelDelegate. searchBuildingData and
 * submitValuation both post to the configured form_action URL, and each tags its request.
 * didSvrReqSuccess then picks the parser by the sender's currentTag. The requesting flag lets only
 * one request run at a time, and delegate callbacks are launched on the scope inherited from
 * NewServerRequestDelegate.
 */
package com.torsavio.hse28_2.property.model

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildEncodedQuery
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import app.estate.Estate
import io.ktor.http.Parameters
import io.ktor.http.ParametersBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import reporting.ErrorReporter
import property.detail.PropertyValue

class ValuationDetailDataModel(context: Context) : NewServerRequestDelegate {

    var delegate: ValuationDetailDataModelDelegate? = null

    /**
     * While this flag is set, new requests are refused. Every success and failure branch clears it
     * so that the next call can send.
     */
    var requesting = false
    var logTag = "ValuationDetailDataModel"

    val requestManager = RequestSender()
    private val gson: Gson by lazy { Gson() }
    var context: Context? = context

    // Initializer block that is executed once when the object is constructed
    init {
        // Registers this model to receive the sender's success and failure callbacks.
        this.requestManager.delegate = this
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
        // The guard is cleared before the delegate is told, so a retry from its callback is not
        // dropped.
        requesting = false
        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg = errorMsg, fatal = fatal, redirectTo = redirectTo, dismissVCOnCancel = dismissVCOnCancel)
        }
    }

    /**
     * These names match the tags passed to sendRequest and compared in didSvrReqSuccess.
     */
    enum class TAG(tag: String) {
        searchBuildingdata("searchBuildingdata"),
        valuation("valuation")
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "${this.requestManager.currentTag ?: ""}] <Completed>")
        try {
            // Results may come encrypted
            val data = jsonData.optJSONObject("data")
            var dataJSON: JSONObject? = null;
            if (data != null) {
                // When encrypt is "1", results holds a string that parseJsonObject4 turns into an
                // object. Otherwise results is read as an object directly.
                if (data.optString("encrypt") == "1") {
                    val dataEncryptString = data.optString("results")
                    dataJSON = parseJsonObject4(dataEncryptString)
                } else {
                    dataJSON = data.optJSONObject("results")
                }
            }
            // If data or results is missing, dataJSON stays null and its toString gives "null".
            // Gson parses that to null, and the null is passed to the delegate.
            val tmp = dataJSON.toString()
            Log.i(logTag, "tmp -  $tmp")
            scope.launch {
                // The branch depends on the sender's currentTag, not on the tagName argument,
                // which is forwarded only in failure calls.
                if (this@ValuationDetailDataModel.requestManager.currentTag == "searchBuildingdata") {
                    requesting = false
                    val estate: Estate? = gson.fromJson(dataJSON.toString(), Estate::class.java)
                    delegate?.didSearchBuildingdata(estate)
                } else if (this@ValuationDetailDataModel.requestManager.currentTag == "valuation") {
                    requesting = false
                    val valuationResult: PropertyValue? =
                        gson.fromJson(dataJSON.toString(), PropertyValue::class.java)
                    delegate?.didValuation(valuationResult)
                } else {

                    // Any other tag is reported as a fatal failure.
                    requesting = false
                    delegate?.didFailWithError(
                        errorCode = null,
                        errorMsg = "Unable action for trans news",
                        fatal = true,
                        redirectTo = null,
                        dismissVCOnCancel = null,
                        tag = tagName
                    )
                }
            }
        } catch (e: Exception) {
            // This catch covers exceptions thrown while the results are extracted or decrypted.
            // The Gson parsing runs later inside the launched coroutine, outside this try.
            Log.i(logTag, "${e.message}")
            ErrorReporter.getInstance().recordException(e)
            requesting = false
            scope.launch {
                delegate?.didFailWithError(
                    errorCode = null,
                    errorMsg = "Unable to decrypt result for estate",
                    fatal = true,
                    redirectTo = null,
                    dismissVCOnCancel = null,
                    tag = tagName
                )
            }
        }
    }

    override val scope: CoroutineScope
        get() = super<NewServerRequestDelegate>.scope

    fun searchBuildingData(
        catId: String,
        stateID: String? = null,
        blockNo: String? = null,
        floor: String? = null
    ) {
        // A call made while a request is pending is dropped without any callback.
        if (!requesting) {
            requesting = true
            // The URL is read from the config at valuation.apiUrls.form_action.
            var form_action =
                AppConfig.getConfigJson().optJSONObject("valuation")?.optJSONObject("apiUrls")
                    ?.optString("form_action")
            var paramsBuilder = ParametersBuilder()
            paramsBuilder.append("action", "search_buildingdata")
            paramsBuilder.append("cat_id", catId)
            // Optional filters are added only when given, so the server sees just the keys
            // supplied.
            stateID?.let { paramsBuilder.append("state_no", it) }
            blockNo?.let { paramsBuilder.append("block_no", it) }
            floor?.let { paramsBuilder.append("floor", it) }
            var params: Parameters = paramsBuilder.build()
            requestManager.sendRequest(this.context, form_action, params, "searchBuildingdata")
        }
    }

    fun submitValuation(data: List<Pair<String, String>>) {
        if (!requesting) {
            requesting = true
            var form_action =
                AppConfig.getConfigJson().optJSONObject("valuation")?.optJSONObject("apiUrls")
                    ?.optString("form_action")
            var paramsBuilder = ParametersBuilder()
            paramsBuilder.append("action", "valuation")
            // All form pairs travel as one encoded string under form_data.
            paramsBuilder.append("form_data", buildEncodedQuery(data))
            var params: Parameters = paramsBuilder.build()
            requestManager.sendRequest(this.context, form_action, params, "valuation")
        }
    }

    enum class SEARCHTYPE {
        STATE,
        BLOCK,
        FLOOR,
        UNIT
    }
}
