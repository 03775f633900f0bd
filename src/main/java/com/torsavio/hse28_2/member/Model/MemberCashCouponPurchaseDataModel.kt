/*
 * Loads cash coupon purchase data and adds a coupon amount to the cart by sending requests through
 * a RequestSender, which reports results back to this object through NewServerRequestDelegate
 * callbacks. Each request carries a TAG name, and didSvrReqSuccess branches on that name to decode
 * the reply or confirm the purchase. A single requestInFlight flag is set when a request starts
 * and cleared by either callback, so only one request of either kind can be pending at a time.
 * Results and errors reach the optional delegate inside scope.launch.
 */
package com.torsavio.hse28_2.member.Model

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import reporting.ErrorReporter
import io.ktor.http.ParametersBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.model.CashCoupon
import org.json.JSONObject

class MemberCashCouponPurchaseDataModel(context: Context) : NewServerRequestDelegate {

    /**
     * Each constant's toString is the tag sent with a request and compared again in
     * didSvrReqSuccess, so renaming a constant changes both sides together.
     */
    enum class TAG() {
        requestData,
        submitForm
    }

    override val scope: CoroutineScope
        get() = super.scope
    var delegate: MemberCashCouponPurchaseDataModelDelegate? = null
    /**
     * This flag is shared by both request methods. While it is true, any further fetch or
     * add-to-cart call returns without sending anything or notifying the delegate.
     */
    private var requestInFlight = false
    private var logTag = "MemberCashCouponPurchaseDataModel"
    val serverRequester = RequestSender()
    val gson = Gson()
    init {
        // Registers this object for RequestSender callbacks. The block sits below the
        // serverRequester declaration, so the property is already initialized when it runs.
        serverRequester.delegate = this
    }

    var context: Context? = context

    /**
     * Reads the URL from the member.apiUrls.purchase_cashcoupon entry of AppConfig and sends an
     * empty parameter set. The reply is handled in didSvrReqSuccess under the requestData tag.
     */
    fun fetchCashCoupon() {

        if (!requestInFlight) {
            requestInFlight = true

            val memberConfig = AppConfig.config.optJSONObject("member")
            val apiUrls = memberConfig?.optJSONObject("apiUrls")
            val url =
                apiUrls?.optString("purchase_cashcoupon")

            val params: ParametersBuilder = ParametersBuilder()
            val aa = params.build()

            serverRequester.sendRequest(
                context,
                url = url,
                params = aa,
                tag = TAG.requestData.toString()
            )
        }
    }

    /**
     * Posts action=addCashCouponPurchaseToCart with the given amount, for example amount "500", to
     * the purchase_cashcoupon_action URL. Success is handled under the submitForm tag without
     * reading the reply body.
     */
    fun addCashCouponToCart(amount:String) {

        if (!requestInFlight) {
            requestInFlight = true

            val memberConfig = AppConfig.config.optJSONObject("member")
            val apiUrls = memberConfig?.optJSONObject("apiUrls")
            val url =
                apiUrls?.optString("purchase_cashcoupon_action")

            val params: ParametersBuilder = ParametersBuilder()
            params.append("action", "addCashCouponPurchaseToCart")
            params.append("amount", amount)
            val aa = params.build()

            serverRequester.sendRequest(
                context,
                url = url,
                params = aa,
                tag = TAG.submitForm.toString()
            )
        }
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
        // Clearing the flag first lets a later request be sent after a failure.
        requestInFlight = false
        this.scope.launch {
            delegate?.didFailWithError(
                errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel
            )
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "${tagName}] <Completed>")
        requestInFlight = false
        if (tagName == TAG.requestData.toString()) {
            // From here on only the "data" object is used, and it shadows the full reply.
            val jsonData = jsonData?.optJSONObject("data")
            // Results may arrive encrypted, flagged by "encrypt" == "1"
            var results = if( jsonData != null) {
                if (jsonData?.optString("encrypt") == "1") {
                    try {
                        parseJsonObject4(jsonData?.optString("results")!!)
                    } catch (ex: Exception) {
                        Log.i(logTag, ex.message.toString())
                        ErrorReporter.getInstance().report(ex)
                        this.scope.launch {
                            delegate?.didFailWithError(
                                null, "Unable to decrypt result for cash Coupon", true, null, null
                            )
                        }
                        // After a decrypt failure processing ends here, so the delegate does not
                        // also get didRecieveDataUpdate(null).
                        return
                    }
                } else {
                    jsonData?.optJSONObject("results")
                }
            } else {
                null
            }
            var obj: CashCoupon? = null
            // If data was missing, results is null, and Gson.fromJson returns null for a null
            // string, so the delegate receives didRecieveDataUpdate(null).
            try {
                obj = gson.fromJson(
                    results?.toString(),
                    CashCoupon::class.java
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
                requestInFlight = false
                this.scope.launch {
                    delegate?.didFailWithError(
                        null, "Unable to decrypt result for  cash Coupon", true, null, null
                    )
                }
            }

            this.scope.launch {
                delegate?.didRecieveDataUpdate(
                    obj ?: null
                )
            }
        }  else if (tagName == TAG.submitForm.toString()) {
            this.scope.launch {
                delegate?.didCashCouponPurchase(
                )
            }
        }else {
            this.scope.launch {
                delegate?.didFailWithError(
                    null, "Unable to decrypt result for  cash Coupon", true, null, null
                )
            }
        }

    }
}
