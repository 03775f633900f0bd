/*
 * Fetches the home page data for the stored language and domain, then hands the parsed result to a
 * HomeDataModelDelegate. requestData builds the URL and sends it through RequestSender, which
 * calls back into this class through NewServerRequestDelegate. On success, the "results" inside
 * the "data" object are read and decrypted first when "encrypt" is "1". Part of them is stored in
 * AppPreferences, and the rest is parsed by Gson into HomeData. Every outcome clears the loading
 * flag before launching the delegate call on scope.
 */
package com.torsavio.hse28_2.home.model

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.FileDownloader as ServerRequest
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.getLangCode
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import com.torsavio.hse28_2.basic.model.showException

import io.ktor.http.Parameters

import prefs.AppPreferences

import kotlinx.coroutines.launch

import processing.JsonResultProcessor

import org.json.JSONObject

import app.home.HomeData

class HomeDataModel(context: Context) : NewServerRequestDelegate {
    /**
     * Tags compared with tagName in didSvrReqSuccess to choose the delegate callback; any other
     * tag goes to didRecieveDataUpdate.
     */
    enum class ACTION(val tag: String) {
        refresh("refresh"),
        refreshWithoutPropertyList("refreshWithoutPropertyList")
    }


    private val logTag = "HomeDataModel"
    private val gson: Gson = Gson()
    var delegate: HomeDataModelDelegate? = null
    private var store = ServerRequest()
    private var requestService: RequestSender = RequestSender()
    private var context: Context? = null
    /**
     * True from send until a reply arrives; cleared on server failure, on decryption failure, and
     * on success even when parsing fails.
     */
    private var loading = false
    val isLoading: Boolean get() = loading

    init {
        // Routes replies from RequestSender back into didSvrReqSuccess and didSvrReqFailWithError.
        requestService?.delegate = this
        this.context = context
    }

    fun requestData(action: String = "") {
        Log.i("CountTime", "home page requestData start")
        Log.i(logTag, "[requestData]")

        val appLang = AppPreferences.getString("appLang", APP_LANG.Traditional_Chi.app_lang)
        val langCode = getLangCode(appLang)

        // The URL is the stored domain (or the default) plus the language code as one path
        // segment, ending in a slash.
        val url = AppPreferences.getString("domainName", "https://www.listings.example") + "/" + langCode + "/"
        Log.i(logTag, "[$logTag] url:" + url)

        // No query or form fields are sent; the URL alone selects the data.
        val parameters = Parameters.build { }

        loading = true
        requestService.send(context, url, parameters, action)
    }


    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        loading = false
        scope.launch {
            delegate?.didHomeDataModelFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        val root = jsonData
        // Null when the reply has no "data" object; otherwise the decrypted or plain "results"
        // object.
        var results: JSONObject? = root.optJSONObject("data")?.run {
            // The server may send the results encrypted
            if (this?.optString("encrypt") == "1") {
                try {
                    optString("results")?.parseJsonObject4()
                } catch (e: Exception) {
                    Log.i(logTag, e.message.toString())
                    context?.showException(e)
                    loading = false
                    scope.launch {
                        delegate?.didHomeDataModelFailWithError(null, "Unable to decrypt result for ocr", true, null, null)
                    }
                    // A decryption failure posts a fatal error and ends processing here, so no
                    // data callback with a null model follows.
                    return
                }
            } else {
                this?.optJSONObject("results")
            }
        }

        JsonResultProcessor().process(results)

        var model: HomeData? = null
        try {

            // Both strings are saved before parsing, so they persist even if Gson fails below.
            AppPreferences.putString("appICPcontent", results?.optString("app_registration_record_html"))
            AppPreferences.putString("privacyHtml", results?.optString("privacyHtml"))

            model = gson.fromJson(
                results?.toString(),
                HomeData::class.java
            )
        } catch (e: Exception) {
            // A parse failure is only logged; model stays null and the delegate still gets a data
            // callback with null.
            Log.e(logTag, "[$logTag] ${e.message}")
        }

        loading = false
        scope.launch {
            Log.i("CountTime", "home page requestData done")
            if (tagName == ACTION.refresh.tag) {
                delegate?.didRecieveDataUpdateRefresh(model)
            } else if (tagName == ACTION.refreshWithoutPropertyList.tag) {
                delegate?.didRecieveDataUpdateRefreshWithoutPropertyList(model)
            } else {
                delegate?.didRecieveDataUpdate(model)
            }

        }
    }

}
