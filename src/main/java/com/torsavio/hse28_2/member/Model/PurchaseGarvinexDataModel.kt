/*
 * Runs the Garvinex purchase flow against the server: it fetches Garvinex details, posts purchase
 * actions and sends Google Pay payments, each through one shared request object. Each call reads
 * its URL from AppConfig's member.apiUrls, then tags the request with a TAG name. The reply comes
 * back through didSvrReqSuccess or didSvrReqFailWithError, which read serverRequest.action to
 * decide which delegate callback to run on the main dispatcher. The busy flag makes a call do
 * nothing while an earlier request is still open, and every reply branch clears it. Callbacks
 * reach no one until setDelegate has been called.
 */
package com.torsavio.hse28_2.member.Model

import android.content.Context
import android.util.Log
import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import com.torsavio.hse28_2.basic.model.ServerRequestDelegate
import com.torsavio.hse28_2.basic.model.jsonValueAsString
import com.torsavio.hse28_2.basic.model.parseJsonArray2
import com.torsavio.hse28_2.basic.model.parseJsonObject3
import io.ktor.http.Parameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import payment.Garvinex

class PurchaseGarvinexDataModel (
    context: Context,
): ServerRequestDelegate {

    enum class mode{
        normal_package,
        coupon
    }
    enum class ACTION (val tag: String){
        addGarvinexPurchaseToCart ("addGarvinexPurchaseToCart"),
        Edit("doedit"),
        Copy("docopy"),
        Renew("dorenew"),
    }

    /**
     * These names are passed as the request tag, and didSvrReqSuccess compares them as strings
     * with serverRequest.action to route the reply.
     */
    enum class TAG{
        GetGarvinexDetails,
        AddGarvinexPurchaseToCart,
        MakePaymentForGooglePay,
    }

    private var context: Context? = context
    private var delegate: PurchaseGarvinexDataModelDelegate? = null
    private var active: Boolean = true

    /**
     * One request at a time is allowed because serverRequest keeps only one action, and that
     * action decides how a reply is dispatched.
     */
    private var busy: Boolean = false
    private val logTag: String = "PurchaseGarvinexDataModel"
    private val serverRequest = ServerRequest()
    private val gson  = Gson()

    init {
        serverRequest.setDelegate(this)
        serverRequest.setDelegate(this)
    }

    /**
     * Sends empty parameters to the purchase_garvinex URL. If the config has no such key, the URL
     * is whatever optString returns and is passed on unchanged.
     */
    fun getInvoiceDetails(){
        if (!this.busy) {
            this.busy = true
            Log.i(logTag, "getInvoiceDetails")

            val configMember = AppConfig.getConfig().optJSONObject("member")
            val apiUrls = configMember?.optJSONObject("apiUrls")
            val url = apiUrls?.optString("purchase_garvinex")
            val parameters = Parameters.build { }
            serverRequest.request(context,url,parameters,TAG.GetGarvinexDetails.toString())
        }
    }

    /**
     * The incoming fatal flag is ignored: the delegate always gets fatal true and a null tag.
     */
    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        this.busy = false
        CoroutineScope(Dispatchers.Main).launch {
            getDelegate()?.didFailWithError(errorCode,errorMsg, true,redirectTo,dismissVCOnCancel,null)
        }
    }

    /**
     * Pulls data.results out as a JsonArray or a JsonObject, decoding it with parseJsonArray2 or
     * parseJsonObject3 when the top-level encrypt value is "1". It then routes on the tag of the
     * request that produced the reply.
     */
    override fun didSvrReqSuccess(jsonData: JsonObject) {
        Log.i(logTag,"didSvrReqSuccess - Done")

        var results:Any? = null
        // This passes when data is absent or is not an empty string, but obj("data") then goes on
        // only if data is an object.
        if (jsonData.get("data") == null || jsonData.get("data") != ""){
            jsonData.obj("data")?.let { data ->
                if (jsonValueAsString(jsonData,"encrypt") == "1"){
                    try {
                        // The runtime type of results picks the parser, and both parsers get the
                        // string form of the same value.
                        when(data.get("results")){
                            is JsonArray<*> -> {
                                results = parseJsonArray2(jsonValueAsString(data,"results"))
                            }
                            is JsonObject -> {
                                results = parseJsonObject3(jsonValueAsString(data,"results"))
                            }
                        }
                    }catch (ex: Exception){
                        Log.e(logTag,ex.message.toString())

                        // After a parse failure, results stays null and the dispatch below still
                        // runs. GetGarvinexDetails would then deliver a null Garvinex.
                        this.busy = false
                        this.getDelegate()?.didFailWithError(null,"Unable to decrypt result for Search "+ serverRequest.action, true,null,null,null)

                    }
                }else{
                    // If results is neither an array nor an object, for example a string or
                    // missing, results stays null.
                    when(data.get("results")){
                        is JsonArray<*> -> {
                            Log.i(logTag,"results is JsonArray")
                            results = data.array<Any?>("results")

                        }
                        is JsonObject -> {
                            Log.i(logTag,"results is JsonObject")
                            results = data.obj("results")
                        }
                    }
                }
            }
        }

        // Delegate callbacks run on Dispatchers.Main, and each branch clears busy just before
        // calling back.
        CoroutineScope(Dispatchers.Main).launch {
            when(this@PurchaseGarvinexDataModel.serverRequest.action){
                TAG.AddGarvinexPurchaseToCart.toString() -> {
                    this@PurchaseGarvinexDataModel.busy = false
                    // The value comes from the top-level "result" key, not from data.results.
                    this@PurchaseGarvinexDataModel.getDelegate()?.didAddGarvinexPurchaseToCart(jsonValueAsString(jsonData,"result"))
                }
                TAG.MakePaymentForGooglePay.toString() ->{
                    this@PurchaseGarvinexDataModel.busy = false
                    this@PurchaseGarvinexDataModel.getDelegate()?.didMakePaymentForGooglePay()
                }
                TAG.GetGarvinexDetails.toString() -> {
                    var garvinex:Garvinex? = null
                    // Both shapes are turned back into JSON text and mapped onto Garvinex by Gson.
                    // A null results gives a null Garvinex.
                    when(results){
                        is JsonArray<*> -> {
                            garvinex = gson.fromJson(results.toJsonString(),Garvinex::class.java)
                        }
                        is JsonObject -> {
                            garvinex = gson.fromJson(results.toJsonString(),Garvinex::class.java)
                        }
                    }

                    this@PurchaseGarvinexDataModel.busy = false
                    this@PurchaseGarvinexDataModel.getDelegate()?.didGarvinexDetails(garvinex)
                }
                else -> {
                    this@PurchaseGarvinexDataModel.busy = false
                    this@PurchaseGarvinexDataModel.getDelegate()?.didFailWithError(null,"unknow action",true,null,null,null)
                }
            }

        }


    }
    /**
     * Sends the purchase to the shopping cart action with payment_source ANDROID.
     * **/
    fun makePayment(userId: String,order_id_clientside:String,purchase:String,debug_payment:Boolean){
        if (!this.busy){
            this.busy = true
            Log.i(logTag, "makePayment<Started> // payment_source: $userId")

            val configMember = AppConfig.getConfig().optJSONObject("member")
            val apiUrls = configMember?.optJSONObject("apiUrls")
            val url = apiUrls?.optString("shopping_cart_action")

            val parameters = Parameters.build {
                append("action", "make_payment")
                append("userId", userId)
                append("payment_source", "ANDROID")
                append("order_id_clientside", order_id_clientside)
                append("purchase_json", purchase)
                // The Boolean is sent as "1" or "0", so debug_payment = true sends "1".
                append("debug_payment", if (debug_payment) "1" else "0")
            }
            serverRequest.request(context,url,parameters,TAG.MakePaymentForGooglePay.toString())
        }
    }

    /**
     * Parameters:
     *      action = action name
     *      mode = coupon or normal_package
     *      id = packageId
     * **/
    fun purchaseGarvinex(action:ACTION,mode: String? ,packageId: String?){
        if (!this.busy){
            this.busy = true
            Log.i(logTag, "purchaseGarviNex")

            val configMember = AppConfig.getConfig().optJSONObject("member")
            val apiUrls = configMember?.optJSONObject("apiUrls")
            val url = apiUrls?.optString("purchase_garvinex_action")

            val parameters = Parameters.build {
                // The enum name is sent, not its tag string, so ACTION.Edit goes out as "Edit".
                append("action", action.name)
                // A null mode or packageId is sent as an empty string, not left out.
                append("mode", mode ?:"")
                append("id", packageId ?: "")
            }
            // Every ACTION shares this tag, so every reply is delivered through
            // didAddGarvinexPurchaseToCart.
            serverRequest.request(context,url,parameters,TAG.AddGarvinexPurchaseToCart.toString())
        }
    }

    fun getDelegate(): PurchaseGarvinexDataModelDelegate? {
        return delegate
    }

    fun setDelegate(delegate: PurchaseGarvinexDataModelDelegate?) {
        this.delegate = delegate
    }
    /**
     * Setting false while a request is open lets another call overwrite serverRequest.action, and
     * the earlier reply would then be routed by the new tag.
     */
    fun setBusy(busy: Boolean) {
        this.busy = busy
    }



}
