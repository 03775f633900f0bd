/*
 * Sends property map search requests through a RequestSender whose delegate is this model, and
 * turns the replies into PropertyMapSearchDataModelDelegate callbacks. Each request posts form
 * data with a TAG name, and didSvrReqSuccess reads that tag back to parse the reply either as a
 * MapResult or as a PropertyItem list. The requesting flag is set before each post and cleared on
 * success or failure. Delegate callbacks are launched on scope rather than called directly.
 */
package com.torsavio.hse28_2.propertymapsearch.model

import android.content.Context
import android.util.Log
import app.map.model.MapResult
import app.search.AppNavigation
import reporting.ErrorReporter
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.decryptJsonObject
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import listing.model.PropertyItem
import processing.JsonResultProcessor
import org.json.JSONObject

/**
 * Property Map Search Model
 *
 * @property delegate object that receive events from this class
 */
class PropertyMapSearchDataModel(private val context: Context): NewServerRequestDelegate {
    /**
     * The constant names are sent as request tags and compared in didSvrReqSuccess, so renaming
     * one changes which parser a reply reaches.
     */
    enum class TAG {
        requestDataNew,
        findNewProperty
    }
    private val logTag = "PropertyMapSearchDataModel"

    private val requestManager = RequestSender()
    private val gson = Gson()
    private var active = true
    /**
     * True from a post until its success or failure callback; requestNewPropertiesMap and
     * requestNewProperties return early while it is set.
     */
    private var requesting = false
    private var criteria: List<Pair<String, String>>? = null

    init {
        Log.i(logTag, "PropertyDataModel init")
        // Must be set before any request so that replies come back to this model.
        requestManager.delegate = this
    }

    /**
     * Joins every criteria pair into one form_data value via buildQueryString and posts it with
     * the findNewProperty tag, so the reply is parsed as a PropertyItem list.
     */
    fun requestNewPropertiesMap(criteria: List<Pair<String, String>>?) {
        if (this.requesting) {
            return
        }
        this.criteria = criteria?.toMutableList()
        // A missing config gives a null url, and a missing section or key gives a null or empty
        // url; either is passed on as is.
        val url = AppConfig.getConfig()?.optJSONObject("new-properties")?.optJSONObject("apiUrls")?.optString("newproperties_map")
        var postBody = mutableListOf<Pair<String,String>>()
        criteria?.let { crit ->
            postBody.addAll(crit)
        }
        val postValues = Parameters.build {
            append("form_data", buildQueryString(postBody.toMutableList()))
        }

        this.requesting = true
        requestManager.postFormData(context = context, url = url, postBody = postValues, tag = TAG.findNewProperty.name)
    }

    /**
     * Receives every result and error; while it is null, replies are still parsed but nothing is
     * delivered.
     */
    var delegate: PropertyMapSearchDataModelDelegate? = null


    override fun destroy() {
        super.destroy()
        return
    }

