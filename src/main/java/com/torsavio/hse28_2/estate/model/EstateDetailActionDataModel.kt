/*
 * Sends estate detail actions (floor plan, contact counter, unit transactions, price chart) to
 * URLs read from AppConfig, and turns each reply into one call on
 * EstateDetailActionDataModelDelegate. Each request method builds form parameters from a fixed
 * action plus the caller's pairs, labels the request with a TAG name and hands it to svrRequest.
 * The sender then calls back didSvrReqSuccess or didSvrReqFailWithError on this object. On
 * success, data.results is unwrapped, a branch is chosen by the sender's current tag, and the
 * payload is deserialized with Gson. Every request method and both callbacks share running_lock,
 * so a new request is accepted only after the previous reply has been handled.
 */
package com.torsavio.hse28_2.estate.model

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan.FloorPlan

import io.ktor.http.Parameters

import kotlinx.coroutines.launch

import org.json.JSONObject

import app.chart2.DetailChart
import processing.JsonResultProcessor
import reporting.ErrorReporter

/**
 * Issues estate detail actions through one RequestSender and reports replies to delegate.
 * running_lock allows one request at a time: calls made while it is set are dropped silently.
 */
class EstateDetailActionDataModel(context: Context) : NewServerRequestDelegate {
    /**
     * Receives every outcome; while it is null, replies are still processed and the lock is
     * released, but nothing is reported.
     */
    var delegate: EstateDetailActionDataModelDelegate? = null
    /**
     * Each request method sets this to true and both callbacks clear it; if neither callback runs,
     * every later request is dropped.
     */
    var running_lock = false
    private val gson = Gson()
    var CLASS_NAME: String = "EstateDetailActionDataModel"
    val svrRequest = RequestSender()
    private var context: Context? = context


