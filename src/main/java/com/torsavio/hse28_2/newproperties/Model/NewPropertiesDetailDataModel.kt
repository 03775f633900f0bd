/*
 * Fetches the detail record for one new-properties item and reports the result to a
 * NewPropertiesDetailDataModelDelegate. requestData sends the request through a RequestSender,
 * which calls back into this object because init registers it as that sender's delegate. On
 * success the payload under "data" is decrypted or taken as is, then checked by
 * JsonResultProcessor and mapped to an Item2 with Gson. Each outcome clears loading and notifies
 * the delegate inside scope.launch.
 */
package com.torsavio.hse28_2.newproperties.Model

import android.content.Context
import android.net.Uri
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import reporting.ErrorReporter
import image.Item2
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import org.json.JSONObject
import processing.JsonResultProcessor

class NewPropertiesDetailDataModel(context: Context) : NewServerRequestDelegate {
    /**
     * Nullable and handed to RequestSender on every request.
     */
    private var context: Context?
    private val logTag: String = "NewPropertiesDetailDataModel"
    protected val gson = Gson()
    protected val serverRequest: RequestSender = RequestSender()
    var delegate: NewPropertiesDetailDataModelDelegate? = null
        private set
    /**
     * In-flight guard: set by requestData and cleared on every success or failure path.
     */
    var loading: Boolean = false

    init {
        serverRequest.setDelegate(this)
        this.context = context
    }


    fun requestData(detailUrl: String?) {
        // A call made while a request is pending is dropped and produces no callback.
        if (loading) return
        loading = true
        Log.i(logTag, "[requestData]")
        // No extra parameters are sent, so the URL alone must carry the query.
        val staticPart = Parameters.build { }
        // Uri.encode leaves the listed characters as they are, so separators and existing
        // %-escapes survive while spaces and other characters are percent-encoded.
        val safedURL = Uri.encode(detailUrl, "@#&=*+-_.,:!?()/~'%")
        serverRequest.sendRequest(context, safedURL, staticPart, "")
    }


    fun setDelegate(delegate: NewPropertiesDetailDataModelDelegate?) {
        this.delegate = delegate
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
        // Cleared before the delegate runs, so the delegate may start a new request from its error
        // callback.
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
        val data = jsonData.optJSONObject("data");
        // Null when the response has no "data" object. That null then goes through the parsing
        // step below; a failed decryption returns instead.
        val resultsTmp  =  if (data != null) {
            // optString yields "" for a missing key, so anything other than the string "1" takes
            // the plain-object branch.
            if (data.optString("encrypt") == "1") {
                try {
                    val encryptedData = data.optString("results")
                    AppUtils.decryptJson(encryptedData)
                } catch (e: Exception) {
                    Log.i(logTag, e.message.toString())
                    ErrorReporter.getInstance().recordException(e)
                    loading = false
                    scope.launch {
                        delegate?.didFailWithError(
                            null,
                            "Unable to decrypt result for  new-properties detail",
                            true,
                            null,
                            null
                        )
                    }
                    // Returning here skips parsing, so the delegate receives only the error.
                    return
                }
            } else {
                    data.optJSONObject("results")
                }
            } else {
                null
            }

        // Gson returns null for a null string, so a response without "data" can reach the delegate
        // as a null item.
        var newPropertiesListItem: Item2? = null
        try {
            // Any exception thrown here or by Gson goes to the same fatal-error callback.
            JsonResultProcessor().process(resultsTmp)
            // Deserialize with Gson (handle potential errors)
            newPropertiesListItem = gson.fromJson(resultsTmp?.toString(), Item2::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            loading = false
            scope.launch {
                delegate?.didFailWithError(
                    null,
                    "Unable to decrypt result for  new-properties detail",
                    true,
                    null,
                    null
                )
            }
            return
        }

        scope.launch{
            // Cleared inside the coroutine, so loading stays true until it runs and an earlier
            // requestData is still ignored.
            loading = false
            delegate?.didRecieveDataUpdate(newPropertiesListItem)
        }
    }



}
