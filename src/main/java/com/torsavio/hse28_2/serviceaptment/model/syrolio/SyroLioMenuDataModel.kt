/*
 * Fetches a menu from the service-apartment action endpoint and hands the decoded Menu to a
 * delegate. requestMenu builds form parameters and sends them through a RequestSender that reports
 * back to this object. On success, data.results is unwrapped, and decrypted first when flagged,
 * then passed through JsonResultProcessor and converted with Gson. Success and failure both clear
 * the loading flag and notify the delegate inside scope.launch. The delegate is reached through a
 * safe call, so a result arriving while it is unset is dropped.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import android.content.Context
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import reporting.ErrorReporter
import io.ktor.http.Parameters
import java.net.URLEncoder
import processing.JsonResultProcessor
import kotlinx.coroutines.launch
import app.menu.Menu
import org.json.JSONObject

class SyroLioMenuDataModel(context: Context) : NewServerRequestDelegate {
    private var context : Context? = null

    private val requestManager = RequestSender()

    var delegate: SyroLioMenuDataModelDelegate? = null
    private var logTag = "SyroLioMenuDataModel"
    private val gson = Gson()
    private var loading = false


    init {
        this.context = context
        // Registers this object as the sender's callback target, so replies land in
        // didSvrReqSuccess or didSvrReqFailWithError below.
        this.requestManager.setDelegate(this)
    }

    //for ServiceAppartment
     enum class TAG{
          requestData
     }

    override fun destroy() {
        super.destroy()
    }

    fun requestMenu(critera: List<Pair<String, String>>? = null) {

        val settings       = AppConfig.settings
        val syroLioJSON  = settings.optJSONObject("service-apartment")
        val apiUrls         = syroLioJSON?.optJSONObject("apiUrls")

        // Read from the app settings at call time. If service-apartment or apiUrls is missing,
        // this is null and is passed to send as is.
        val APT_API_URL    = apiUrls?.optString("action")

        // The criteria pairs are joined into one query string and URL-encoded as a whole, so the
        // full query travels as a single form_data value.
        val formData = if (critera != null) {
            val query = buildQueryString(critera).trim()
            URLEncoder.encode(query, "utf-8")
        } else
            null

        // action is always getMenu, and form_data is added only when criteria were given.
        val params = Parameters.build {
            append("action", "getMenu")
            if (formData != null)
                append("form_data", formData)
        }

        this.loading = true
        // The tag lets the callbacks tell which request answered. This class only issues
        // requestData.
        this.requestManager.send(this.context, APT_API_URL, params, TAG.requestData.toString())
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        try {
            val dataJSON = jsonData.optJSONObject("data")
            var dataResultsJSON: JSONObject? = null
            if (dataJSON != null) {
                // Results may arrive encrypted
                if (dataJSON.optString("encrypt") == "1") {
                    val encString = dataJSON.optString("results")
                    // The !! never throws here, because optString does not return null. Any
                    // exception from parseJsonObject4 falls through to the catch below.
                    dataResultsJSON = parseJsonObject4(encString!!)
                } else {
                    dataResultsJSON = dataJSON.optJSONObject("results")
                }
            }

            // Stays null when data or results is missing, and the delegate then receives null
            // rather than an error.
            var menuUpdate: Menu? = null
            if (dataResultsJSON != null) {
                // It runs on the same object that is then serialised for Gson, so any change it
                // makes in place reaches the Menu.
                JsonResultProcessor().process(dataResultsJSON)
                menuUpdate = gson.fromJson(dataResultsJSON.toString(), Menu::class.java)
            }


            this.loading = false
            // The flag is cleared before the delegate is notified, and the notification runs
            // inside scope.launch rather than directly.
            scope.launch {
                delegate?.didRecieveDataUpdate(menuUpdate)
            }

        } catch (e: Exception) {
            // Any failure while unwrapping or decoding is printed and reported. It then reaches
            // the delegate as a fatal error with no error code, redirect or dismiss flag.
            e.printStackTrace()
            ErrorReporter.getInstance().report(e)
            this.loading = false
            scope.launch {
                delegate?.didFailWithError(null, "Unable to decrypt result for new property menu", true, null, null)
            }
        }
    }

    /**
     * Forwards the sender's failure details unchanged after clearing the loading flag.
     */
    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        this.loading = false
        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }



}
