/*
 * Sends a contact action for a transaction detail item and passes the server's reply to a
 * delegate. sendAction sets the inProgress flag and posts the action name, the group ID and an
 * optional contact ID to the doaction_detail URL taken from app config. The RequestSender calls
 * back into this object because the init block registers it as the request delegate. On success
 * the code branches on the sender's current tag, and for the title tag it unwraps a results object
 * that may be encrypted. Failures clear the flag and are forwarded as they are, and every delegate
 * call runs inside scope.launch.
 */
package com.torsavio.hse28_2.transactiondata.Model

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate

import io.ktor.http.Parameters

import kotlinx.coroutines.launch

import org.json.JSONObject

import reporting.ErrorReporter

class TransDataDetailActionDataModel(context: Context) : NewServerRequestDelegate {
    /**
     * These names are used as request tags and matched against the sender's stored tag in
     * didSvrReqSuccess, but sendAction only ever sends IncrementCounter.
     */
    enum class TAG {
        updateDiscount, IncrementCounter, getTransactionTitle
    }
    /**
     * Each constant's name is sent word for word as the action parameter.
     */
    enum class ACTION {
       get_agentad_whatsapp, get_agentad_phone, get_agentad_sms, count_agentad_agentpage
    }

    var logTag = TransDataDetailActionDataModel::class.java.simpleName
    val serverRequest = RequestSender()
    var delegate: TransDataDetailActionDataModelDelegate? = null
    private val gson = Gson()
    /**
     * sendAction sets this flag and the callbacks clear it; while it is true, further sendAction
     * calls are dropped rather than queued.
     */
    var inProgress = false
    var context: Context?

    init {
        // Registering this object here routes the sender's success and failure callbacks to the
        // overrides below.
        serverRequest.setRequestDelegate(this)
        this.context = context

    }
    fun sendAction(
        action: TransDataDetailActionDataModel.ACTION,
        contactID: String? = null,
        groupID: String
    ) {
        if (inProgress) {
            return
        }
        inProgress = true

        Log.i(logTag, "[incrementCounter] <Started> action: ${action.name}")
        // This is null if any level of the config is missing, and it is passed to the sender
        // unchanged.
        val path = AppConfig.getConfig().optJSONObject("transaction_data")?.optJSONObject("apiUrls")?.optString("doaction_detail")
        val param: Parameters = Parameters.build {
            append("action", action.name)

            // When contactID is null the parameter is left out entirely instead of being sent
            // empty.
            if (contactID !== null) {
                append("property_contact_id", contactID)
            }

            append("group_id", groupID)
        }

        // Every action carries the IncrementCounter tag, so a success reaches the
        // didIncrementCounter branch whichever ACTION was sent.
        serverRequest.request(context, path, param, TAG.IncrementCounter.name)
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Clearing the flag first lets a new sendAction go through after any failure.
        inProgress = false
        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "${serverRequest.getTagName() ?: ""}] <Completed>")
        scope.launch {
            var obj: JSONObject? = null
            // The branch is chosen by the tag stored in the sender, not by the tagName argument.
            val currentTag = serverRequest.getTagName()
            when (currentTag) {
                TAG.IncrementCounter.name -> {
                    inProgress = false
                    delegate?.didIncrementCounter()
                }
                TAG.getTransactionTitle.name -> {
                    inProgress = false
                val jsondata = jsonData.optJSONObject("data")
                if (jsondata != null) {
                    // Only the exact string "1" selects decryption; any other value reads results
                    // as a plain JSON object.
                    if (jsondata.optString("encrypt").equals("1")) {
                        try {
                            var resultString = jsondata.optString("results")
                            obj = AppUtils.decryptToJSONObject(resultString)
                        } catch (e: Exception) {
                            Log.i(logTag, e.message.toString())
                            ErrorReporter.getInstance().record(e)
                            inProgress = false
                            // After a decrypt failure processing ends, so no empty title and
                            // description are reported.
                            delegate?.didFailWithError(
                                null,
                                "Unable to decrypt result for Trans Data Detail",
                                true,
                                null,
                                null
                            )
                            return@launch
                        }
                    } else {
                        obj = jsondata.optJSONObject("results")
                    }
                }
                    // If the data or results object is missing, the delegate gets an empty title
                    // and description instead of an error.
                    val title = obj?.optString("title") ?: ""
                    val desc =obj?.optString("desc") ?: ""
                delegate?.didGetTransactionTitle(title, desc)
                                    }
                else -> {
                    delegate?.didFailWithError(null, "Unable action for New Properties Detail", true, null, null)
                }
            }
        }
    }

}
