/*
 * Sends the property-subscription requests (list, add or edit, delete, and two form loads) to URLs
 * read from the app config, and reports each outcome to a delegate. Each request method checks and
 * sets the shared running_lock, builds its parameters and passes them to a RequestSender with a
 * TAG name; while the lock is held, further calls are dropped without notice. The sender calls
 * back into didSvrReqSuccess or didSvrReqFailWithError, which run the delegate calls inside
 * scope.launch. On success the "data" object is unpacked, and decrypted when flagged, then routed
 * by the sender's current tag to a Subscribe or FormsItem parse or to a result and msg pair.
 */
package com.torsavio.hse28_2.propertySubscribe.model

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Forms.FormsItem
import com.torsavio.hse28_2.propertySubscribe.model.subscribe.Subscribe
import hk.com.squarefoot.app.R
import io.ktor.http.Parameters
import io.ktor.http.ParametersBuilder
import kotlinx.coroutines.launch
import org.json.JSONObject
import processing.JsonResultProcessor
import reporting.ErrorReporter

/**
 * Data model for Property Subscribe functionality.
 * Handles API calls for listing, adding, editing and deleting property subscriptions
 * and for loading the subscription forms.
 */
class PropertySubscribeDataModel(context: Context) : NewServerRequestDelegate {

    /** Process lock - prevents multiple simultaneous requests */
    var running_lock = false

    /**
     * Receives every result and error; when null, responses are still processed and the lock is
     * still released, but nothing is reported.
     */
    var delegate: PropertySubscribeDataModelDelegate? = null
    val CLASS_NAME = "PropertySubscribeDataModel"
    private val gson = Gson()
    /**
     * Created in init with this object as its delegate, so every response for a request sent here
     * comes back to the two callbacks below.
     */
    internal var svrRequest:RequestSender
    internal var context:Context?
    enum class TAG {
        requestSubscribe,

        addEdit,

        deleteSubscribe,

        loadAddSubscribeForm,

        loadSubscribeFormByCat
    }

    /**
     * setDelegate must run before any request is sent, or the callbacks that release running_lock
     * would never arrive.
     */
    init{
        this.svrRequest = RequestSender()
        this.svrRequest.setDelegate(this)
        this.context = context
    }


    /**
     * Add or edit subscription request.
     */
    fun addEdit(deviceID: String, isEmail: String, subscribeID: String, targetWindow: String, userID: String, data: List<Pair<String, String>>, subscribeName: String) {
        // A call made while another request is in flight returns at once: it is not queued,
        // nothing is sent, and the delegate hears nothing.
        if (!this.running_lock) {
            this.running_lock = true
            Log.i(this.CLASS_NAME, "[requestData]")

            // Null when the "property" or "apiUrls" object is missing from the config; it is
            // passed to sendRequest unchecked.
            val api_request_url = AppConfig.getConfig().optJSONObject("property")
                ?.optJSONObject("apiUrls")?.optString("property_subscribe_addedit")

            var parameters: Parameters? = null

            val builder = ParametersBuilder()
            builder.append("device_id", deviceID)
            builder.append("isEmail", isEmail)
            // The list of pairs is flattened by buildQueryString into one parameter value, not
            // sent as separate fields.
            builder.append("search_form_data", buildQueryString(data) )
            builder.append("subscribe_id", subscribeID)
            builder.append("targetWindow", targetWindow)
            builder.append("user_id", userID)
            builder.append("sub_customname", subscribeName)
            parameters = builder.build()

            this.svrRequest
                .sendRequest(this.context, api_request_url, parameters, TAG.addEdit.name)
        }
    }
    /**
     * Uses the same doaction URL as the two form loaders; only the "actions" value tells these
     * three requests apart.
     */
    fun deleteSubscribe(deviceID: String, subscribeID: String) {
        if (!this.running_lock) {
            this.running_lock = true
            Log.i(this.CLASS_NAME, "[requestData]")

            val api_request_url = AppConfig.getConfig().optJSONObject("property")
                ?.optJSONObject("apiUrls")?.optString("property_subscribe_doaction")

            var parameters: Parameters? = null

            val builder = ParametersBuilder()
            builder.append("actions","deleteSubscribe")
            builder.append("device_id", deviceID)
            builder.append("subscribe_id", subscribeID)
            parameters = builder.build()

            this.svrRequest
                .sendRequest(this.context, api_request_url, parameters, TAG.deleteSubscribe.name)
        }

    }

