/*
 * Runs the member shopping-cart server calls: order details, invoice creation, Braintree token,
 * card, PayPal and Google Pay payments, coupon use and reset, and item deletion. Each request
 * method checks and sets requestPending, builds form parameters around an "action" field, and
 * sends them through one shared FileDownloader together with a TAG name. The downloader reports
 * back through didSvrReqSuccess or didSvrReqFailWithError, which read the last request tag to
 * decide which delegate method to call, always on the main thread. Only one request runs at a
 * time, and a call made while another is pending is dropped without notice.
 */
package com.torsavio.hse28_2.member.Model

import android.content.Context
import app.purchase.Order
import reporting.ErrorReporter
import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.FileDownloader
import com.torsavio.hse28_2.basic.model.ServerRequestDelegate
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.jsonValueAsString
import com.torsavio.hse28_2.basic.model.parseJsonArray2
import com.torsavio.hse28_2.basic.model.parseJsonObject3
import io.ktor.http.Parameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements ServerRequestDelegate so that the FileDownloader it owns reports results back to this
 * object.
 */
class ShoppingCartDataModel(context: Context): ServerRequestDelegate {
    val logTag = ShoppingCartDataModel::class.java.simpleName
    /**
     * Receives every result and failure; while it is null, the callbacks still run but their
     * results go nowhere.
     */
    var delegate: ShoppingCartDataModelDelegate? = null
    val gson = Gson()
    /**
     * The constant names double as request tags: send gets TAG.x.name, and the callbacks turn
     * getLastRequestTag() back into a TAG with valueOf, so renaming a constant changes the tag the
     * server round trip carries.
     */
    enum class TAG(){
        GetOrderDetails,
        MakeInvoice,
        GetBraintreeToken,
        MakePayment,
        MakePaymentForGooglePay,
        appPaypalPayment,
        deleteItem,
        UseCoupon,
        resetUseCoupon,
    }

    /**
     * Holds the strings sent as the "action" form value; in this class only deleteItem's tag is
     * referenced, and the other request methods write their action strings inline.
     */
    enum class ACTION(val tag: String){
        doAppPaypalPaymentPre("doAppPaypalPaymentPre"),
        Edit("doedit"),
        Copy("docopy"),
        Renew("dorenew"),
        deleteItem("deleteItem"),
        RequestPackage("get_packages"),
        validatestep("validate_step"),
        Type("type"),
        main_content("main_content"),
        preview("preview"),
    }
    //Flag indicate there is a running request
    var requestPending = false
    /**
     * Because a single downloader serves every request, getLastRequestTag() is the only way the
     * callbacks can tell which request they are answering.
     */
    val serverRequest = FileDownloader()
    /**
     * Passed on to every send call.
     */
    var context: Context? = null

    init {
        // Registers this object before any request can be sent, so every response is routed to the
        // two callbacks below.
        serverRequest.setDelegate(this)
        this.context = context
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Cleared at once on the calling thread, unlike the success path, which clears it inside
        // the main-thread coroutine.
        requestPending = false
        android.util.Log.i("didSvrReqFailWithError", errorMsg)

        // The delegate is called on the main thread, and the last tag is converted back into a TAG
        // so the delegate knows which request failed.
        CoroutineScope(Dispatchers.Main).launch {
            delegate?.didFailWithError(
                errorCode,
                errorMsg,
                true,
                redirectTo,
                dismissVCOnCancel,
                serverRequest.getLastRequestTag()?.let { TAG.valueOf(it) },
            )
        }
    }

