/*
 * Fetches a menu from the company action endpoint and passes the result to a delegate. loadMenu
 * builds the action parameter and an optional form parameter, then sends them through a
 * RequestSender that calls back into this object. The success callback unwraps a payload that may
 * be encoded, processes it and maps it to a Menu with Gson. Both success and failure reach the
 * delegate inside scope.launch. The loading flag is set before sending and cleared on every
 * callback path.
 */
package com.torsavio.hse28_2.agencycompany.model

import android.content.Context
import app.menu.Menu
import reporting.ErrorReporter
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import io.ktor.http.Parameters
import java.net.URLEncoder
import kotlinx.coroutines.launch
import processing.JsonResultProcessor
import org.json.JSONObject

class AgencyCompanyMenuDataModel(context: Context): NewServerRequestDelegate {
    var delegate: AgencyCompanyMenuDataModelDelegate? = null
    var logTag = "AgencyCompanyMenuDM"
    var loading = false
    val request = RequestSender()
    val gson = Gson()
    private var context: Context? = context
    init {
        // Registering as the sender's delegate routes the success and failure callbacks below back
        // to this instance.
        request.delegate = this
    }

    enum class TAG{
        requestData
    }

    fun loadMenu(critera: List<Pair<String, String>>? = null){
        // Null when the property or apiUrls object is missing from the config, and it is passed to
        // sendRequest as it is.
        val companyActionUrl =
                AppConfig.getConfig().optJSONObject("property")
                        ?.optJSONObject("apiUrls")
                        ?.optString("agent_company_action")
        var params = Parameters.build {
            this.append("action", "getMenu")
            if(critera != null){
                // The criteria are joined by buildQueryString, trimmed and URL-encoded as UTF-8,
                // so the whole string travels as one parameter value.
                this.append("form_data", URLEncoder.encode(buildQueryString(critera).trim(), "utf-8"))
            }
        }
        loading = true
        request.sendRequest(context, companyActionUrl, params, "requestData")
    }


    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        try {
            var menu : Menu? = null
            // If data or results is missing, menu stays null and the delegate still gets an update
            // carrying null.
            jsonData.optJSONObject("data")?.let{ data ->
                val payload = if(data.optString("encrypt") == "1"){
                    parseJsonObject4(data.optString("results"))
                }else{
                    data.optJSONObject("results")
                }

                payload?.let {payload ->
                    JsonResultProcessor().process(payload)
                    menu = gson.fromJson(payload.toString(), Menu::class.java)
                }
            }

            loading = false
            scope.launch {
                delegate?.didRecieveDataUpdate(menu)
            }

        }catch (e: Exception){
            // Any exception from decoding, processing or Gson mapping ends here and reaches the
            // delegate as a fatal failure.
            e.printStackTrace()
            ErrorReporter.getInstance().report(e)
            loading = false
            scope.launch {
                delegate?.didFailWithError(null, "Unable to decrypt result for new property menu", true, null, null)
            }
        }

    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String , fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        loading = false
        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    override fun destroy() {
        super.destroy()

    }
}
