/*
 * Requests the new-properties search menu and hands the parsed menu fields to a
 * NewPropertiesMenuDataModelDelegate. requestMenu builds the action query, sets loading and sends
 * it through a RequestSender whose delegate is this object. didSvrReqSuccess or
 * didSvrReqFailWithError then clears loading and posts the outcome to the delegate through
 * scope.launch.
 */
package com.torsavio.hse28_2.newproperties.Model

import android.content.Context
import app.menu.MenuFieldList
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import reporting.ErrorReporter
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import org.json.JSONObject

class NewPropertiesMenuDataModel(context: Context) : NewServerRequestDelegate {

    enum class TAG {
        requestData,
    }

    /**
     * True from requestMenu until either callback runs.
     */
    var loading: Boolean = false
    var logTag: String = "NewPropertiesMenuDataModel"
    var delegate: NewPropertiesMenuDataModelDelegate? = null
    val requester: RequestSender = RequestSender()
    private val gson: Gson = Gson()
    var context: Context? = context

    init {
        requester.delegate = this
    }

    fun requestMenu(isOffice: Boolean = false, isMap: Boolean? = null) {

        val urlStr = AppConfig.getConfig()?.optJSONObject("new-properties")
            ?.optJSONObject("apiUrls")?.optString("action")

        // channel is sent only for office, and is_map only when isMap is non-null;
        // requestMenu(true, false) sends action=get_search_menu, channel=office, is_map=0.
        val qs = Parameters.build {
            append("action", "get_search_menu")
            if (isOffice) append("channel", "office")
            isMap?.let { append("is_map", (if (it) "1" else "0")) }
        }

        loading = true
        requester.send(context, urlStr, qs, TAG.requestData.toString())
    }


    override fun destroy() {
        super.destroy()
    }

    /**
     * redirectTo is forwarded as the raw string, without parsing.
     */
    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {

        loading = false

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
        // Any exception in decoding or Gson parsing falls to the catch, which reports it and sends
        // a fatal error instead of data.
        try {
            var jsonResults: JSONObject? = null
            var results: MenuFieldList? = null

            val data = jsonData.optJSONObject("data")

            if (data != null) {
                if (data.optString("encrypt") == "1") {
                    val unencryptResult = data.optString("results")
                    jsonResults = parseJsonObject4(unencryptResult)
                } else {
                    jsonResults = data.optJSONObject("results")
                }
            }

            // Only the menuFields array is parsed, through its string form; if data or results are
            // absent, null is delivered as the menu.
            if (jsonResults != null) {
                results = gson.fromJson("${jsonResults?.optJSONArray("menuFields")}", MenuFieldList::class.java)
            }

            loading = false
            scope.launch {
                delegate?.didRecieveDataUpdate(results)
            }

        } catch (e: Exception) {
            e.printStackTrace()

            ErrorReporter.getInstance().report(e)

            loading = false
            scope.launch {
                delegate?.didFailWithError(
                    null,
                    "Unable to decrypt result for new property menu",
                    true,
                    null,
                    null
                )
            }

        }

    }


}
