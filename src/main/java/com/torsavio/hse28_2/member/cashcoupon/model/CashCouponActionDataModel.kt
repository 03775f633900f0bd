/*
 * Sends cash coupon transfer and cancel-transfer requests through a RequestSender and passes the
 * outcome to a delegate. Each action reads its endpoint from the member apiUrls section of
 * AppConfig, builds form parameters and tags the request with a TAG constant name. The sender then
 * calls back didSvrReqSuccess or didSvrReqFailWithError. The shared pending flag allows one
 * request at a time, and each callback path resets it. Delegate calls run inside scope.launch.
 */
package com.torsavio.hse28_2.member.cashcoupon.model

import android.content.Context
import android.util.Log
import reporting.ErrorReporter
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import app.search.AppNavigation
import org.json.JSONObject

class CashCouponActionDataModel(context: Context) : NewServerRequestDelegate {
    /**
     * TAG.valueOf maps a tag string back to a constant by its name, so each constant name must
     * match the string passed to sendRequest.
     */
    enum class TAG(tag: String?) {
        TransferCashCoupon("TransferCashCoupon"), CancelTransfer("cancelTransfer"), DownloadCSV(
            "DownloadCSV"
        );
    }

    private val logTag = "CashCouponActionDM"

    var delegate: CashCouponActionDataModelDelegate? = null
    private var requestSender = RequestSender()
    private val gson = Gson()
    private var context: Context? = null
    /**
     * True while a request is in flight; calls to either action are ignored until a callback
     * resets it.
     */
    var pending = false

    init {
        this.context = context
        requestSender.setDelegate(this)
    }

    fun transferCashCoupon(userId:String, amount: String, userRatio: String) {
        if (!pending) {
            pending = true
            val configJSON = AppConfig.getConfigJson()
            // Both actions post to the same configured URL and are told apart only by the action
            // parameter.
            val url = configJSON?.optJSONObject("member")?.optJSONObject("apiUrls")
                ?.optString("cashcoupon_transfer_action")
            val params = Parameters.build {
                append("action", "giveCashCoupon")
                append("userId", userId)
                append("amount", amount)
                append("userRatio", userRatio)
            }
            requestSender.sendRequest(context, url, params, "TransferCashCoupon")
        }
    }

    fun cancelTransfer(usageId: String) {
        if (!pending) {
            pending = true
            val configJSON = AppConfig.getConfigJson()
            val url = configJSON?.optJSONObject("member")?.optJSONObject("apiUrls")
                ?.optString("cashcoupon_transfer_action")
            val params = Parameters.build {
                append("action", "cancelTransfer")
                append("usage_id", usageId)
            }
            requestSender.sendRequest(context, url, params, "CancelTransfer")
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "didSvrReqSuccess - compelete")
        val data = jsonData.optJSONObject("data")
        if(data != null) {
            val encrypted = data.optString("encrypt")
            // When the server marks results as encrypted, parseJsonObject4 must accept them; if it
            // throws, the failure is reported as fatal under the request's tag and the success
            // callback is skipped.
            if (encrypted == "1") {
                try {
                    val encryptedStr = data.optString("results")
                    parseJsonObject4(encryptedStr)
                } catch (e: Exception) {
                    Log.i(logTag, e.message.toString())
                    ErrorReporter.getInstance().recordException(e)
                    pending = false
                    scope.launch {
                        delegate?.didFailWithError(
                            null,
                            "Unable to decrypt result for ocr",
                            true,
                            null,
                            null,
                            TAG.valueOf(tagName)
                        )
                    }
                    return
                }
            } else { //not encrypted
                data.optJSONObject("results")
            }
        }

        scope.launch {
            pending = false
            when(tagName) {
                // Both actions end in didTransferCashCoupon with the server's data.msg, or an
                // empty string when it is absent; any other tag gets no callback.
                TAG.CancelTransfer.name, TAG.TransferCashCoupon.name -> {
                    delegate?.didTransferCashCoupon((jsonData.optJSONObject("data")?.optString("msg") ?: ""))
                }
            }
        }
    }

    override fun didSvrReqFailWithError(
        errorCode: String?, errorMsg: String,
        fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?
    ) {
        // Reset before launching, so a new request is accepted even before the delegate runs.
        pending = false

        scope.launch {
            var appNavigation: AppNavigation? = null
            if(redirectTo != null) {
                // For example "[]" becomes "{}", so an empty array parses as an empty
                // AppNavigation object instead of failing.
                val str = redirectTo.replace("[]", "{}")
                appNavigation = gson.fromJson(str, AppNavigation::class.java)
            }
            delegate?.didFailWithError(
                errorCode,
                errorMsg,
                fatal,
                appNavigation,
                dismissVCOnCancel,
                requestSender.getCurrentTag()?.let { TAG.valueOf(it) }
            )
        }
    }

    override fun destroy() {
        super.destroy()
    }
}
