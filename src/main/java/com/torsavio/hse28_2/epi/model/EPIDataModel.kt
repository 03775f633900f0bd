/*
 * Loads EPI detail data from the URL under "epi.apiUrls.url" in the app config and reports the
 * result to a delegate. requestData sends a request with no parameters through a RequestSender,
 * which calls back into didSvrReqSuccess or didSvrReqFailWithError. The requesting flag stays set
 * between sending and a callback, so a call made in that time sends nothing. When the response is
 * marked as encrypted it is decoded with parseJsonObject4, then Gson maps it to EpiDetail or
 * DetailChart based on the sender's current tag.
 */
package com.torsavio.hse28_2.epi.model

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import com.torsavio.hse28_2.basic.model.showError
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import app.detail.model.DetailChart
import app.detail.model.EpiDetail
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import org.json.JSONObject

class EPIDataModel(@SuppressLint("StaticFieldLeak") val context: Context) : NewServerRequestDelegate {
    var delegate: EPIDataModelDelegate? = null
    /**
     * Only the callbacks reset this flag; if neither ever runs, later calls to requestData send
     * nothing.
     */
    var requesting: Boolean = false
    var logTag: String = "EPIDataModel"
    enum class TAG {
        epi,getChart
    }
    val serverRequest = RequestSender()
    init {
        serverRequest.setDelegate(this)
    }
    private val gson = Gson()

    fun requestData(transactionType: Property_Key.BuyRent = Property_Key.BuyRent.BUY) {
        if (!requesting){
            requesting = true
            Log.i(logTag, "[requestData]")
            val epimConfig = AppConfig.getConfig().optJSONObject("epi")
            val apiUrls = epimConfig?.optJSONObject("apiUrls")
            val urlString = apiUrls?.optString("url")
            val params = Parameters.build {
            }
            // The request is tagged epi, so a successful reply is decoded as EpiDetail.
            serverRequest.sendRequest(context, urlString, params, TAG.epi.toString())
        }
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        // Cleared first so a retry started from the delegate's failure handler is not blocked.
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
            // If data is missing, or results is not an object when unencrypted, results stays null
            // and the matching delegate method receives null.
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
                // The tag is read from serverRequest.currentTag, not from tagName; epi gives
                // EpiDetail, getChart gives DetailChart, and any other tag is a fatal failure.
                when (serverRequest.currentTag){
                    TAG.epi.toString() -> {
                        val apiResponse = if (results != null) gson.fromJson(results?.toString(), EpiDetail::class.java) else null
                        delegate?.didRecieveDataUpdate(apiResponse)
                    }
                    TAG.getChart.toString() -> {
                        val getChartRes = if (results != null) gson.fromJson(results?.toString(), DetailChart::class.java) else null
                        delegate?.didGetChart(getChartRes)
                    }
                    else -> {
                        delegate?.didFailWithError(null, "Unable action for EPI", true, null, null)
                    }

                }
            }
        }
        catch (e:Exception){
            // An exception thrown while decrypting or reading the payload is shown through the
            // context, then reported to the delegate as fatal with no code.
            e.printStackTrace()
            context?.let { showError(it, e) }
            scope.launch {
                delegate?.didFailWithError(null, "Unable to decrypt result for EPI", true, null, null)
            }
        }
    }
}
