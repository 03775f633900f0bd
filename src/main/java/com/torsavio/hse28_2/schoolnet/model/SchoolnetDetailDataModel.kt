/*
 * Fetches one school's detail record from a given URL and hands the parsed result to a delegate.
 * requestDetail encodes the URL and passes it to a RequestSender. That sender reports back through
 * didSvrReqSuccess or didSvrReqFailWithError, because the init block registers this object as its
 * delegate. On success, the "results" inside "data" are decoded with parseJsonObject4 when
 * "encrypt" is "1", run through JsonResultProcessor, and the "Detail" member is mapped to
 * SchoolDetail with Gson. The loading flag blocks a second request until a callback clears it, and
 * every delegate call is launched on scope.
 */
package com.torsavio.hse28_2.schoolnet.model

import android.content.Context
import android.net.Uri
import android.util.Log
import app.school.SchoolDetail
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import reporting.ErrorReporter
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import processing.JsonResultProcessor
import dispatchers.CoroutineDispatchers
import org.json.JSONObject

class SchoolnetDetailDataModel(private val context: Context) : NewServerRequestDelegate {
    private val logTag = "SchoolnetDetailDataModel"
    var delegate: SchoolnetDetailDataModelDelegate? = null
    private var serverRequest: RequestSender = RequestSender()
    private val gson: Gson = Gson()
    var loading = false

    init {
        // Must run before any request so the sender's callbacks reach this object.
        serverRequest.delegate = this;
    }

    fun requestDetail(detailUrl: String?) {
        // Calls made while a request is in flight do nothing; loading is reset only in the
        // callbacks.
        if(!loading) {
            loading = true
            Log.i(this.logTag, "[requestData]")
            // Characters in the second argument stay unescaped, so an already formed URL keeps its
            // scheme, path and query separators while other characters become percent escapes.
            val encodedUrl =
                Uri.encode(detailUrl, "@#&=*+-_.,:!?()/~'%")

            val params = Parameters.build {

            }
            // No parameters and an empty tag are sent, and didSvrReqSuccess does not read tagName.
            this.serverRequest.sendRequest(
                this.context,
                encodedUrl,
                params,
                "",
                dispatcher = CoroutineDispatchers.io(),
            )
        }
    }


    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        // Stays null when "data" is missing, and that null is still passed to the processing step
        // below.
        var results:JSONObject? = null
        val data = jsonData.optJSONObject("data")
        if (data != null) {
            // "results" arrives as an encrypted string when "encrypt" is "1"
            val encrypt = data.optString("encrypt")
            if (encrypt == "1") {
                try {
                    results = data.optString("results").parseJsonObject4()
                }catch (e: Exception){
                    Log.i(this.logTag, e.message.toString())
                    ErrorReporter.getInstance().report(e)

                    // Cleared here because the early return skips the reset inside the launched
                    // block below.
                    this.loading = false
                    scope.launch {
                        delegate?.didFailWithError(null,"Unable to decrypt result for estate detail",  true,null,null)
                    }
                    return
                }
            } else {
                results = data.optJSONObject("results")
            }
        }

        scope.launch {

            // Reset inside the coroutine, so loading stays true until this block starts running.
            this@SchoolnetDetailDataModel.loading = false
            try {
                JsonResultProcessor().process(results)
                val detailJson = results?.optJSONObject("Detail")?.toString()
                val data = gson.fromJson(detailJson, SchoolDetail::class.java)
                delegate?.didRecieveDataUpdate(data)
            }catch (e:Exception){

                e.printStackTrace()
                (scope).launch {
                    delegate?.didFailWithError(
                        null,
                        "Unable to decrypt result for schoolnet detail",
                        true,
                        null,
                        null
                    )
                }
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
            delegate?.didFailWithError(errorCode, errorMsg, fatal,  redirectTo, dismissVCOnCancel)
        }
    }

}