    /**
     * Works in two phases: it first pulls data.results into resultData, then routes by the last
     * request tag on the main thread; several branches read jsonData directly instead of
     * resultData.
     */
    override fun didSvrReqSuccess(jsonData: JsonObject) {
        android.util.Log.i(logTag, "didSvrReqSuccess - Done")
        var resultData: Any? = null
        (jsonData.obj("data") ?: null)?.let { dataObj ->

            if(jsonData.jsonValueAsString("encrypt") == "1"){
                try{
                    when(dataObj["results"]){
                        is JsonArray<*> ->{
                            dataObj.jsonValueAsString("results")?.let{
                                resultData = it.parseJsonArray2()
                            }
                        }
                        is JsonObject -> {
                            dataObj.jsonValueAsString("results")?.let{
                                resultData = it.parseJsonObject3()
                            }
                        }
                    }
                }catch(e: java.lang.Exception){
                    android.util.Log.e(logTag, e.message.toString())
                    // On a decrypt failure the delegate is told once on the main thread, and the
                    // main-thread dispatch below is skipped.
                    val failedTag = serverRequest.getLastRequestTag()
                    requestPending = false
                    ErrorReporter.getInstance().report(e)
                    CoroutineScope(Dispatchers.Main).launch {
                        delegate?.didFailWithError(
                            null,
                            "Unable to decrypt result for order ${failedTag}",
                            true,
                            null,
                            null,
                            failedTag?.let { TAG.valueOf(it) },
                        )
                    }
                    return
                }

            }
            else{

                // Without encryption, results is used as it stands; a string, a number or a
                // missing value leaves resultData null.
                when(dataObj["results"]){
                    is JsonArray<*> ->{
                        android.util.Log.i(logTag, "results is JsonArray")
                        dataObj.array<Any>("results")?.let{
                            resultData = it
                        }
                    }
                    is JsonObject -> {
                        android.util.Log.i(logTag, "results is JsonObject")
                        dataObj.obj("results")?.let{
                            resultData = it
                        }
                    }
                }
            }
        }//data handling

        // Each branch clears requestPending, calls one delegate method and returns; a tag that
        // matches no branch, or a null tag, falls through to the generic failure at the end.
        // requestPending stays true until this coroutine runs.
        CoroutineScope(Dispatchers.Main).launch {
            when(serverRequest.getLastRequestTag()){
                TAG.MakePaymentForGooglePay.name ->{
                    requestPending = false
                    delegate?.didMakePaymentForGooglePay()
                    return@launch
                }
                // makePayment and doneByPaypalPayment both send the MakePayment tag, so both end
                // up in didDoneByPaypalPayment.
                TAG.MakePayment.name, TAG.appPaypalPayment.name ->{
                    requestPending = false
                    delegate?.didDoneByPaypalPayment()
                    return@launch
                }
                TAG.GetOrderDetails.name -> {
                    requestPending = false
                    try{
                        // Gson builds the Order from the JSON text of resultData; any other
                        // resultData, including null, makes the delegate receive a null order.
                        val results = when(val temp = resultData){
                            is JsonArray<*>->{
                                gson.fromJson(temp.toJsonString(), Order::class.java)
                            }
                            is JsonObject -> {
                                gson.fromJson(temp.toJsonString(), Order::class.java)
                            }
                            else ->{
                                null
                            }
                        }

                        delegate?.didGetOrderDetails(results)
                    }catch(e: Exception){
                        ErrorReporter.getInstance().report(e)
                        e.printStackTrace()
                        delegate?.didFailWithError(
                            null,
                            "Unable to decrypt result for order ${serverRequest.getLastRequestTag()}",
                            true,
                            null,
                            null,
                            serverRequest.getLastRequestTag()?.let { TAG.valueOf(it) },
                        )
                    }
                    return@launch
                }
                TAG.resetUseCoupon.name ->{
                    requestPending = false
                    delegate?.didResetUseCoupon()
                    return@launch
                }
                TAG.UseCoupon.name -> {
                    requestPending = false

                    // Reads data.msg and data.results straight from the response instead of from
                    // resultData, and each becomes "" when data or the field is missing.
                    delegate?.didDoneByUseCoupon(
                        jsonData.obj("data")?.let{
                            it.jsonValueAsString("msg") ?: ""
                        } ?: "",
                        jsonData.obj("data")?.let{
                            it.jsonValueAsString("results") ?: ""
                        } ?: "",
                    )
                    return@launch
                }
                TAG.GetBraintreeToken.name ->{
                    requestPending = false
                    // Passes results as a string, which is null when data or results is absent.
                    delegate?.didGetBraintreeToken(jsonData.obj("data")?.let{
                        it.jsonValueAsString("results")
                    })
                    return@launch
                }
                TAG.deleteItem.name -> {
                    requestPending = false
                    // Reads the top-level result and result_error_msg fields, and echoes the id
                    // that deleteOrderById stored for this request.
                    delegate?.didDeleteOrderByID(
                        jsonData.jsonValueAsString("result"),
                        jsonData.jsonValueAsString("result_error_msg"),
                        pendingOrderId,
                    )
                    return@launch
                }
                TAG.MakeInvoice.name ->{
                    requestPending = false
                    try{
                        // If resultData is null or an array, the cast throws and the catch below
                        // turns it into a failure callback.
                        val resultObj: Order = gson.fromJson((resultData as JsonObject).toJsonString(), Order::class.java)
                        delegate?.didMakeInvoice(resultObj)
                    }catch(e: Exception){
                        ErrorReporter.getInstance().report(e)
                        e.printStackTrace()
                        delegate?.didFailWithError(
                            null,
                            "Unable to decrypt result for order ${serverRequest.getLastRequestTag()}",
                            true,
                            null,
                            null,
                            serverRequest.getLastRequestTag()?.let { TAG.valueOf(it) },
                        )
                    }
                    return@launch
                }
            }

            // Reached only when no branch above matched; for example, with a null tag the message
            // reads "...order null" and the TAG argument is null.
            requestPending = false
            delegate?.didFailWithError(
                null,
                "Unable to decrypt result for order ${serverRequest.getLastRequestTag()}",
                true,
                null,
                null,
                serverRequest.getLastRequestTag()?.let { TAG.valueOf(it) },
            )

        }


    }