    init {
        // Registers this object as the sender's delegate, so replies return to the two didSvrReq
        // callbacks below.
        svrRequest.setDelegate(this)
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // The lock is cleared before the delegate call is queued, so the delegate can start
        // another request from inside didFailWithError.
        running_lock = false
        scope.launch {
            delegate?.didFailWithError(
                errorCode,
                errorMsg,
                fatal,
                redirectTo,
                dismissVCOnCancel
            )
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        try {
            val dataJson: JSONObject? = jsonData.optJSONObject("data")

            // Results arrive either as an encrypted string or as a plain JSON object
            val result: JSONObject? = if(dataJson != null){
                // Only the exact string "1" selects the string form. For example,
                // {"encrypt":"1","results":"..."} goes to parseJsonObject4, while
                // {"results":{...}} is read as an object. Any other shape leaves result null.
                if(dataJson.optString("encrypt") == "1"){
                    parseJsonObject4(dataJson.optString("results"))
                }else{
                    dataJson.optJSONObject("results")
                }
            }else{
                null
            }
            scope.launch {
                // On success the lock is cleared only when this block runs, so a request made
                // between the reply and this point is still dropped; the per-branch clears repeat
                // this same step.
                running_lock = false
                // The branch is picked by svrRequest.currentTag, not by the tagName argument.
                // Because new_home_search_chart and search_chart both send TAG.search_chart, their
                // replies share one branch.
                when (svrRequest.currentTag) {
                    TAG.IncrementCounter.name -> {
                        running_lock = false
                        delegate?.didIncrementCounter()
                    }

                    TAG.getFloorPlan.name -> {
                        running_lock = false
                        Log.i(CLASS_NAME, "result -  "+ result)
                        try {
                            JsonResultProcessor().process(result)
                            // If result is null, the string passed is null and Gson returns null,
                            // so the delegate receives a null floor plan rather than an error.
                            val floorPlan = gson.fromJson(result?.toString(), FloorPlan::class.java)
                            delegate?.didGetFloorPlan(floorPlan)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            running_lock = false
                            delegate?.didFailWithError(
                                null,
                                "Unable to decrypt result for detail chart",
                                true,
                                null,
                                null
                            )
                        }
                    }

                    TAG.search_chart.name -> {
                        running_lock = false
                        try {
                            JsonResultProcessor().process(result)
                            // The chart is read one level deeper, from results.data. If either
                            // level is missing, Kotlin turns the null into the text "null", which
                            // Gson also maps to a null chart.
                            val detailChart = gson.fromJson(result?.optJSONObject("data").toString(), DetailChart::class.java)
                            delegate?.didSearchChart(detailChart)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            running_lock = false
                            delegate?.didFailWithError(
                                null,
                                "Unable to decrypt result for detail chart",
                                true,
                                null,
                                null
                            )
                        }
                    }

                    TAG.getAllTransFromUnit.name -> {
                        running_lock = false
                        // A missing result or a missing html key both yield an empty string.
                        delegate?.didGetAllTransFromUnit(result?.optString("html") ?: "")
                    }

                    else -> {
                        // Reached for any tag other than the four handled above, such as
                        // new_properties_search_chart.
                        running_lock = false

                        delegate?.didFailWithError(
                            null,
                            "Unable action for estate detail",
                            true,
                            null,
                            null
                        )


                    }
                }
            }

        } catch (e: Exception) {
            // This catches only exceptions thrown before the coroutine is launched, for example
            // while parsing an encrypted results string; failures inside the branches are handled
            // there.
            e.printStackTrace()
            ErrorReporter.getInstance().report(e)
            running_lock = false
            scope.launch {
                delegate?.didFailWithError(
                    null,
                    "Unable to decrypt result for estate detail",
                    true,
                    null,
                    null
                )
            }

        }
    }

    fun getFloorPlan(data: List<Pair<String, String>>) {
        if (!running_lock) {
            running_lock = true
            // The config is looked up again on each call; apiUrl is null when estate_page or
            // apiUrls is absent.
            val estatePageJson = AppConfig.config.optJSONObject("estate_page")
            val apiUrlsJson = estatePageJson?.optJSONObject("apiUrls")
            val apiUrl: String? = apiUrlsJson?.optString("doaction_detail")
            // action is appended first and the caller's pairs follow in list order. Ktor's append
            // adds values, so a duplicate key, including action, is sent with several values.
            val parameters = Parameters.Companion.build {
                append("action", "getFloorPlan")
                data.forEach { pair ->
                    append(pair.first, pair.second)
                }
            }
            svrRequest.sendRequest(context, apiUrl, parameters, TAG.getFloorPlan.name, false)

        }
    }

    /**
     * For example, with field phone and data [("id","5")], the request carries
     * action=get_estate_agent_data, field=phone, id=5. The reply has no payload and only triggers
     * didIncrementCounter.
     */
    fun incrementCounter(field: FIELD, data: List<Pair<String, String>>) {
        if (!running_lock) {
            running_lock = true
            Log.i(CLASS_NAME, "[incrementCounter] <Started> action: ${field.name}")
            val estatePageJson = AppConfig.config.optJSONObject("estate_page")
            val apiUrlsJson = estatePageJson?.optJSONObject("apiUrls")
            val apiUrl: String? = apiUrlsJson?.optString("doaction_detail")
            val parameters = Parameters.Companion.build {
                append("action", "get_estate_agent_data")
                append("field", field.name)
                data.forEach { pair ->
                    append(pair.first, pair.second)
                }
            }
            svrRequest.sendRequest(context, apiUrl, parameters, TAG.IncrementCounter.name, false)

        }
    }

    /**
     * Adds nothing beyond the parent's destroy.
     */
    override fun destroy() {
        super.destroy()
    }

    enum class FIELD {
        whatsapp, phone, sms, wechat
    }

    enum class ACTION {
        get_real_whatsapp, get_real_phone, get_real_sms
    }

    /**
     * The reply reaches the delegate as the html string from results.
     */
    fun getAllTransFromUnit(data: List<Pair<String, String>>) {
        if (!running_lock) {
            running_lock = true
            val estatePageJson = AppConfig.config.optJSONObject("estate_page")
            val apiUrlsJson = estatePageJson?.optJSONObject("apiUrls")
            val apiUrl: String? = apiUrlsJson?.optString("doaction_detail")
            val parameters = Parameters.Companion.build {
                append("action", "get_all_trans_from_unit")
                data.forEach { pair ->
                    append(pair.first, pair.second)
                }
            }
            svrRequest.sendRequest(context, apiUrl, parameters, TAG.getAllTransFromUnit.name, false)

        }
    }

    enum class TAG {
        IncrementCounter, getFloorPlan, search_chart, new_properties_search_chart, getAllTransFromUnit
    }

    /**
     * Reads the new-properties section and its detail_doaction key instead of estate_page, but
     * still tags the request search_chart.
     */
    fun new_home_search_chart(data: List<Pair<String, String>>) {
        if (!running_lock) {
            running_lock = true
            val newPropertiesPageJson = AppConfig.config.optJSONObject("new-properties")
            val apiUrlsJson = newPropertiesPageJson?.optJSONObject("apiUrls")
            val apiUrl: String? = apiUrlsJson?.optString("detail_doaction")
            val parameters = Parameters.Companion.build {
                append("action", "search_chart")
                data.forEach { pair ->
                    append(pair.first, pair.second)
                }
            }
            svrRequest.sendRequest(context, apiUrl, parameters, TAG.search_chart.name, false)

        }
    }

    /**
     * Same action as new_home_search_chart, but sent to estate_page's doaction_detail URL.
     */
    fun search_chart(data: List<Pair<String, String>>){
        if (!running_lock) {
            running_lock = true
            val estatePageJson = AppConfig.config.optJSONObject("estate_page")
            val apiUrlsJson = estatePageJson?.optJSONObject("apiUrls")
            val apiUrl: String? = apiUrlsJson?.optString("doaction_detail")
            val parameters = Parameters.Companion.build {
                append("action", "search_chart")
                data.forEach { pair ->
                    append(pair.first, pair.second)
                }
            }
            svrRequest.sendRequest(context, apiUrl, parameters, TAG.search_chart.name, false)
        }
    }

}
