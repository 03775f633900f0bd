/*
 * Fetches valuation form data from the valuation form_format URL and hands it to a
 * ValuationDataModelDelegate as a Valuation. requestData sends an empty parameter set through a
 * RequestSender that reports back here, because init makes this object its delegate. The
 * isRequesting flag keeps one request in flight at a time, and it is cleared when either reply
 * callback runs.
 */
package com.torsavio.hse28_2.property.model

import android.content.Context
import android.util.Log
import app.search.AppNavigation
import app.valuation.Valuation
import reporting.ErrorReporter
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import org.json.JSONObject

class ValuationDataModel(con: Context) : NewServerRequestDelegate {
    enum class TAG {
        REQUEST_DATA
    }
    val context = con
    var logTag: String = "ValuationDM"
    var delegate: ValuationDataModelDelegate? = null
    val requestManager: RequestSender = RequestSender()
    var isRequesting = false
    private val gson: Gson = Gson()

    init {
        requestManager.delegate = this
    }
    /**
     * Ignored while a request is pending; the reply arrives later through one of the two server
     * callbacks below.
     */
    fun requestData(){
        if(isRequesting)     return
        isRequesting = true
        Log.i(logTag, "[requestData]")
        val url =
            AppConfig.settingsJson.optJSONObject("valuation")?.optJSONObject("apiUrls")
                ?.optString("form_format")
        val param = Parameters.build {

        }
        requestManager.sendRequest(context, url, param, TAG.REQUEST_DATA.name)
    }

    /**
     * Clears the flag, then on scope parses any redirect string into AppNavigation and passes the
     * error on.
     */
    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        isRequesting = false
        scope.launch {
            var newRedirectTo: AppNavigation? = redirectTo?.let {
                // Turn empty JSON arrays into empty objects before parsing
                val temp = it.replace("[]", "{}")
                gson.fromJson(temp, AppNavigation::class.java)
            }
            delegate?.didFailWithError(
                errorCode,
                errorMsg,
                fatal,
                newRedirectTo,
                dismissVCOnCancel
            )
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        // Cleared first, so the flag is reset even when decoding the results throws and the catch
        // below runs.
        try {
            isRequesting = false
            val results =
                jsonData.optJSONObject("data")?.let {
                    if (it.optString("encrypt") == "1") {
                        val temp =
                            parseJsonObject4(it.optString("results"))
                        temp
                    } else {
                        it.optJSONObject("results")
                    }
                }

            // The Gson mapping runs inside the launched block, so the catch covers only reading
            // and decoding the results. Null results reach the delegate as null.
            scope.launch {
                val jsonData =
                    results?.let { gson.fromJson(it.toString(), Valuation::class.java) }
                delegate?.didRecieveDataUpdate(jsonData)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.getInstance().recordException(e);
            scope.launch {
                delegate?.didFailWithError(
                    null,
                    "Unable to decrypt result for valuation",
                    true,
                    null,
                    null
                )
            }
        }
    }
}
