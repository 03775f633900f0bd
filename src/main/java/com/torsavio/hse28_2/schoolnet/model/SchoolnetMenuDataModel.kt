/*
 * Requests a school menu from the action URL stored under "schoolnet" in AppConfig's settings and
 * delivers it to a delegate as a Menu. requestMenu builds an "action=getMenu" parameter set,
 * optionally adds search criteria, and hands it to a RequestSender. The sender's callbacks come
 * back here because init registers this object. didSvrReqSuccess decodes "results" with
 * parseJsonObject4 when "encrypt" is "1", runs JsonResultProcessor over it and maps it with Gson.
 * Both callbacks clear loading and launch the delegate call on scope.
 */
package com.torsavio.hse28_2.schoolnet.model

import android.content.Context
import app.menu.Menu
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import reporting.ErrorReporter
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import processing.JsonResultProcessor
import org.json.JSONObject
import java.net.URLEncoder

class SchoolnetMenuDataModel(context: Context) : NewServerRequestDelegate {
    enum class TAG {
        requestData
    }

    private var context: Context? = context
    private val serverRequest: RequestSender = RequestSender()
    private val gson: Gson = Gson()
    var logTag = "SchoolnetMenuDM"
    var delegate:SchoolnetMenuDataModelDelegate? = null
    var loading = false
    init {
        serverRequest.delegate = this
    }
    /**
     * loading is set here but not checked, so each call sends its own request.
     */
    fun requestMenu(critera:List<Pair<String, String>>?=null) {
        val setting = AppConfig.settingsObject
        val settingElement = setting?.optJSONObject("schoolnet")
        // If any level of the settings chain is missing, apiAction is null, and it is still passed
        // to sendRequest.
        val apiAction = settingElement?.optJSONObject("apiUrls")?.optString("action")

        val params = Parameters.build {
            append("action", "getMenu")
            // Criteria become a query string through buildQueryString, are trimmed and URL-encoded
            // as UTF-8 into a single form_data value. With null criteria the parameter is left
            // out, but an empty list still adds it.
            critera?.let {
                append("form_data", URLEncoder.encode("${critera.buildQueryString()}".trim(),"utf-8"))
            }
        }
        loading = true

        serverRequest.sendRequest(
            context,
            apiAction,
            params,
            TAG.requestData.name,
        )
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        try {



            val data = jsonData.optJSONObject("data")
            var results: JSONObject? = null

            // "results" arrives as an encrypted string when "encrypt" is "1"
            val encrypt = data?.optString("encrypt")
            // A missing "data" object takes the else branch and leaves results null.
            if (data != null && encrypt == "1") {
                val encryptResults = data.optString("results")
                results = encryptResults.parseJsonObject4()
            } else {
				results = data?.optJSONObject("results")
            }
            var menuData: Menu? = null
            // With null results the delegate still gets the success callback, carrying a null
            // Menu.
            if (results != null) {
                val jsonProcessor = JsonResultProcessor()
                jsonProcessor.process(results)
                menuData = gson.fromJson(results.toString(), Menu::class.java)
            }

            // Cleared before the launch, so loading is already false when the delegate runs.
            loading = false
            scope.launch {
                delegate?.didRecieveDataUpdate(menuData)

            }
        } catch (e: Exception) {
            // Any exception from decoding, processing or Gson mapping lands here and reaches the
            // delegate as a fatal error.
            e.printStackTrace()
            ErrorReporter.getInstance().report(e)
            loading = false
            scope.launch {
                delegate?.didFailWithError(null,"Unable to decrypt result for new property menu", true, null, null)
            }

        }
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        loading = false
        scope.launch {
            delegate?.didFailWithError(errorCode,errorMsg, fatal, redirectTo, dismissVCOnCancel)

        }
    }

}