    /**
     * Adds nothing to the inherited destroy.
     */
    public override fun destroy() {
        super.destroy()
    }

    /**
     * Its response is parsed into Subscribe and reported through didRecieveDataUpdate, exactly
     * like requestSubscribe.
     */
    fun loadSubscribeFormByCat(buyRent: String , cat_id: String, push_id:String) {
        if (!this.running_lock) {
            this.running_lock = true
            Log.i(this.CLASS_NAME, "[requestData]")

            val api_request_url = AppConfig.getConfig().optJSONObject("property")
                ?.optJSONObject("apiUrls")?.optString("property_subscribe_doaction")

            var parameters: Parameters? = null

            val builder = ParametersBuilder()
            builder.append("actions","loadSubscribeFormByCat")
            builder.append("buyRent", buyRent)
            builder.append("cat_id", cat_id)
            builder.append("push_id", push_id)
            parameters = builder.build()

            this.svrRequest
                .sendRequest(this.context, api_request_url, parameters, TAG.loadSubscribeFormByCat.name)
        }

    }

    /**
     * Its response is parsed into FormsItem and reported through didLoadAddSubscribeForm.
     */
    fun loadAddSubscribeForm(deviceID: String) {
        if (!this.running_lock) {
            this.running_lock = true
            Log.i(this.CLASS_NAME, "[requestData]")

            val api_request_url = AppConfig.getConfig().optJSONObject("property")
                ?.optJSONObject("apiUrls")?.optString("property_subscribe_doaction")

            var parameters: Parameters? = null

            val builder = ParametersBuilder()
            builder.append("actions","loadAddSubscribeForm")
            builder.append("device_id", deviceID)
            parameters = builder.build()

            this.svrRequest
                .sendRequest(this.context, api_request_url, parameters, TAG.loadAddSubscribeForm.name)
        }

    }

    /**
     * Loads the device's subscription list; the response goes through JsonResultProcessor before
     * parsing.
     */
    fun requestSubscribe(deviceID: String) {
        if (!this.running_lock) {
            this.running_lock = true
            Log.i(this.CLASS_NAME, "[requestData]")

            val api_request_url = AppConfig.getConfig().optJSONObject("property")
                ?.optJSONObject("apiUrls")?.optString("property_subscribe")

            var parameters: Parameters? = null

            val builder = ParametersBuilder()
            builder.append("device_id", deviceID)
            parameters = builder.build()

            this.svrRequest
                .sendRequest(this.context, api_request_url, parameters, TAG.requestSubscribe.name)
        }

    }

