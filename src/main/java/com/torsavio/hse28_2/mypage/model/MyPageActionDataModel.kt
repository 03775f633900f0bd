/*
 * Asks the server how many of the given ids are still valid and hands the count to a delegate.
 * requestValidCount posts the form to the configured action URL through RequestSender and tags the
 * request with the TYPE name. Because this object is RequestSender's delegate, the reply arrives
 * in didSvrReqSuccess or didSvrReqFailWithError. Both callbacks clear processing and call the
 * delegate inside scope.
 */
package com.torsavio.hse28_2.mypage.model

import android.content.Context
import android.util.Log

import reporting.ErrorReporter

import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject

import io.ktor.http.Parameters

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class MyPageActionDataModel(context: Context) : NewServerRequestDelegate {
    enum class TAG {
        getValidCount
    }

    /**
     * The chosen constant's name travels as the request tag and comes back as tagName, which lets
     * one delegate tell the eight counts apart.
     */
    enum class TYPE {
        favAptBuyCount, favAptRentCount,  favOfficeBuyCount, favOfficeRentCount,viewedAptBuyCount,viewedAptRentCount,viewedOfficeBuyCount,viewedOfficeRentCount
    }

    var processing = false
    var delegate: MyPageActionDataModelDelegate? = null
    private val serverRequest = RequestSender()
    var appContext: Context? = null
    val logTag = "MyPageActionDM"

    init {
        serverRequest.delegate = this
        appContext = context
    }

    fun requestValidCount(ids: List<String>, type: TYPE) {
        val serverRequest = serverRequest
        // If property or apiUrls is missing, this yields null. If only the action key is missing,
        // optString yields an empty string.
        val serverUrl = AppConfig.config.optJSONObject("property")
            ?.optJSONObject("apiUrls")?.optString("action")
        val formData = Parameters.build {
            append("action", "getValidCount")
            // For example, ["12","34"] is sent as "12,34", and an empty list is sent as an empty
            // string.
            append("ids", ids.joinToString(","))
        }

        serverRequest.send(
            appContext,
            serverUrl,
            formData,
            type.name
        )
    }

    override fun destroy() {
        super.destroy()
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        processing = false
        // Failures are passed to the delegate unchanged, launched in the scope inherited from
        // NewServerRequestDelegate.
        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        try {
            var result: JSONObject? = null
            val data = jsonData.optJSONObject("data")
            if (data != null) {
                // Encrypted responses deliver the results as a string that has to be parsed first
                if (data?.optString("encrypt").equals("1")) {
                    result =
                        data?.optString("results")?.let { parseJsonObject(it) }
                } else {
                    result = data?.optJSONObject("results")
                }
            }
            scope.launch {
                processing = false
                Log.i(logTag, "tagName -  $tagName")

                // If data or results is missing, result is null and the delegate gets "0". If
                // results exists without valid_count, optString gives an empty string instead.
                delegate?.didGetValidCount(
                    result?.optString("valid_count") ?: "0", tagName
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.getInstance().report(e)
            processing = false
            scope.launch {
                delegate?.didFailWithError(
                    null, "Unable action for get Valid Count", true, null, null
                );
            }
        }
    }

    override val scope: CoroutineScope
        get() = super.scope
}
