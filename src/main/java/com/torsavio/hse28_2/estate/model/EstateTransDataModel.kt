/*
 * Sends estate transaction, history and deal-trend requests through one RequestSender and turns
 * each response into a Transtion or FloorUnit for the delegate. Each request method returns early
 * while running_lock is set, and otherwise sets it and sends. The success and failure callbacks
 * clear it, so a request made while another is pending is dropped. Responses are routed by the tag
 * given to sendRequest: "getHistory" yields a FloorUnit and any other tag a Transtion.
 */
package com.torsavio.hse28_2.estate.model

import android.content.Context
import android.util.Log
import app.search.AppNavigation
import reporting.ErrorReporter
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.decryptJsonObject
import com.torsavio.hse28_2.estate.adapter.EstateDetailAdapter
import com.torsavio.hse28_2.estate.model.Estate.Detail.FloorUnit.FloorUnit
import com.torsavio.hse28_2.estate.model.Estate.transtion.Transtion
import io.ktor.http.ParametersBuilder
import kotlinx.coroutines.launch
import processing.JsonResultProcessor
import org.json.JSONObject

/**
 * Wraps RequestSender for estate transaction and deal trend requests and forwards parsed
 * results to the delegate.
 */
internal class EstateTransDataModel(context: Context) : NewServerRequestDelegate {
    var CLASS_NAME = "EstateTransDM"
    var newSvrRequest: RequestSender = RequestSender()
    private val gson: Gson = Gson()
    var isRefresh = true
    /**
     * Set when a request is sent and cleared on every callback path; while it is true, each
     * request method returns without sending.
     */
    var running_lock = false
    var unpaidItem = false
    /**
     * Page asked for when requestData runs with isRefresh false; the values "", "null" and "0"
     * mean there is no further page.
     */
    var nextPage = "2"
    var delegate: EstateTransDataModelDelegate? = null
    private var context: Context? = null
    var criteria: MutableList<Pair<String, String>>? = null

    /**
     * Constant names double as request tags through type.name, so getHistory routes the response
     * to FloorUnit parsing.
     */
    enum class TRANSFIELD {
        buy,
        rent,
        history,
        getHistory,
        other (),
    }

    private var type: TRANSFIELD = TRANSFIELD.buy

    /**
     * Registering as the sender's delegate is what brings responses back to didSvrReqSuccess and
     * didSvrReqFailWithError.
     */
    init {
        newSvrRequest.setDelegate(this)
        this.context = context
    }

    /**
     * Takes the payload from the "data" object and picks the model by tagName. If "data" is
     * absent, jsonResult stays null, Gson returns null for the null string, and the delegate gets
     * a null model.
     */
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {

        Log.i(CLASS_NAME, "[didSvrReqSuccess] <Completed>")

        var jsonResult: JSONObject? = null
        val jsonDetail: JSONObject? = jsonData.optJSONObject("data")
        if (jsonDetail != null) {
            // With encrypt "1", results holds an encrypted string. If decryption fails, the lock
            // is cleared, a fatal error is reported and parsing is skipped.
            if (jsonDetail.optString("encrypt") == "1") {
                var transResult: JSONObject? = null
                try {
                    val encryptString = jsonDetail.optString("results")
                    transResult = decryptJsonObject(encryptString)
                } catch (ex: java.lang.Exception) {
                    Log.i(CLASS_NAME, ex.message.toString())
                    ErrorReporter.getInstance().reportError(ex)
                    this.running_lock = false
                    scope.launch {
                        delegate?.didSvrReqFailWithError(
                            null,
                            "Unable to decrypt result for estate trans",
                            true,
                            null,
                            null
                        )
                    }
                    return
                }
                jsonResult = transResult
            } else {
                jsonResult = jsonDetail.optJSONObject("results")
            }
        }
        //Result
        if (tagName == "getHistory") {
            //get the data
            var floorUnit: FloorUnit? = null
            // JsonResultProcessor runs on the payload before Gson maps it to the model.
            try {
                JsonResultProcessor().process(jsonResult)
                floorUnit = gson.fromJson<FloorUnit>(jsonResult?.toString(), FloorUnit::class.java)
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
                this.running_lock = false
                scope.launch {
                    delegate?.didSvrReqFailWithError(
                        null,
                        "Unable to decrypt result for estate detail",
                        true,
                        null,
                        null
                    )
                }
            }
            scope.launch {
                this@EstateTransDataModel.running_lock = false
                this@EstateTransDataModel.delegate?.didFloorUnitRecieveDataUpdate(floorUnit)
            }
        } else {
            var transtion: Transtion? = null
            try {
                JsonResultProcessor().process(jsonResult)
                transtion = gson.fromJson<Transtion>(jsonResult?.toString(), Transtion::class.java)
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
                this.running_lock = false
                scope.launch {
                    delegate?.didSvrReqFailWithError(
                        null,
                        "Unable to decrypt result for estate detail",
                        true,
                        null,
                        null
                    )
                }
            }
            scope.launch {
                this@EstateTransDataModel.running_lock = false
                this@EstateTransDataModel.delegate?.didRecieveDataUpdate(transtion, tagName)
            }

        }
    }