    public override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?

    ) {
        // Frees the lock before posting the error, so the delegate may send a new request right
        // away.
        this.running_lock = false
        scope.launch{
            this@PropertySubscribeDataModel.delegate?.didFailWithError(errorCode,errorMsg,fatal,redirectTo,dismissVCOnCancel)
        }
    }

    public override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        scope.launch{
            // Becomes the decrypted object, the plain "results" object, or null when "data" is
            // missing; a decryption failure ends the launch here.
            val jsonObject = jsonData.optJSONObject("data").let {

            // optString gives an empty string for a missing key, so only an exact "1" takes the
            // decryption path.
            if(it?.optString("encrypt") == "1") {
                try {
                    val results:String? = it?.optString("results")
                    // A missing "results" throws here; the catch reports the error, frees the lock
                    // and ends processing, so the dispatch below does not run.
                    parseJsonObject4 (results!!)
                }catch (e: Exception){
                    Log.i(this@PropertySubscribeDataModel.CLASS_NAME, e.message.toString())
                    ErrorReporter.getInstance().logException(e)
                    this@PropertySubscribeDataModel.running_lock = false
                    // Any decryption failure is reported as fatal with a localized message, or an
                    // empty one when context is null.
                    this@PropertySubscribeDataModel.delegate?.didFailWithError(null, this@PropertySubscribeDataModel.context?.getString(R.string.property_subscription_content_error) ?:"", true, null, null)
                    return@launch
                }
            }
            else{
                it?.optJSONObject("results")
            } }
            // The label lets the loadAddSubscribeForm branch leave with return@block without
            // ending the whole launch.
            run block@{
                try {
                    // Dispatch uses svrRequest.currentTag, not the tagName argument passed in.
                    when (this@PropertySubscribeDataModel.svrRequest.currentTag) {
                        TAG.loadSubscribeFormByCat.name -> {
                            JsonResultProcessor().process(jsonObject)
                            // Gson returns null for a null string, so a missing "data" object
                            // reaches the delegate as a null Subscribe.
                            val subscribe = gson.fromJson(jsonObject?.toString(), Subscribe::class.java)
                            running_lock = false

                            this@PropertySubscribeDataModel.delegate?.didRecieveDataUpdate(subscribe)
                        }
                        TAG.loadAddSubscribeForm.name -> {
                            // The lock is freed before parsing; a parse failure here is reported
                            // by the inner catch, not the outer one.
                            running_lock = false
                            try {
                                val formsItem = gson.fromJson(jsonObject?.toString(), FormsItem::class.java)
                                this@PropertySubscribeDataModel.delegate?.didLoadAddSubscribeForm(formsItem)
                                return@block
                            } catch (e: Exception) {
                                this@PropertySubscribeDataModel.delegate?.didFailWithError(
                                    null
                                    , this@PropertySubscribeDataModel.context?.getString(R.string.property_subscription_content_error) ?:"", true, null, null
                                )
                                return@block
                            }
                        }
                        // Identical handling to loadSubscribeFormByCat: process, parse into
                        // Subscribe, free the lock, notify.
                        TAG.requestSubscribe.name -> {
                            JsonResultProcessor().process(jsonObject)
                            val subscribe = gson.fromJson(jsonObject?.toString(), Subscribe::class.java)
                            running_lock = false

                            this@PropertySubscribeDataModel.delegate?.didRecieveDataUpdate(subscribe)
                        }
                        TAG.addEdit.name -> {
                            this@PropertySubscribeDataModel.running_lock = false
                            // Reads "result" from the top-level response and "msg" from the raw
                            // "data" object, not from the decrypted jsonObject.
                            this@PropertySubscribeDataModel.delegate?.didAddEdit(jsonData.optString("result"), jsonData.optJSONObject("data")?.optString("msg"))
                        }
                        TAG.deleteSubscribe.name -> {
                            this@PropertySubscribeDataModel.running_lock = false
                            // Same reply shape as addEdit: top-level "result" plus "data.msg".
                            this@PropertySubscribeDataModel.delegate?.didDelete(jsonData.optString("result"), jsonData.optJSONObject("data")?.optString("msg"))
                        }
                        else -> { }
                    }
                } catch (e: Exception) {
                    // Catches failures from JsonResultProcessor, Gson and the delegate callbacks
                    // themselves, and reports each as a fatal content error.
                    this@PropertySubscribeDataModel.running_lock = false
                    this@PropertySubscribeDataModel.delegate?.didFailWithError(null, this@PropertySubscribeDataModel.context?.getString(R.string.property_subscription_content_error) ?:"", true, null, null)
                }
            }
        }
    }
}
