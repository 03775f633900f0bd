/*
 * Fetches one property detail from a URL through RequestSender and passes either a parsed
 * SearchRender or an error to a PropertyDetailDataModelDelegate. requestData sets isRequesting to
 * block overlapping requests, and each success or failure path clears it again. On success, the
 * "data" object is decrypted with parseJsonObject4 when its "encrypt" flag is "1"; otherwise its
 * "results" object is used as it is. The result then goes through JsonResultProcessor and is
 * mapped by Gson. Most delegate calls are launched on the scope inherited from
 * NewServerRequestDelegate, so they arrive asynchronously.
 */
package com.torsavio.hse28_2.property.model

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import com.torsavio.hse28_2.property.model.propertyListItem.searchRender.SearchRender
import reporting.ErrorReporter
import io.ktor.http.Parameters
import processing.JsonResultProcessor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class PropertyDetailDataModel constructor(
        context: Context
): NewServerRequestDelegate {

    private val logTag: String = "PropertyDetailDM"

    fun requestData(detailUrl: String?) {
        // A call made while a request is still running is dropped, not queued, so callers must
        // wait for a delegate callback before asking again.
        if (!this.isRequesting) {
            this.isRequesting = true
            Log.i(this.logTag, "[requestData]")
            // No query parameters are added, so the request carries only detailUrl, and the tag
            // passed along is the empty string.
            val parameters = Parameters.build { }
            this.serverRequest.sendParameters(this.context, detailUrl, parameters, "")
        }
    }
    /*
     ----------------------------
     MARK: - Delegate
     ----------------------------
     */
    var delegate: PropertyDetailDataModelDelegate? = null
    /*
     ----------------------------
     MARK: - Internal Variables
     ----------------------------
     */
    private val gson = Gson()
    var isRequesting: Boolean = false
    private val serverRequest = RequestSender()
    /**
     * The context is kept so it can be handed to sendParameters on every request.
     */
    private var context: Context? = context

    /*
     ----------------------------
     MARK: - Liftcycle Methods
     ----------------------------
     */
    init {
        // Property initializers and init blocks run in declaration order, so serverRequest already
        // exists here; registering at construction routes its callbacks to this model.
        this.serverRequest.setDelegate(this)
    }

    override fun destroy() {
        super.destroy()
    }
    /*
     ----------------------------
     MARK: - Server Request Delegate Methods
     ----------------------------
     */
    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        this.isRequesting = false
        // isRequesting is cleared before this coroutine runs, so a new request can start before
        // the delegate has even seen the error.
        scope.launch {
            delegate?.didFailWithError(
                    errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel
            )
        }

    }

    /**
     * Forwards to the interface's default scope, which all launched delegate calls here use.
     */
    override val scope: CoroutineScope
        get() = super.scope

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        /*
         ----------------------------
         MARK: - 1. Pre-process Parsing
         ----------------------------
         */
        var data: JSONObject? = null
        val dataObj =  jsonData.optJSONObject("data")


        if (dataObj != null) {
            // org.json's optString returns an empty string for a missing key, so an absent flag
            // takes the non-encrypted branch.
            if (dataObj.optString("encrypt") == "1") {
                //encrypted
                try {
                    val encryptedResutls = dataObj.optString( "results")
                    data =  parseJsonObject4(encryptedResutls)
                } catch (e: Exception) {
                    Log.i(this.logTag, e.message.toString())
                    ErrorReporter.instance().report(e)
                    // A decrypt failure reports an error and ends processing, so the steps below
                    // do not run.
                    this.isRequesting = false
                    scope.launch {
                        delegate?.didFailWithError(null, "Unable to decrypt property detail", true, null, null)
                    }
                    return

                }


            } else {
                //non encrypted
                data = dataObj.optJSONObject("results")
            }

        }

        /*
         ----------------------------
         MARK: - 2. Json Processor
         ----------------------------
         */
        val p = JsonResultProcessor()

        // data may be null here when the "data" object is missing.
        p.process(data)

        /*
         ----------------------------
         MARK: - 3. Data Model Parsing
         ----------------------------
         */
        var detail: SearchRender? = null
        try {
            // When data is null, the string passed is null; Gson returns null for that, so detail
            // stays null without an exception.
            detail = this.gson.fromJson(data?.toString(), SearchRender::class.java)
        } catch (e: Exception) {
            ErrorReporter.instance().report(e)
            this.isRequesting = false
            // Unlike the other delegate calls, this one is not launched on scope, so it runs
            // directly on the callback's thread.
            delegate?.didFailWithError(null, "Unable to decrypt result for property detail", true, null, null)
        }
        this.isRequesting = false
        // didRecieveDataUpdate is sent even after a parse failure, so the delegate may receive
        // both an error and a null detail.
        scope.launch {
            this@PropertyDetailDataModel.delegate?.didRecieveDataUpdate(detail)
        }

    }

}