    /**
     * Deletes one cart order by id; the outcome arrives through didDeleteOrderByID with the same
     * id.
     */
    fun deleteOrderById(orderId: String){
        // Stored only when the request starts, so a dropped call leaves the running delete's id.
        if (!requestPending) {
            pendingOrderId = orderId
            requestPending = true
            android.util.Log.i(logTag, "deleteOrderByID<Started> // orderID: ${orderId}")

            (AppConfig.config.optJSONObject("member")
                ?.optJSONObject("apiUrls")
                ?.optString("shopping_cart_action")).let { formAction ->
                serverRequest.send(
                    context, formAction, Parameters.build {
                        append("action", ShoppingCartDataModel.ACTION.deleteItem.tag)
                        append("orderId", orderId)
                    }, TAG.deleteItem.name
                )
            }
        }

    }
    /**
     * Requests the Braintree client token, which is delivered as a string through
     * didGetBraintreeToken.
     */
    fun getBraintreeToken(){
        if(!requestPending) {
            requestPending = true
            android.util.Log.i(logTag, "getBraintreeToken<Started>")
            (AppConfig.config.optJSONObject("member")
                ?.optJSONObject("apiUrls")
                ?.optString("shopping_cart_action")).let { formAction ->
                serverRequest.send(
                    context, formAction, Parameters.build {
                        append("action", "braintree_get_init_token")
                    }, TAG.GetBraintreeToken.name
                )
            }
        }
    }
    /**
     * Written only by deleteOrderById and read only by the deleteItem callback; it is never
     * cleared, so it keeps the last started delete's id.
     */
    var pendingOrderId: String? = null
    /**
     * Sends no parameters to the shopping_cart URL; the reply becomes an Order through the
     * GetOrderDetails branch.
     */
    fun getOrderDetails(){
        if(!requestPending) {
            requestPending = true
            android.util.Log.i(logTag, "getOrderDetails")
            (AppConfig.config.optJSONObject("member")
                ?.optJSONObject("apiUrls")
                ?.optString("shopping_cart")).let { formAction ->
                serverRequest.send(
                    context, formAction, Parameters.build {
                    }, TAG.GetOrderDetails.name
                )
            }
        }
    }

    /**
     * Each pair in data is encoded once into a query string and sent as the single form_data
     * field; the reply must be a JSON object to become an Order.
     */
    fun makeInvoice(data: List<Pair<String, String>>){
        if(!requestPending) {
            requestPending = true
            android.util.Log.i(logTag, "prePaypalPayment<Started> // Data: ${data.buildQueryString()}")
            (AppConfig.config.optJSONObject("member")
                ?.optJSONObject("apiUrls")
                ?.optString("shopping_cart_action")).let { formAction ->
                serverRequest.send(
                    context, formAction, Parameters.build {
                        append("action", "make_invoice")
                        append("form_data", data.buildQueryString())
                    }, TAG.MakeInvoice.name
                )
            }
        }
    }