    /**
     * Data Network Error Handler
     * @param errorCode the string presentation of errorCode occurred,
     * @param errorMsg  additional information for the error
     * @param redirectTo serialized navigation target, if any
     */
    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        // Cleared first so that a new request can start after any failure.
        this.requesting = false
        scope.launch {
            // Removes the literal ,"other_data":[] fragment before parsing, so
            // {"x":1,"other_data":[]} becomes {"x":1}; a null redirectTo gives a null target.
            val targetClass: AppNavigation? = if (redirectTo!=null) { gson.fromJson(redirectTo?.replace(",\"other_data\":[]",""), AppNavigation::class.java) } else { null }
            delegate?.didSvrReqFailWithError(errorCode, errorMsg, fatal, targetClass, dismissVCOnCancel)
        }
    }

    /**
     * Data request success handler
     * @param jsonData the json object contain property list data
     */
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "[didSvrReqSuccess] <Completed>")

        var dataNew:JSONObject? = null

        // With no data object, dataNew stays null, and the branches below deliver a null MapResult
        // or an empty list.
        if (jsonData.optJSONObject("data")!=null) {
            val data = jsonData.optJSONObject("data")

            // Only the string "1" means encrypted, and then results is a string to decrypt;
            // otherwise results must already be a JSON object, or dataNew stays null.
            if (data.optString("encrypt") == "1") {
                try {
                    val dataPayload = data.optString("results")
                    dataNew = decryptJsonObject(dataPayload)
                } catch(error:Exception) {
                    Log.i(logTag, error.message.toString())
                    ErrorReporter.getInstance().report(error)
                    // A decrypt failure reports an error and processing ends here, so no second
                    // callback follows.
                    this.requesting = false
                    scope.launch {
                        delegate?.didSvrReqFailWithError(null,
                                "Unable to decrypt result for Search Property",
                                true,
                                null,
                                null)
                    }
                    return
                }
            } else {
                data.optJSONObject("results")?.let {
                    dataNew = it
                }
            }
        }

        try {
        // Cleared before processing so the flag is reset even when JsonResultProcessor throws and
        // the outer catch reports it.
        this.requesting = false
            JsonResultProcessor().process(dataNew)
        scope.launch {
            try {
            val gson = this@PropertyMapSearchDataModel.gson
            // A tag that matches neither constant delivers nothing to the delegate.
            if (tagName == TAG.requestDataNew.name) {
                val res: MapResult? = gson.fromJson(dataNew?.toString(), MapResult::class.java)
                delegate?.didRecieveDataUpdate(res)
            } else if (tagName == TAG.findNewProperty.name) {
                // A missing or non-array NewPropertyItems gives an empty list instead of null.
                val properties = if (dataNew?.optJSONArray("NewPropertyItems") == null) {
                    ArrayList<PropertyItem>()
                } else {
                    val newPropertyListStr = dataNew?.optJSONArray("NewPropertyItems").toString()
                    gson.fromJson<List<PropertyItem>>(newPropertyListStr, PropertyListTypeToken().type)
                }
                delegate?.didRecieveDataUpdate(properties)
            }
            } catch (error: Exception) {
                delegate?.didSvrReqFailWithError(null,
                        "Unable to decrypt result for Property Map Search",
                        true,
                        null,
                        null)
            }
        }
        }catch (error:Exception){
            scope.launch {
                delegate?.didSvrReqFailWithError(null,
                        "Unable to decrypt result for Property Map Search",
                        true,
                        null,
                        null)
            }
        }
    }

    /**
     * Requests map data with all criteria sent as form_data; ignored while a request is running
     */
    fun requestNewProperties(criteria: List<Pair<String, String>>?) {
        if (this.requesting) {
            return
        }
        this.criteria = criteria?.toMutableList()

        val url = AppConfig.getConfig()?.optJSONObject("property")?.optJSONObject("apiUrls")?.optString("property_map")
        val postValues = Parameters.build {
            // Null criteria send an empty form_data value rather than leaving the parameter out.
            append("form_data", criteria?.let { buildQueryString(it.toMutableList()) } ?: "")
        }
        this.requesting = true
        requestManager.postFormData(context = context,
                url = url,
                postBody = postValues,
                tag = TAG.requestDataNew.name)
    }


    /**
     * The property map (the estates' markers) for the map screen's criteria: buy/rent and main type.
     */
    fun fetchData(dictionary: List<Pair<String, String>>?) = requestNewProperties(dictionary)

    /**
     * Requests the property map with each criteria pair sent as its own parameter
     */
       fun requestPropertyMap(criteria: List<Pair<String, String>>?) {
        val loggingTag = "propertyList"

        // This method stores criteria without copying and does not check requesting, so it posts
        // even while another request is pending.
        this.criteria = criteria
        val url = AppConfig.getConfig()?.optJSONObject("property")?.optJSONObject("apiUrls")?.optString("property_map")

        Log.i(loggingTag, "requestData property list - start")

        val postValues = Parameters.build {
            // Each pair becomes its own parameter, and repeated keys are kept as several values
            // under that name.
            criteria?.forEach {
                append(it.first, it.second)
            }
        }

        // Logs only the first page value, or null when no page pair was given.
        Log.i(logTag, "params: ${postValues["page"]}")
        this.requesting = true
        requestManager.postFormData(context = context,
                url = url,
                postBody = postValues,
                tag = TAG.requestDataNew.name)
    }
}
