/*
 * Requests the estate menu from a URL read from AppConfig, sending action=getMenu plus any caller
 * criteria, and maps the reply to a Menu for the delegate. The reply's data.results is decrypted
 * with parseJsonObject4 when data.encrypt is "1". Inside scope.launch it then goes through
 * JsonResultProcessor and Gson. running_lock blocks another requestData until a reply or failure
 * is handled. Data is delivered only when RequestSender's current tag is requestData.
 */
package com.torsavio.hse28_2.estate.model

import android.content.Context
import app.menu.Menu
import reporting.ErrorReporter
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import io.ktor.http.Parameters
import io.ktor.http.ParametersBuilder
import kotlinx.coroutines.launch
import processing.JsonResultProcessor
import org.json.JSONObject
import kotlin.Pair

/**
 * isCommercial is read on each requestData call to choose the configured URL key.
 */
class EstateMenuDataModel(context: Context, var isCommercial: Boolean): NewServerRequestDelegate {
    /**
     * Its name is sent as the request tag and compared with getCurrentTag before a reply is used.
     */
    enum class TAG{
        requestData
    }

    override fun destroy() {
        super.destroy()
    }

    var running_lock = false
    var delegate: EstateMenuDataModelDelegate? = null
    var CLASS_NAME = "EstateMenuDM"

    val svrRequest = RequestSender()
    private val gson = Gson()
    private var context: Context? = null


    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        running_lock = false
        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        // This outer try covers only unwrapping and decryption; errors from parsing inside the
        // coroutine are caught by the inner try.
        try {

            val data = jsonData.optJSONObject("data")
            val results: JSONObject? = if (data != null) {
                if (data.optString("encrypt") == "1") {
                    data.optString("results").parseJsonObject4()
                } else {
                    (data.optJSONObject("results"))
                }
            } else {
                null
            }
            // The lock is released before the coroutine runs, so a new request can start before
            // this menu reaches the delegate.
            running_lock = false
            scope.launch {
                try {
                    // When another tag is current, the reply is dropped without any delegate call.
                    if (svrRequest.getCurrentTag() == TAG.requestData.name) {
                        JsonResultProcessor().process(results)
                        // A null results skips Gson and gives the delegate a null menu.
                        var menu = if (results != null) gson.fromJson(results.toString(), Menu::class.java) else null

                        delegate?.didRecieveDataUpdate(menu)

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorReporter.getInstance().report(e)
                    // Parse failures are reported as non-fatal, unlike the fatal decryption
                    // failure in the outer catch.
                    delegate?.didFailWithError("", "get menu error", false, "", false)
                }

            }
        }catch(e: Exception){
                e.printStackTrace()
                ErrorReporter.getInstance().report(e)

            running_lock = false
            scope.launch {
                delegate?.didFailWithError(null, "Unable to decrypt result for estate menu", true, null, null)
            }
        }
        return
    }

    init{
        this.context = context
        svrRequest.setDelegate(this)
    }


    fun requestData(criteria:List<Pair<String,String>>?) {
        if(running_lock==false) {

            var url: String? = null

            // url stays null when the config, estate_page or apiUrls is missing, and is still
            // passed to sendRequest.
            AppConfig.getConfig()?.optJSONObject("estate_page")?.let { it ->
                it.optJSONObject("apiUrls")?.let {
                    url = it.optString(if (isCommercial) "action_office" else "action")
                }
            }

            var parameters: Parameters =  ParametersBuilder().apply {
                append("action", "getMenu")
            }.build()

            // Criteria pairs come first and action=getMenu is appended after them, e.g.
            // [(district, "A")] gives district=A and action=getMenu; a repeated name adds another
            // value.
            criteria?.let {
                var tParameter =  ParametersBuilder()
                it.forEach {
                    tParameter.append(it.first,it.second)
                }
                tParameter.appendAll(parameters)
                parameters = tParameter.build()
            }
            // The lock is set only once the URL and parameters are ready, just before sending.
            running_lock = true
            svrRequest.sendRequest(context, url, parameters, TAG.requestData.name)
        }
    }

}
