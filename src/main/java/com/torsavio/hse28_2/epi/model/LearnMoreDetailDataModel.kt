/*
 * Loads one detail record from the learn_more_dosearch endpoint and passes it to the delegate as a
 * LearnMoreDetail. fetchDetail sets requesting and sends an empty form. The reply comes back to
 * didSvrReqSuccess or didSvrReqFailWithError, which clear the flag and notify the delegate from
 * coroutines on scope. While requesting is true, further fetchDetail calls are dropped.
 */
package com.torsavio.hse28_2.epi.model

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import com.torsavio.hse28_2.basic.model.reportError
import dispatchers.CoroutineDispatchers
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import me.LearnMoreDetail
import org.json.JSONObject
import processing.JsonResultProcessor

class LearnMoreDetailDataModel(
    private val context: Context
) : NewServerRequestDelegate {

    var delegate: LearnMoreDetailDataModelDelegate? = null

    /**
     * This flag is true from the send until a callback clears it. It is the only guard against
     * overlapping fetches.
     */
    var requesting = false

    private val logTag = "LearnMoreDetailDM"
    private val gson = Gson()

    private var requester = RequestSender().apply {
        delegate = this@LearnMoreDetailDataModel
    }

    fun fetchDetail() {
        if (requesting) {
            return
        }

        requesting = true
        Log.i(logTag, "[requestData]")

        val config = AppConfig.getConfigJson().optJSONObject("epi")
        val endpoint = config?.optJSONObject("apiUrls")?.optString("learn_more_dosearch")

        // No parameters are sent. The sender receives an explicit coroutine context from
        // CoroutineDispatchers.
        requester.sendForm(
                context = context,
                strPOST = endpoint,
                params = Parameters.build { },
                filePathForDownload = "",
                context1 = CoroutineDispatchers.dispatcher()
        )
    }

    override fun destroy() {
        super.destroy()
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        requesting = false

        this@LearnMoreDetailDataModel.scope.launch {
            // redirectTo is passed on as raw text, without being parsed.
            this@LearnMoreDetailDataModel.delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        var resultsJson: JSONObject? = null
        // If data is missing, resultsJson stays null and the null case is handled in the coroutine
        // below.
        val dataJson = jsonData.optJSONObject("data")

        if (dataJson != null) {
            if (dataJson.optString("encrypt") == "1") {
                try {
                    // If decryption fails, the failure callback is sent and the method returns
                    // without running the coroutine below.
                    resultsJson = parseJsonObject4(encryptedTxt = dataJson.optString("results"))
                } catch (ex: Exception) {
                    Log.i(logTag, ex.message.toString())
                    reportError(context, ex)

                    requesting = false
                    this@LearnMoreDetailDataModel.scope.launch {
                        this@LearnMoreDetailDataModel.delegate?.didFailWithError(null, "Unable to decrypt result for Learn More", true, null, null)
                    }
                    return
                }
            } else {
                resultsJson = dataJson.optJSONObject("results")
            }
        }

        // requesting is cleared inside the coroutine, so it stays true until the coroutine runs. A
        // fetchDetail call made before then returns without sending.
        this@LearnMoreDetailDataModel.scope.launch {
            requesting = false
            try {
                JsonResultProcessor().process(resultsJson = resultsJson)
                // Gson returns null for null input, so an absent results object reaches the
                // delegate as a null detail, provided the processor call does not throw first.
                val detail = gson.fromJson(resultsJson?.toString(), LearnMoreDetail::class.java)
                this@LearnMoreDetailDataModel.delegate?.didRecieveDataUpdate(detail)
            } catch (e: Exception) {
                e.printStackTrace()
                // A failure in processing or mapping is reported through a separate coroutine with
                // the same generic message used for decryption failures.
                this@LearnMoreDetailDataModel.scope.launch {
                    this@LearnMoreDetailDataModel.delegate?.didFailWithError(null, "Unable to decrypt result for Learn More", true, null, null)
                }
            }
        }
    }

}
