/*
 * Loads the mortgage useful form from a configured URL and delivers it to a delegate as a
 * MortgageUsefulForm. requestUsefulForm sends a parameterless request through FileDownloader only
 * while isLoading is false, and sets that flag as a guard. init makes this object the downloader's
 * delegate, so replies reach didSvrReqSuccess or didSvrReqFailWithError. Both callbacks clear
 * isLoading and call the delegate on the main dispatcher. Success decrypts data.results when
 * encrypt is "1", otherwise takes it as an object, then maps it with Gson.
 */
package com.torsavio.hse28_2.Mortgage.Model

import android.content.Context
import android.util.Log

import mortgage.MortgageUsefulForm

import com.beust.klaxon.JsonObject
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.FileDownloader
import com.torsavio.hse28_2.basic.model.ServerRequestDelegate

import io.ktor.http.ParametersBuilder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MortgageUsefulFormDataModel(context:Context): ServerRequestDelegate {

    private var context: Context? = null
    val TAG = " MortgageUsefulFormDM"
    var delegate: MortgageUsefulFormDataModelDelegate? = null
    private val service = FileDownloader()
    private var isLoading = false
    private val gson = Gson()

    init {
        this.context = context
        service.setDelegate(this)
    }

    /**
     * Lets callers reset the in-flight guard from outside.
     */
    fun setLoading(b: Boolean) {
        isLoading = b
    }

    fun requestUsefulForm() {
        // A call made while a request is in flight is ignored, not queued.
        if (!isLoading) {
            isLoading = true
            Log.i(TAG, "[requestData]")
            val urlStr = AppConfig.getSettings().optJSONObject("mortgage")?.optJSONObject("apiUrls")?.optString("useful-form")
            val params = ParametersBuilder().build()
            service.request(context, urlStr, params, "")
        }
    }

    /**
     * Clears the guard, then forwards the failure on the main dispatcher with redirectTo passed on
     * as the raw string.
     */
    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        isLoading = false
        CoroutineScope(Dispatchers.Main).launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }

    }

    /**
     * All parsing and the delegate call run inside one main-dispatcher coroutine.
     */
    override fun didSvrReqSuccess(jsonData: JsonObject) {

        CoroutineScope(Dispatchers.Main).launch {

            val data = jsonData.obj("data")

            val result = if (data != null) {
                if (data?.let { AppUtils.jsonValueAsString(it, "encrypt") } == "1") {
                    try {
                        val jsonStr = data?.let { AppUtils.jsonValueAsString(it, "results") }
                        // The decrypted string is parsed into an object. This yields null when
                        // results is missing.
                        jsonStr?.let { AppUtils.parseJsonObject3(it) }
                    } catch (e: Exception) {
                        Log.i(TAG, "[$TAG] ${e.message}")
                        setLoading(false)
                        delegate?.didFailWithError(
                            null,
                            "Unable to decrypt result for property detail",
                            true,
                            null,
                            null
                        )
                        // Ends the coroutine here, so the delegate gets only the failure and no
                        // data update.
                        return@launch
                    }
                } else {
                    Log.i(
                        TAG,
                        "result " + data?.let { AppUtils.jsonValueAsString(it, "results") }
                    )
                    // Gives null when results is absent or not an object.
                    data?.obj("results")
                }
            } else {
                null
            }

            // A missing data object or a parse error leaves f null. The delegate still receives
            // didRecieveDataUpdate with that null.
            val f = try {
                gson.fromJson<MortgageUsefulForm>(
                    result?.toJsonString(),
                    MortgageUsefulForm::class.java
                )
            } catch (e: java.lang.Exception) {
                Log.e(TAG, "[$TAG] ${e.message}")
                null
            }

            // The guard is cleared before the delegate runs, so the delegate may request again.
            setLoading(false)
            delegate?.didRecieveDataUpdate(f)
        }
    }
}
