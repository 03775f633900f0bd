package com.torsavio.hse28_2.transactiondata.Model

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import org.json.JSONObject
import reporting.ErrorReporter
import ui.TransactionDataDetail

/**
 * Loads the deal data page of one estate, building or area from its URL and hands the page's
 * detail and its agent advertisements to the delegate.
 */
class TransDataDetailDataModel(context: Context? = null) : NewServerRequestDelegate {
    enum class TAG {
        GetTransDataDetail
    }

    var context: Context? = context
    var delegate: TransDataDetailDataModelDelegate? = null
    var logTag = "TransDataDetailDM"
    val requestManager = RequestSender()
    private val gson = Gson()

    init {
        requestManager.setDelegate(this)
    }

    /** Requests the page at [url]; nothing is sent without one. */
    fun loadData(url: String?) {
        if (url.isNullOrEmpty()) return
        Log.i(logTag, "[loadData] <Started> $url")
        requestManager.sendRequest(context, url, Parameters.Empty, TAG.GetTransDataDetail.name)
    }

    /** Requests the page at [url] again (a refresh). */
    fun requestDetail(url: String?) = loadData(url)

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        scope.launch {
            val dataJson = jsonData.optJSONObject("data")
            try {
                val results = if (dataJson?.optString("encrypt") == "1") parseJsonObject4(dataJson.optString("results"))
                    else dataJson?.optJSONObject("results")
                val detail = results?.let { gson.fromJson(it.toString(), TransactionDataDetail::class.java) }
                delegate?.didRecieveDataUpdate(detail, results?.optJSONObject("agentad_group"))
            } catch (error: Exception) {
                Log.e(logTag, error.message.toString())
                ErrorReporter.instance.report(error)
                delegate?.didFailWithError(null, "Unable to read the transaction data", true, null, null)
            }
        }
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }
}