    /**
     * Sends the PayPal receipt as its JSON text with payment_source PAYPAL.
     */
    fun doneByPaypalPayment(receiptJson: JsonObject){
        if(!requestPending) {
            requestPending = true
            android.util.Log.i(logTag, "doneByPaypalPayment<Started> // Data: ${receiptJson.toJsonString()}")
            (AppConfig.config.optJSONObject("member")
                ?.optJSONObject("apiUrls")
                ?.optString("shopping_cart_action")).let { formAction ->
                serverRequest.send(
                    context, formAction, Parameters.build {
                        append("action", "make_payment")
                        append("payment_source", "PAYPAL")
                        append("receipt", receiptJson.toJsonString())
                    }, TAG.MakePayment.name
                )
            }
        }
    }
    /**
     * Sends a payment nonce and device data under the caller's payment_source; the result is
     * reported through didDoneByPaypalPayment.
     */
    fun makePayment(payment_source: String, nonce: String, deviceData: String){
        if(!requestPending) {
            requestPending = true
            android.util.Log.i(logTag, "makePayment<Started> // payment_source: ${payment_source}")
            (AppConfig.config.optJSONObject("member")
                ?.optJSONObject("apiUrls")
                ?.optString("shopping_cart_action")).let { formAction ->
                serverRequest.send(
                    context, formAction, Parameters.build {
                        append("action", "make_payment")
                        append("payment_source", payment_source)
                        append("nonce", nonce)
                        append("deviceData", deviceData)
                    }, TAG.MakePayment.name
                )
            }
        }
    }
    /**
     * Uses its own tag so that success goes to didMakePaymentForGooglePay instead of the PayPal
     * callback.
     */
    fun makePaymentForGooglePay(orders:String, purchase_json: String, debug_payment: Boolean){
        if(!requestPending) {
            requestPending = true
            android.util.Log.i(logTag, "makePayment<Started> // orders: ${orders}")
            (AppConfig.config.optJSONObject("member")
                ?.optJSONObject("apiUrls")
                ?.optString("shopping_cart_action")).let { formAction ->
                serverRequest.send(
                    context, formAction, Parameters.build {
                        append("action", "make_payment")
                        append("payment_source", "ANDROID")
                        append("orders", orders)
                        append("purchase_json", purchase_json)
                        // The flag is sent as "1" or "0".
                        append("debug_payment", if(debug_payment) {"1"} else {"0"})
                    }, TAG.MakePaymentForGooglePay.name
                )
            }
        }
    }

    /**
     * Asks the server to cancel every coupon applied so far; success calls didResetUseCoupon with
     * no data.
     */
    fun resetUseCoupon(){
        if(!requestPending) {
            requestPending = true
            (AppConfig.config.optJSONObject("member")
                ?.optJSONObject("apiUrls")
                ?.optString("shopping_cart_action")).let { formAction ->
                serverRequest.send(
                    context, formAction, Parameters.build {
                        // Sent with no parameters other than the action.
                        append("action", "cancel_all_coupon_used")
                    }, TAG.resetUseCoupon.name
                )
            }
        }
    }

    /**
     * Amount is passed through unchanged as a string; the reply's msg and results both reach
     * didDoneByUseCoupon as strings.
     */
    fun useCoupon(amount: String){
        if(!requestPending) {
            requestPending = true
            (AppConfig.config.optJSONObject("member")
                ?.optJSONObject("apiUrls")
                ?.optString("shopping_cart_action")).let { formAction ->
                serverRequest.send(
                    context, formAction, Parameters.build {
                        // Shares the make_payment action with real payments and is told apart only
                        // by payment_source CASHCOUPON; the UseCoupon tag routes the reply to the
                        // coupon callback.
                        append("action", "make_payment")
                        append("payment_source", "CASHCOUPON")
                        append("partial_payment_amount", amount)
                    }, TAG.UseCoupon.name
                )
            }
        }
    }
}
