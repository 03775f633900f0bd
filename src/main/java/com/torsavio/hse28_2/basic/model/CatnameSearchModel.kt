/*
 * Sends a catname search to the form_action API and turns the reply into FilterItem and Estate
 * lists for a delegate. searchCatname sets the searching flag and hands the request to a
 * FileDownloader whose callbacks come back to this class. Every path through either callback
 * clears the flag and reports to the delegate. As a result only one search runs at a time, and
 * calls made while one is pending are dropped.
 */
package com.torsavio.hse28_2.basic.model

import android.content.Context
import android.util.Log
import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.controller.Filter.FilterItem
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import estate2.Estate
import io.ktor.http.Parameters
import java.net.URLEncoder
import java.util.Date

class CatnameSearchModel(context: Context): ServerRequestDelegate {

    var context: Context?= null

    private val logTag = "FormAction_DataModel"
    private val gson = Gson()
    private var requestClient = ServerRequest()
    var delegate : FormAction_DataModelDelegate?= null
    /**
     * Set in searchCatname and cleared on every success and failure path; while true, new searches
     * return without sending.
     */
    var searching = false

    init {
        requestClient.setDelegate(this)
        this.context = context
    }

    fun searchCatname(queryStr: String) {
        if (searching) {
            return
        }
        searching = true
        System.out.print("[$logTag-searchCatname]")

        val api_url = AppConfig.getConfig()?.optJSONObject("property")?.optJSONObject("apiUrls")?.optString("form_action")
        // The query is trimmed and URL-encoded as UTF-8, so "a b " becomes "a+b" in the path.
        val url = api_url + "/search_catname/" + URLEncoder.encode(queryStr.trim(), "utf-8")
        val params  = Parameters.build {
            // The current time in milliseconds is sent as the "_" parameter, so repeated searches
            // for the same text still differ in their query string.
            append("_", Date().time.toString())
        }
        requestClient.sendRequest(context, url, params,  "" )
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Any server failure is reported to the delegate with the server's error message.
        searching = false
        Log.i("didSvrReqFailWithError", errorMsg)
        delegate?.didFailWithError(
            null,
            errorMsg,
            true,
            null,
            null
        )
    }

    /**
     * The top-level encrypt field decides whether data.results is read as an encrypted string,
     * decrypted by AppUtils.decryptJsonArray, or as a plain JSON array. Each JSON object in the
     * array yields one FilterItem from its value and name and one Estate parsed by Gson from the
     * same object. Entries that are not objects are skipped.
     */
    override fun didSvrReqSuccess(jsonData: JsonObject) {
        Log.i(logTag, "didSvrReqSuccess - Done")
        var array: JsonArray<Any>? = null
        val results = mutableListOf<FilterItem>()

        // A missing data object, a missing results field, or a results value that is not an array
        // leaves array null. In those cases the delegate gets two empty lists rather than an
        // error.
        val data = jsonData.obj("data")
        if (data != null) {
            val isEncrypted = AppUtils.getJsonString(jsonData,"encrypt") == "1"
            if (isEncrypted) {
                // When decryption fails, didFailWithError is sent and the method returns without
                // calling didsearchCatname.
                try {
                    val decryptedStr = AppUtils.getJsonString(data,"results")
                    if (decryptedStr != null) {
                        array = AppUtils.decryptJsonArray(decryptedStr)
                    }
                } catch (ex: Exception) {
                    Log.e(logTag, ex.message.toString())
                    searching = false
                    delegate?.didFailWithError(null, "Unable to decrypt result for Search Furniture", true, null, null)
                    return
                }
            } else {
                Log.i(logTag, "result ${AppUtils.getJsonString(data,"results")}")
                if (data["results"] is JsonArray<*>) {
                    Log.i(logTag, "results is JsonArray")
                    array = data.array("results")
                }
            }
        }

        val estates = mutableListOf<Estate>()

        array?.let {
            for (jv in it) {
                if (jv is JsonObject) {
                    results.add(FilterItem(AppUtils.getJsonString(jv,"value"), AppUtils.getJsonString(jv,"name")))
                    val estate = gson.fromJson(jv.toJsonString(), Estate::class.java)
                    estates.add(estate)
                }
            }
        }

        searching = false
        delegate?.didsearchCatname(results,estates)
    }
}
