/*
 * Fetches mortgage calculator data and calculation results from URLs in the app config's
 * "mortgage" section and passes them to a delegate. The init block makes this object the
 * RequestSender's delegate, so each request sent through it returns here through didSvrReqSuccess
 * or didSvrReqFailWithError. The success path takes "results" from the response's "data" object,
 * decoding it first if needed, and then routes by tag. A webView result is passed on as a string,
 * while requestData and calculator results are parsed into a Mortgage with Gson. The loading flag
 * blocks new requests until a callback clears it.
 */
package com.torsavio.hse28_2.Mortgage.Model

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonObject2
import reporting.ErrorReporter
import io.ktor.http.ParametersBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mortgage.Mortgage
import org.json.JSONObject

class MortgageCalculatorDataModel(context:Context)  : NewServerRequestDelegate {
    var context: Context? = context
    var delegate: MortgageCalculatorDataModelDelegate? = null
    var loading :Boolean = false
    val logTag = "MortgageCalculatorDataModel"
    /**
     * The constructor argument is never read, so toString() gives the constant's name, for example
     * TAG.calculator gives "calculator", which matches the strings in didSvrReqSuccess.
     */
    enum class TAG(tag: String) {
        requestData("requestData"), calculator("calculator"), webView("webView")
    }
    var serverRequest: RequestSender = RequestSender()
    init {
        serverRequest!!.delegate = this
    }
    val gson = Gson()
    override fun destroy() {
        super.destroy()
    }
    enum class webViewType{
        mortgage_ratio,mortgage_bank,mortgage_qanda
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Cleared first so the caller can send a new request once it sees the error; the delegate
        // is then called on the main dispatcher.
        loading = false
        CoroutineScope(Dispatchers.Main)
            .launch {
                delegate?.didFailWithError(
                    errorCode,
                    errorMsg,
                    fatal,
                    redirectTo,
                    dismissVCOnCancel
                )
            }
    }

    override fun  didSvrReqSuccess(jsonData: JSONObject, tagName:String) {
        // Stays null when the response has no "data" object.
        var resultsAny: JSONObject? = null
        try {
            val data = jsonData.optJSONObject("data")
            if(data != null){
                // Results may arrive encrypted and then need decoding first
                val isEncrypt = data.optString("encrypt") == "1"
                if(isEncrypt) {
                    val results = data.optString("results")
                    // An encrypted payload arrives as a string, and parseJsonObject2's result is
                    // used as the results object.
                    resultsAny = parseJsonObject2(results)
                }else{
                    resultsAny = data.optJSONObject("results")
                }
            }
        } catch (jsonE: Exception) {
            Log.i(logTag, jsonE.message.toString())
            ErrorReporter.getInstance().recordException(jsonE)
            loading = false

            scope
                .launch {
                    delegate?.didFailWithError(
                        null,
                        "Unable to decrypt result for Search " + tagName,
                        true,
                        null,
                        null
                    )
                }
            return
        }
        // Skipped when the catch above runs. A null resultsAny then becomes the string "null". The
        // webView branch passes that on as is. Gson maps it to null, so the !! throws and the
        // failure branch reports it.
        scope
            .launch {
            // Matched against the TAG name sent with the request. Any other tag falls through,
            // leaving loading set and notifying nobody.
            when (tagName) {
                "webView" -> {
                    loading = false
                    // Receives the raw JSON text, not a parsed Mortgage.
                    delegate?.didRecieveQuestion(resultsAny.toString())
                }
                "requestData" -> {
                    try {
                        val jsonString = resultsAny.toString()
                        val Mortgage = gson.fromJson(
                            jsonString,
                            Mortgage::class.java
                        )!!
                        loading = false
                        delegate?.didRecieveDataUpdate(Mortgage)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        loading = false
                        delegate?.didFailWithError(
                            null,
                            "Unable to data result for Mortgage " + serverRequest.getCurrentTag(),
                            true,
                            null,
                            null
                        )
                    }
                }
                "calculator" -> {
                    try {
                        val jsonString = resultsAny.toString()
                        val Mortgage = gson.fromJson(
                            jsonString,
                            Mortgage::class.java
                        )!!

                        loading = false
                        delegate?.didRecieveDataUpdate(Mortgage)
                        Log.i(logTag, "results is JsonObject")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        loading = false
                        delegate?.didFailWithError(
                            null,
                            "Unable to data result for Mortgage " + serverRequest.getCurrentTag(),
                            true,
                            null,
                            null
                        )
                    }
                }
            }
        }
    }

    /**
     * Every input pair is folded into one "form_data" parameter, unlike requestData2, which sends
     * each pair separately. A call made while loading is true is dropped without notice.
     */
    fun requestCalculation(inputData:List<Pair<String,String>>){
        if (!loading) {
            loading = true
            Log.i(logTag, "[requestData]")

            val appConfig = AppConfig.getAppConfig()
            val hamburger = appConfig.optJSONObject("mortgage")
            // Null if the config lacks any of these keys; it is passed to sendRequest as is.
            val urlString = hamburger?.optJSONObject("apiUrls") ?.optString("mortgage_docalculate")
            val builder = ParametersBuilder()
            val form_data = buildQueryString(inputData)
            builder.append("form_data", form_data.toString())
            val urlParameters = builder.build()
            serverRequest?.sendRequest(context, urlString, urlParameters, TAG.calculator.toString())
        }

    }

    /**
     * A null criteria sends the request with no parameters. For example, [("a","1"),("b","2")]
     * becomes the two parameters a=1 and b=2.
     */
    fun requestData2(criteria:List<Pair<String,String>>? = null){
        if (!loading) {
            loading = true
            Log.i(logTag, "[requestData]")

            val appConfig = AppConfig.getAppConfig()
            val hamburger = appConfig.optJSONObject("mortgage")
            val urlString = hamburger?.optJSONObject("apiUrls") ?.optString("mortgage_calculator")
            val builder = ParametersBuilder()
            if (criteria != null) {
                for(filter in criteria){
                    builder.append(filter.first.toString(),filter.second.toString())
                }
            }
            val urlParameters = builder.build()
            serverRequest?.sendRequest(context, urlString, urlParameters, TAG.requestData.toString())
        }

    }
}