    /**
     * Clears the lock, then forwards the sender's failure with the redirect JSON string converted
     * to AppNavigation.
     */
    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        this.running_lock = false
        scope.launch {
            var redirectToAppNavigation: AppNavigation? = null
            if (redirectTo != null) {
                // Every "[]" is rewritten as "{}" so that Gson can map empty arrays onto object
                // fields; for example, {"params":[]} becomes {"params":{}}.
                redirectToAppNavigation = gson.fromJson<AppNavigation>(
                    redirectTo.replace("[]", "{}"),
                    AppNavigation::class.java
                )
            }
            this@EstateTransDataModel.delegate?.didSvrReqFailWithError(
                errorCode,
                errorMsg,
                fatal,
                redirectToAppNavigation,
                dismissVCOnCancel
            )
        }
    }

    override fun destroy() {
        super.destroy()
    }

    /**
     * Sends a request without parameters, tagged with the enum name. For example, TRANSFIELD.rent
     * sends the tag "rent", so the response is parsed as a Transtion.
     */
    fun getTransactionDetail(url: String, type: TRANSFIELD) {

        if (this.running_lock) {
            return
        }

        this.type = type

        this.running_lock = true
        val params = ParametersBuilder().build()
        newSvrRequest.sendRequest(this.context, url, params, type.name)
    }

    /**
     * Pages through transaction listings. isRefresh and criteria are stored before the lock check,
     * so they are kept even when the call is dropped. A refresh asks for page 1, and otherwise
     * nextPage is used.
     */
    fun requestData(isRefresh: Boolean, criteria: MutableList<Pair<String, String>>?) {
        this.isRefresh = isRefresh
        this.criteria = criteria

        if (this.running_lock) {
            return
        }
        var params = mutableListOf<Pair<String, String>>()
        var page: String = "1"
        if (!isRefresh) {
            Log.i(CLASS_NAME, "this.nextPage " + this.nextPage)
            // When there is no further page, the delegate is called directly rather than through
            // scope.launch, and nothing is sent.
            if (this.nextPage == "" || this.nextPage == "null" || this.nextPage == "0") {
                running_lock = false
                delegate?.didSvrReqFailWithError(
                    null,
                    "Unable to decrypt result for estate detail",
                    true,
                    null,
                    null
                )
                return
            }
            page = this.nextPage
        }
        var url = AppConfig.getConfig()?.optJSONObject("estate_page")?.optJSONObject("apiUrls")
            ?.optString("doaction_detail")
        Log.i(CLASS_NAME, " Page " + page)
        // Criteria come first and the page last; for example, [("field","rent")] with nextPage "2"
        // gives field=rent and page=2.
        params.addAll(criteria ?: emptyList())
        params.add(Pair("page", page))

        val builder = ParametersBuilder()
        params.forEach {
            builder.append(it.first, it.second)
        }
        var p = builder.build()
        Log.i(CLASS_NAME, "params: " + p["page"])
        this.running_lock = true
        // The value of the "field" criterion becomes the tag, such as "rent". Without one the tag
        // is empty, and both cases parse as a Transtion.
        val type = criteria?.firstOrNull { it.first == "field" }?.second ?: ""
        newSvrRequest.sendRequest(this.context, url, p, type)
    }

    /**
     * Sends the action get_deal_trend_data plus the caller's pairs to the doaction_detail
     * endpoint. The getHistory tag makes the response parse as a FloorUnit.
     */
    fun getDealTrendData(data: MutableList<Pair<String, String>>) {

        if (this.running_lock) {
            return
        }

        this.running_lock = true

        val url =
            AppConfig.getConfig().optJSONObject("estate_page")?.optJSONObject("apiUrls")
                ?.optString("doaction_detail")

        var params = mutableListOf<Pair<String, String>>()
        params.add(Pair("action", "get_deal_trend_data"))
        params.addAll(data)

        val builder = ParametersBuilder()
        params.forEach {
            builder.append(it.first, it.second)
        }
        var p = builder.build()

        newSvrRequest.sendRequest(
            this.context,
            url,
            p,
            "getHistory"
        )
    }

    /**
     * Requests deal-trend data from a ready-made url with no parameters, tagged with
     * EstateDetailAdapter.FIELD.THREE_MONTHS.tag.
     */
    fun getDealTrendData(url: String) {

        if (this.running_lock) {
            return
        }

        this.running_lock = true

        val params = ParametersBuilder().build()

        newSvrRequest.sendRequest(
            this.context,
            url,
            params,
            EstateDetailAdapter.FIELD.THREE_MONTHS.tag
        )
    }
}
