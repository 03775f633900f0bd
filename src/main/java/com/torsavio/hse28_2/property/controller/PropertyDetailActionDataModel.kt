/*
 * Records a contact action (phone, whatsapp, sms or wechat) on a property ad by sending a
 * "statistic_inc" request to the detail_action URL from the app config. RequestSender, whose
 * delegate this model becomes in init, reports back through didSvrReqSuccess or
 * didSvrReqFailWithError. A success hands any contacts in the reply to the delegate. The
 * incrementing flag drops a new call while one is pending, and both callbacks clear it.
 */
package com.torsavio.hse28_2.property.controller

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import com.torsavio.hse28_2.property.model.propertyListItem.Contact
import hk.com.squarefoot.app.R
import io.ktor.http.Parameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class PropertyDetailActionDataModel(context: Context):NewServerRequestDelegate{
    enum class TAG{
        updateDiscount,
        IncrementCounter
    }
    private  val logTag = "PropertyDetailActionDataModel"
    enum class ACTION {
        phone, whatsapp, sms, wechat
    }
    /**
     * Kept for the request and the error string; it is nullable, so the error text falls back to
     * "".
     */
    private var context: Context?=null
    var incrementing = false
    var delegate : PropertyDetailActionDataModelDelegate?=null
    val requestManager = RequestSender()
    private val gson = Gson()

    init {
        run {
            requestManager.setDelegate(this@PropertyDetailActionDataModel)
            this.context = context
        }
    }
    fun incrementCounter( action: ACTION, ad_id: String, timeStamp: String){
        // A call made while a request is pending is dropped, not queued.
        if (!incrementing) {
            incrementing = true
            Log.i(logTag,"[incrementCounter] <Started> action: "+action.name)
            val options = AppConfig.getConfig().optJSONObject("property")
            // The URL is null when the property config or its apiUrls entry is missing.
            val apiUrl = options?.optJSONObject("apiUrls")?.optString("detail_action")

            val parameter = Parameters.build {
                append("action","statistic_inc")
                append("user_action",action.name)
                append("ad_id",ad_id)
                append("timeStamp",timeStamp)
            }
            requestManager.sendRequest(context, apiUrl, parameter, TAG.IncrementCounter.name)
        }
    }
    override fun destroy() {
        super.destroy()
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        incrementing = false
        // Clears the flag first, then reports the failure on the data model's scope.
        scope.launch {
            delegate?.didFailWithError(errorCode,errorMsg,fatal, redirectTo,dismissVCOnCancel)
        }
    }

    override val scope: CoroutineScope
        get() = super.scope

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag,(requestManager.currentTag ?: "") + "] <Completed>")

        scope.launch {
            try {
                val data = jsonData.optJSONObject("data")
                val results:JSONObject?
                if (data!= null) {
                    // Results may arrive as an encrypted string
                    if (data.optString("encrypt") == "1") {
                        results = parseJsonObject4(data.optString("results"))
                    } else
                        results = data.optJSONObject("results")
                }else
                    results = null

                    incrementing = false
                    // Checks the sender's currentTag rather than the tagName argument; any other
                    // tag is reported as a data error.
                    if (requestManager.currentTag== TAG.IncrementCounter.name) {
                        val contacts= results?.optJSONArray("contacts")
                        // A non-empty contacts array is parsed through ContactListTypeToken; an
                        // absent or empty one calls didIncrementCounter with its default null.
                        if (contacts!= null && contacts.length() > 0) {
                            val ct = Gson().fromJson<List<Contact>>(contacts.toString(),ContactListTypeToken().type)

                            delegate?.didIncrementCounter(ct)
                        }else
                            delegate?.didIncrementCounter()

                    }else {
                        val strError = context?.resources?.getString(R.string.error_data_error_try_later)?:""
                        delegate?.didFailWithError(null, strError,true, null, null)
                    }
            }catch (e: Exception) {
                    // Any exception during parsing is reported as a fatal data error.
                    e.printStackTrace()
                val strError = context?.resources?.getString(R.string.error_data_error_try_later)?:""
                delegate?.didFailWithError(null, strError,true, null, null)
            }
        }
    }
}
