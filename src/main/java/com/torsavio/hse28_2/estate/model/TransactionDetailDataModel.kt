/*
 * Fetches a transaction detail record from the server and passes it to a delegate as a
 * TransactionsDetail. getTransactionDetail sets running_lock and sends the request through
 * svrRequest, tagged with a TAG name. The constructor registers this object with svrRequest, so
 * its results arrive at didSvrReqSuccess or didSvrReqFailWithError. Those callbacks clear
 * running_lock and notify delegate inside scope.launch.
 */
package com.torsavio.hse28_2.estate.model

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import com.torsavio.hse28_2.basic.model.showError
import com.torsavio.hse28_2.estate.model.transactionDetail.TransactionsDetail
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import processing.JsonResultProcessor
import org.json.JSONObject

class TransactionDetailDataModel: NewServerRequestDelegate {
    var delegate: TransactionDetailDataModelDelegate? = null
    /**
     * Set when a request is sent and cleared by the success and failure callbacks. While it is
     * true, getTransactionDetail sends nothing, so a second call during a request is dropped
     * rather than queued.
     */
    var running_lock = false
    var CLASS_NAME = "TransactionDetailDM"
    val context: Context
    val svrRequest = RequestSender()
    //  section 2: private variable
    private val gson = Gson()
    constructor(context: Context) {
        this.context = context
        // Without this registration, server responses would never reach the callbacks below and
        // running_lock would stay set.
        svrRequest.setDelegate(this)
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
        running_lock = false
        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        try {
            // The payload is read from data.results. When encrypt is "1", results is a string
            // passed to parseJsonObject4; otherwise it is a JSON object. If either is missing,
            // result stays null.
            val data = jsonData.optJSONObject("data")
            var result: JSONObject? = null
            if (data != null) {
                if (data.optString("encrypt") == "1") {
                    val rs = data.optString("results")
                    val obj = parseJsonObject4(rs )
                    if (obj != null) {
                        result = obj
                    }
                } else {
                    val rs = data.optJSONObject("results")
                    if (rs != null) {
                        result = rs
                    }
                }
            }
            //   如果加密,先解密,再Json parse
            scope.launch {
                running_lock = false
                // The tag of the answered request picks the branch. Any tag other than the two TAG
                // names is reported as a fatal error.
                val tag = svrRequest.getCurrentTag()
                if (tag == TAG.transaction.name) {
                    Log.i(CLASS_NAME, "result -  " + result)
                    var results_processor = JsonResultProcessor()
                    results_processor.process(result)
                    val transactionsDetail =
                        gson.fromJson(result?.toString(), TransactionsDetail::class.java)
                    delegate?.didRecieveDataUpdate(transactionsDetail) // type TransactionsDetail
                } else {
                    if (tag == TAG.history_unit.name) {
                        var results_processor = JsonResultProcessor()
                        results_processor.process(result)
                        val transactionsDetail =
                            gson.fromJson(result?.toString(), TransactionsDetail::class.java)
                        delegate?.didRecieveDataUpdate(transactionsDetail) // type TransactionsDetail
                    } else {
                        running_lock = false
                        delegate?.didFailWithError(
                            null, "Unable action for deal detail", true,
                            null, null
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (context != null) showError(context, e)
            running_lock = false
            scope.launch {
                delegate?.didFailWithError(
                    null, "Unable to decrypt result for deal detail", true,
                    null, null
                )
            }
        }
    }
    enum class TAG {
        transaction, history_unit
    }
    fun getTransactionDetail(url: String, type: TAG) {
        if (running_lock === false) {
            running_lock = true
            // The request carries no parameters; the url holds everything.
            var param= Parameters.build { }
            svrRequest.sendRequest(context, url, param, type.name)
        }
    }
}
