/*
 * Fetches a chart from the EPI "action" URL in the app config and passes the decoded result to a
 * delegate. fetchChart sends through a RequestSender, which calls back into didSvrReqSuccess or
 * didSvrReqFailWithError. The requesting flag blocks new fetches until one of those callbacks
 * clears it. Delegate calls are made inside coroutines launched on scope.
 */
package com.torsavio.hse28_2.epi.model

import android.annotation.SuppressLint
import android.content.Context
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import com.torsavio.hse28_2.basic.model.showError
import app.detail.model.DetailChart
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import org.json.JSONObject

class EPIActionDataModel(@SuppressLint("StaticFieldLeak") val context: Context) : NewServerRequestDelegate {
    var delegate: EPIActionDataModelDelegate? = null
    /**
     * Set when a fetch is sent and cleared by either callback; while it is true, fetchChart
     * returns without sending, so that call is dropped rather than queued.
     */
    var requesting: Boolean = false
    var logTag: String = "EPIDataModel"
    enum class TAG {
        getChart
    }
    val serverRequest = RequestSender()
    init {
        serverRequest.setDelegate(this)
    }
    private val gson = Gson()
    fun fetchChart(criteria: MutableList<Pair<String, String>>?){
        if (!requesting){
            requesting = true
            val epimConfig = AppConfig.getConfig().optJSONObject("epi")
            val apiUrls = epimConfig?.optJSONObject("apiUrls")
            val urlString = apiUrls?.optString("action")
            // Params start with action=search_chart, then each criteria pair in list order; a null
            // list adds nothing, so [("district","1")] gives action=search_chart, district=1.
            val params = Parameters.build {
                append("action", "search_chart")
                criteria?.forEach { append(it.first, it.second)}
            }
            serverRequest.sendRequest(context, urlString, params, TAG.getChart.toString())
        }
    }
    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        // The flag is cleared before the delegate is told, so a retry started from
        // didFailWithError is not blocked.
        requesting = false
        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        try{
            var results: JSONObject? = null
            requesting = false
            val data = jsonData.optJSONObject("data")
            // If data is missing, or its unencrypted results is not an object, results stays null
            // and the delegate receives a null chart.
            data?.let {
                // "encrypt" == "1" means "results" holds an encrypted string instead of an object
                if (data.optString("encrypt") == "1"){
                    val one = data.optString("results")
                    results = parseJsonObject4(one)
                } else {
                    data.optJSONObject("results")?.let {
                        results = it
                    }
                }
            }
            scope.launch {
                // Dispatch compares serverRequest.currentTag, not tagName; any tag other than
                // getChart is reported to the delegate as a fatal failure.
                when (serverRequest.currentTag){
                    TAG.getChart.toString() -> {
                        val apiResponse = if (results != null) gson.fromJson(results?.toString(), DetailChart::class.java) else null
                        delegate?.didGetChart(apiResponse)
                    }
                    else -> {
                        delegate?.didFailWithError(null, "Unable action for EPI", true, null, null)
                    }

                }
            }
        }
        catch (e:Exception){
            // An exception thrown while reading or decoding the payload is shown through the
            // context, then reported to the delegate as a fatal error with no code.
            e.printStackTrace()
            context?.let { showError(it, e) }
            scope.launch {
                delegate?.didFailWithError(null, "Unable to decrypt result for EPI", true, null, null)
            }
        }
    }
}
